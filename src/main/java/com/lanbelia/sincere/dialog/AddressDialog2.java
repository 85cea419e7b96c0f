/*
 * Shows a three-wheel picker for country, province and city whose lists come from the
 * application's shared JSONtoArray data, and hands the chosen names and their integer keys (as
 * strings) to a listener. setDisplay builds the country list, preselects wheels from three text
 * views through setCurrentItems, and attaches wheel listeners that rebuild the lower lists when a
 * higher wheel moves. Each time provinces or cities is filled, it is filled from the values of
 * currentProvincesMap or currentCityMap in insertion order, so a wheel index is also a position in
 * that map. The OK handler reads these shared fields to look up codes, so they must match what the
 * wheels show.
 */
package com.lanbelia.sincere.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lanbelia.sincere.MyApplication;
import com.lanbelia.sincere.R;
import com.lanbelia.sincere.utils.JSONtoArray;
import com.lanbelia.sincere.wheelviewfolder.ArrayWheelAdapter;
import com.lanbelia.sincere.wheelviewfolder.OnWheelChangedListener;
import com.lanbelia.sincere.wheelviewfolder.WheelView;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

import org.json.JSONException;

public class AddressDialog2 extends Dialog {

	private WheelView country;
	
	private WheelView province;
	
	private WheelView city;
	
	private OnConfirmListener l;
	
	private Button button_ok;
	
	private Button button_cancel;
	
	private Window window = null;
	
	/**
	 * Adapter contents for the three wheels; index i of each array is the i-th value of the
	 * matching map.
	 */
	private String[] countries = null;
	private String[] provinces = null;
	private String[] cities = null;
	
	private JSONtoArray jsonToArray = null;
	
	/**
	 * Trimmed text of the three views, captured once in setDisplay and used only for preselection.
	 */
	private String countryCurrent = null;
	private String provinceCurrent = null;
	private String cityCurrent = null;
	
	/**
	 * Keys are the codes reported on confirm and values are the display names; LinkedHashMap keeps
	 * insertion order, so values().toArray lines up with wheel positions.
	 */
	private LinkedHashMap<Integer, String> countriesMap = new LinkedHashMap<Integer, String>();
	private LinkedHashMap<Integer, String> currentProvincesMap = new LinkedHashMap<Integer, String>();
	private LinkedHashMap<Integer, String> currentCityMap = new LinkedHashMap<Integer, String>();
	
	public AddressDialog2(Context context,int theme) {
		super(context, theme);
	}
	
	/**
	 * Does all setup and calls show() itself, so call it once per dialog. The listener may be set
	 * before or after, because OK reads l at click time. JSONException comes from the lookups made
	 * during preselection.
	 */
	public void setDisplay(Context context,final TextView etcountry,final TextView etprovince,final TextView etcity) throws JSONException{
		setContentView(R.layout.address_dialog);
		
		MyApplication app = (MyApplication) context.getApplicationContext();
		jsonToArray = app.getJsonDataForApp();
		countriesMap = jsonToArray.getCountryMapFriendRequire();
		// The country wheel's adapter is built only from this array and is never rebuilt later.
		countries = countriesMap.values().toArray(new String[countriesMap.size()]);
		
		
		country = (WheelView)findViewById(R.id.address_dialog_country);
		province = (WheelView)findViewById(R.id.address_dialog_province);
		city = (WheelView)findViewById(R.id.address_dialog_city);
		button_ok = (Button)findViewById(R.id.address_dialog_confirm);
		button_cancel = (Button)findViewById(R.id.address_dialog_cancel);
		
		//设置第一个wheelview的adapter
		country.setAdapter(new ArrayWheelAdapter<String>(countries));
		//获取编辑框里的值
		countryCurrent = etcountry.getText().toString().trim();
		provinceCurrent = etprovince.getText().toString().trim();
		cityCurrent = etcity.getText().toString().trim();

		// Preselection runs only when all three fields are non-empty.
		if(countryCurrent != null && provinceCurrent != null && cityCurrent!= null)
			if(!countryCurrent.equals("") && !provinceCurrent.equals("") && !cityCurrent.equals("")){
				String tempCountry = null;
				String tempProvince = null;
				String tempCity = null;
				// Each check returns the given name if that level's map contains it, else null;
				// the first null decides which fallback runs below.
				tempCountry = getCurrentCountry(countryCurrent);
				tempProvince = getCurrentProvince(countryCurrent,provinceCurrent);
				tempCity = getCurrentCity(countryCurrent, provinceCurrent, cityCurrent);
				if(tempCountry == null){
					// The default triple is matched by name inside setCurrentItems like any other
					// value.
					setCurrentItems("中国","北京市","东城区");
				}else if(tempProvince == null){
					// Country known but province not: take the first province and its first city,
					// falling back to the default triple when either list is empty.
					currentProvincesMap = jsonToArray.getProvinceMapFriendRequire(countryCurrent);
					provinces = currentProvincesMap.values().toArray(new String[currentProvincesMap.size()]);
					if(provinces.length == 0){
						setCurrentItems("中国","北京市","东城区");
					}else{
						currentCityMap = jsonToArray.getCityMapFriendRequire(countryCurrent, provinces[0]);
						cities = currentCityMap.values().toArray(new String[currentCityMap.size()]);
						if(cities.length == 0){
							setCurrentItems("中国","北京市","东城区");
						}else{
							setCurrentItems(countryCurrent, provinces[0], cities[0]);
						}
					}
				}else if(tempCity == null){
					// Province known but city not: take the first city of that province.
					currentCityMap = jsonToArray.getCityMapFriendRequire(countryCurrent, provinceCurrent);
					cities = currentCityMap.values().toArray(new String[currentCityMap.size()]);
					if(cities.length == 0){
						setCurrentItems("中国","北京市","东城区");
					}else
				   setCurrentItems(countryCurrent, provinceCurrent, cities[0]);
				}else{
					// All three names matched, so they are selected directly.
					setCurrentItems(countryCurrent, provinceCurrent, cityCurrent);
				}

		}else{
			// Some field was empty: fill the lists for the first country and its first province,
			// without calling setCurrentItem on any wheel.
			currentProvincesMap = jsonToArray.getProvinceMapFriendRequire(countries[0]);
			provinces = currentProvincesMap.values().toArray(new String[currentProvincesMap.size()]);
			//设置第二个wheelview的Adapter
			province.setAdapter(new ArrayWheelAdapter<String>(provinces));
			//设置第三个wheelview的Adapter
			currentCityMap = provinces.length == 0 ? new LinkedHashMap<Integer, String>() : jsonToArray.getCityMapFriendRequire(countries[0], provinces[0]);
			cities = currentCityMap.values().toArray(new String[currentCityMap.size()]);
			city.setAdapter(new ArrayWheelAdapter<String>(cities));
		}
		
		// A new country rebuilds the province list, and the city list for its first province,
		// resets both wheels to 0, and replaces the shared maps so OK reads codes from the new
		// lists.
		country.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				try {
					country.setCurrentItem(newValue);
					Log.e("0**", newValue+"**0");
					currentProvincesMap = jsonToArray.getProvinceMapFriendRequire(countries[newValue]);
					provinces = currentProvincesMap.values().toArray(new String[currentProvincesMap.size()]);
					province.setAdapter(new ArrayWheelAdapter<String>(provinces));
					province.setCurrentItem(0);
					
					currentCityMap = provinces.length == 0 ? new LinkedHashMap<Integer, String>() : jsonToArray.getCityMapFriendRequire(countries[newValue],provinces[0]);
					cities = currentCityMap.values().toArray(new String[currentCityMap.size()]);
					city.setAdapter(new ArrayWheelAdapter<String>(cities));
					city.setCurrentItem(0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		// The city list is rebuilt from the country wheel's current index and the new province.
		province.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				try {
					Log.e("1**", newValue+"**1");
					province.setCurrentItem(newValue);
					currentCityMap = jsonToArray.getCityMapFriendRequire(countries[country.getCurrentItem()],provinces[newValue]);
					cities = currentCityMap.values().toArray(new String[currentCityMap.size()]);
					city.setAdapter(new ArrayWheelAdapter<String>(cities));
					city.setCurrentItem(0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		city.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				Log.e("2**", newValue+"**2");
				city.setCurrentItem(newValue);
			}
		});
		
		// Sizing runs before show so the dialog appears at its final size.
		setProperty();
		show();
		
		button_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		button_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, OK does nothing and the dialog stays open.
				if(l != null){
					int currentCountryIndex = country.getCurrentItem();
					int currentProvinceIndex = province.getCurrentItem();
					int currentCityIndex = city.getCurrentItem();
					// An empty wheel keeps its old index, so it gives an empty name.
					String currentCountry = countries[currentCountryIndex];
					String currentProvince = currentProvinceIndex < provinces.length ? provinces[currentProvinceIndex] : "";
					String currentCity = currentCityIndex < cities.length ? cities[currentCityIndex] : "";
					// Codes are found by name in the current maps; a name not in the map, such as
					// the empty string from an empty wheel, gives "0".
					String countrycode = getCountryCodeByValue(currentCountry, countriesMap);
					String provincecode = getProvinceCodeByValue(currentProvince, currentProvincesMap);
					String citycode = getCityCodeByValue(currentCity, currentCityMap);
					l.confirm(
							currentCountry,currentProvince,currentCity,
							etcountry,etprovince,etcity,
							countrycode,provincecode,citycode
							);
					// The dialog closes only after the listener returns.
					dismiss();
				}
			}
		});
	}
	
	/**
	 * Selects each level by exact name match and rebuilds the province and city lists from the
	 * names actually found. With duplicate names the last matching index is selected. An unmatched
	 * name makes no setCurrentItem call and leaves null for the next lookup.
	 */
	private void setCurrentItems(String getCountry,String getProvince,String getCity) throws JSONException{
		String tempCountry = null;
		String tempProvince = null;
		int len1 = countries.length;
		for(int i = 0; i < len1; i++){
			if(getCountry.equals(countries[i])){
				tempCountry = countries[i];
				country.setCurrentItem(i);
			}
		}
		currentProvincesMap = jsonToArray.getProvinceMapFriendRequire(tempCountry);
		provinces = currentProvincesMap.values().toArray(new String[currentProvincesMap.size()]);
		province.setAdapter(new ArrayWheelAdapter<String>(provinces));
		int len2 = provinces.length;
		for(int i = 0; i < len2; i++){
			if(getProvince.equals(provinces[i])){
				tempProvince = provinces[i];
				province.setCurrentItem(i);
			}
		}
		// Uses the province that was found, not the requested name, so the city list matches the
		// province wheel.
		currentCityMap = jsonToArray.getCityMapFriendRequire(tempCountry, tempProvince);
		cities = currentCityMap.values().toArray(new String[currentCityMap.size()]);
		city.setAdapter(new ArrayWheelAdapter<String>(cities));
		int len3 = cities.length;
		for(int i = 0; i < len3; i++){
			if(getCity.equals(cities[i])){
				city.setCurrentItem(i);
			}
		}
	}
	
	/**
	 * Sizes the window to 75% of display height and 90% of width, anchored right with y offset 80;
	 * on a 1080x1920 display that gives 972 wide by 1440 tall.
	 */
	public void setProperty(){
		window = getWindow();
		WindowManager.LayoutParams p = window.getAttributes();
		Display d = getWindow().getWindowManager().getDefaultDisplay();
		p.height = (int)(d.getHeight()*0.75);
		p.width = (int)(d.getWidth()*0.9);
		p.gravity = Gravity.RIGHT;
		p.y = 80;
		window.setAttributes(p);
	}
	
	public void setOnConfirmListener(OnConfirmListener l){
		this.l = l;
	}
	public interface OnConfirmListener{
		void confirm(String
				currentCountry,String currentProvince,String currentCity,
				TextView countrytext,TextView provincetext,TextView citytext,
				String countrycode,String provincecode,String citycode);
	}
	
	/**
	 * Returns countryValue if it is a value of countriesMap, else null. An empty countriesMap is
	 * first replaced by getCountryMap(), and that replacement is also the map used for country
	 * codes on OK.
	 */
	private String getCurrentCountry(String countryValue) throws JSONException{
		String currentCountry = null;
		if(countriesMap.size() == 0){
			countriesMap = jsonToArray.getCountryMap();
		}
		boolean contain = countriesMap.containsValue(countryValue);
		if(contain){
			currentCountry = countryValue;
		}
		return currentCountry;
	}
	
	/**
	 * Builds its own map for the check and leaves currentProvincesMap untouched.
	 */
	private String getCurrentProvince(String countryvalue,String provincevalue) throws JSONException{
		String currentProvince = null;
		LinkedHashMap<Integer, String> provinceMap = new LinkedHashMap<Integer, String>();
		provinceMap = jsonToArray.getProvinceMapFriendRequire(countryvalue);
		boolean contain = provinceMap.containsValue(provincevalue);
		if(contain){
			currentProvince = provincevalue;
		}
		return currentProvince;
	}
	
	/**
	 * Checks against getCityMapByValue, while the wheel lists are built with
	 * getCityMapFriendRequire.
	 */
	private String getCurrentCity(String countryValue,String provinceValue, String cityValue) throws JSONException{
		String currentCity = null;
		LinkedHashMap<Integer, String> cityMap = new LinkedHashMap<Integer, String>();
		cityMap = jsonToArray.getCityMapByValue(countryValue,provinceValue);
		boolean contain = cityMap.containsValue(cityValue);
		if(contain){
			currentCity = cityValue;
		}
		return currentCity;
	}
	
	/**
	 * Scans every key and keeps the last one whose value equals the name; for {11:"A", 12:"B"},
	 * "B" gives "12" and an absent name gives "0".
	 */
	private String getCountryCodeByValue(String countryvalue,LinkedHashMap<Integer,String> countrymap){
		int code = 0;
		if(countrymap.containsValue(countryvalue)){
			Set<Integer> keys = countrymap.keySet();
			if(keys != null){
				for(Iterator<Integer> it = keys.iterator();it.hasNext();){
					Integer objkey = it.next();
					String objvalue = countrymap.get(objkey);
					if(countryvalue.equals(objvalue)){
						code = objkey;
					}
				}
			}
		}
		return String.valueOf(code);
	}
	/**
	 * Same rule as the country lookup, applied to the current province map.
	 */
	private String getProvinceCodeByValue(String provincevalue,LinkedHashMap<Integer,String> provincemap){
		int code = 0;
		if(provincemap.containsValue(provincevalue)){
			Set<Integer> keys = provincemap.keySet();
			if(keys != null){
				for(Iterator<Integer> it = keys.iterator();it.hasNext();){
					Integer objkey = it.next();
					String objvalue = provincemap.get(objkey);
					if(provincevalue.equals(objvalue)){
						code = objkey;
					}
				}
			}
		}
		return String.valueOf(code);
	}
	/**
	 * Same rule again for the current city map, so an empty city wheel reports "0".
	 */
	private String getCityCodeByValue(String cityvalue,LinkedHashMap<Integer,String> citymap){
		int code = 0;
		if(citymap.containsValue(cityvalue)){
			Set<Integer> keys = citymap.keySet();
			if(keys != null){
				for(Iterator<Integer> it = keys.iterator();it.hasNext();){
					Integer objkey = it.next();
					String objvalue = citymap.get(objkey);
					if(cityvalue.equals(objvalue)){
						code = objkey;
					}
				}
			}
		}
		return String.valueOf(code);
	}
}
