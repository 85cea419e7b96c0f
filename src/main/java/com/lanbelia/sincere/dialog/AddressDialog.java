/*
 * Shows three linked wheels (country, province, city) filled from the application's JSONtoArray
 * data and reports the chosen names and integer codes through OnConfirmListener. setDisplay does
 * all the setup in order: it sets the layout and reads the text of three TextViews. It then fills
 * the wheels, preselecting that address if it exists in the data and falling back to first entries
 * or a fixed default otherwise. Finally it wires cascading change listeners, sizes the window and
 * shows the dialog. The name arrays and key-to-name maps are shared state that each wheel change
 * rewrites and that the OK handler reads back by wheel index.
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
import android.widget.Toast;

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

public class AddressDialog extends Dialog {
	private WheelView country,province,city ;
	private Button button_ok,button_cancel ;
	private Window window = null;
	/**
	 * The current contents of each wheel: wheel index i shows array[i]. The province and city
	 * arrays are replaced every time their parent changes.
	 */
	private String [] countries = null,provinces = null,cities = null ;
	private JSONtoArray jsonToArray = null ;
	/**
	 * Confirmation listener; when it is null, OK neither reports nor dismisses.
	 */
	private OnConfirmListener l;
	private String countryCurrent = null,provinceCurrent = null, cityCurrent = null ;
	
	/**
	 * Maps from integer key to name; insertion order makes values() match wheel order, and the
	 * keys are what OK reports as codes.
	 */
	private LinkedHashMap<Integer, String> countriesMap = new LinkedHashMap<Integer, String>();
	private LinkedHashMap<Integer, String> currentProvincesMap = new LinkedHashMap<Integer, String>();
	private LinkedHashMap<Integer, String> currentCityMap = new LinkedHashMap<Integer, String>();

	public AddressDialog(Context context, int theme) {
		super(context, theme);
	}
	
	/**
	 * The three TextViews supply the starting address and are passed back unchanged to the
	 * listener. Any JSONException from the data lookups during setup propagates to the caller.
	 */
	public void setDisplay(Context context,TextView etcountry,TextView etprovince,TextView etcity) throws JSONException {
		setContentView (R.layout.address_dialog);
		// The context's application object must be MyApplication, or this cast throws
		// ClassCastException.
		MyApplication app = (MyApplication) context.getApplicationContext();
		jsonToArray = app.getJsonDataForApp();
		
		country = (WheelView) findViewById(R.id.address_dialog_country);
	    province = (WheelView) findViewById(R.id.address_dialog_province);
	    city = (WheelView) findViewById(R.id.address_dialog_city);
	    
	    button_ok = (Button) findViewById(R.id.address_dialog_confirm);
	    button_cancel =(Button) findViewById(R.id.address_dialog_cancel);
	    
	    countryCurrent = etcountry.getText().toString().trim();
	    provinceCurrent = etprovince.getText().toString().trim();
	    cityCurrent = etcity.getText().toString().trim();
	    
	    //加载数据源到CountryWheel
	    countriesMap = jsonToArray.getCountryMap();
	    countries = countriesMap.values().toArray(new String[countriesMap.size()]);
	    // With no countries, only a toast is shown: no adapters, listeners or show() run, so the
	    // dialog stays hidden.
	    if (countries == null || countries.length <= 0) {
	    	Toast.makeText(context, context.getResources().getString(R.string.toast_text),
					400).show();
		} else {
			country.setAdapter(new ArrayWheelAdapter<String>(countries));
			// If any of the three fields is blank, start from the first country, its first
			// province and that province's first city.
			if (countryCurrent == null || provinceCurrent == null || 
					cityCurrent == null || countryCurrent.equals("")||
					provinceCurrent.equals("") || cityCurrent.equals("")) {
				currentProvincesMap = jsonToArray.getProvinceMapByValue(countries[0]);
				provinces = currentProvincesMap.values().toArray(new String[currentProvincesMap.size()]);
				province.setAdapter(new ArrayWheelAdapter<String>(provinces));
				
				// A country without provinces, or a province without cities, leaves the lower wheels
				// empty.
				currentCityMap = provinces.length == 0 ? new LinkedHashMap<Integer, String>() : jsonToArray.getCityMapByValue(countries[0], provinces[0]);
				cities = currentCityMap.values().toArray(new String[currentCityMap.size()]);
				city.setAdapter(new ArrayWheelAdapter<String>(cities));
				setCurrentItems(countries[0], provinces.length == 0 ? "" : provinces[0], cities.length == 0 ? "" : cities[0], context);
			} else {
				// Each lookup returns the given name only if it exists under its given parent, and
				// null otherwise; for example, a province that is not under the given country
				// gives tempProvince null.
				String tempCountry = getCountryValueByValue(countryCurrent);
				String tempProvince = getProvinceByValue(countryCurrent, provinceCurrent);
				String tempCity = getCityByValue(countryCurrent, provinceCurrent, cityCurrent);
				if (tempCountry == null) {
					setCurrentItems("中国", "北京市", "东城区", context);
				} else {
					// Known country but unknown province: preselect its first province and first
					// city. Fall back to the fixed default if the country has no provinces or that
					// province has no cities.
					if (tempProvince == null) {
						currentProvincesMap = jsonToArray.getProvinceMapByValue(countryCurrent);
						provinces = currentProvincesMap.values().toArray(new String[currentProvincesMap.size()]);
						if (provinces != null) {
							if (provinces.length == 0) {
								setCurrentItems("中国", "北京市", "东城区", context);
							} else {
								currentCityMap = jsonToArray.getCityMapByValue(countryCurrent, provinces[0]);
								cities = currentCityMap.values().toArray(new String[currentCityMap.size()]);
								if (cities != null) {
									if ( cities.length == 0 ) {
										setCurrentItems("中国", "北京市", "东城区", context);
									} else {
										setCurrentItems(countryCurrent, provinces[0], cities[0], context);
									}
								} else {
									Toast.makeText(context, context.getResources().getString(R.string.toast_text),
											400).show();
								}
							}
						} else {
							Toast.makeText(context, context.getResources().getString(R.string.toast_text),
									400).show();
						}
					} else {
						// Known province but unknown city: keep the country and province and
						// preselect the first city of that province.
						if (tempCity == null) {
							currentCityMap = jsonToArray.getCityMapByValue(countryCurrent, provinceCurrent);
							cities = currentCityMap.values().toArray(new String[currentCityMap.size()]);
							if (cities.length == 0) {
								setCurrentItems("中国", "北京市", "东城区", context);
							} else {
								setCurrentItems(countryCurrent, provinceCurrent, cities[0], context);
							}
						} else {
							setCurrentItems(countryCurrent, provinceCurrent, cityCurrent, context);
						}
					}
				}
			}
			
			// A country change reloads the provinces, then the cities of the first province (none
			// if it has no provinces), and resets both lower wheels to 0. An empty wheel keeps its
			// old index, which the OK handler checks against the arrays.
			country.addChangingListener(new OnWheelChangedListener() {
		      // Provinces are looked up by the country name at newValue, so the countries array
		      // must still match the country wheel's adapter.
		      public void onChanged(WheelView wheel, int oldValue, int newValue) {
		    	  try {
					country.setCurrentItem(newValue);
					Log.e("0**",newValue+"**0");
					currentProvincesMap = jsonToArray.getProvinceMapByValue(countries[newValue]);
					provinces = currentProvincesMap.values().toArray(new String[currentProvincesMap.size()]);
					if (provinces != null) {
						province.setAdapter(new ArrayWheelAdapter<String>(provinces));
						province.setCurrentItem(0);
						
						currentCityMap = provinces.length == 0 ? new LinkedHashMap<Integer, String>() : jsonToArray.getCityMapByValue(countries[newValue], provinces[0]);
						cities = currentCityMap.values().toArray(new String[currentCityMap.size()]);
						if (cities != null) {
							city.setAdapter(new ArrayWheelAdapter<String>(cities));
			    		    city.setCurrentItem(0);
						} else {
							Toast.makeText(context, context.getResources().getString(R.string.toast_text),
									400).show();
						}
					} else {
						Toast.makeText(context, context.getResources().getString(R.string.toast_text),
								400).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
		      }
		    });
	
		    province.addChangingListener(new OnWheelChangedListener() {
		      public void onChanged(WheelView wheel, int oldValue, int newValue) {
		    	  try {
		    		  Log.e("1**",newValue+"**1");
		    		  province.setCurrentItem(newValue);
		    		  // Uses the country wheel's current index and the provinces array most
		    		  // recently loaded by the country listener or setCurrentItems, so provinces
		    		  // must match what the province wheel shows.
		    		  currentCityMap = jsonToArray.getCityMapByValue(countries[country.getCurrentItem()], provinces[newValue]);
		    		  cities = currentCityMap.values().toArray(new String[currentCityMap.size()]);
		    		  if (cities != null) {
		    			  city.setAdapter(new ArrayWheelAdapter<String>(cities));
		    			  city.setCurrentItem(0);
		    		  } else {
		    			  Toast.makeText(context, context.getResources().getString(R.string.toast_text),
									400).show();
		    		  }
		    		  
				} catch (JSONException e) {
					e.printStackTrace();
				}
		      }
		    });
		    
		    city.addChangingListener(new OnWheelChangedListener() {
		      // The city wheel has no dependent wheel, so a change only moves its index.
		      public void onChanged(WheelView wheel, int oldValue, int newValue) {
		    	  Log.e("2**",newValue+"**2");
		    	  city.setCurrentItem(newValue);
		      }
		    });
		    
		    // Sizes the window and shows the dialog; the button listeners are attached afterwards
		    // within this same call.
		    setProperty();
		    show();
			button_cancel.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AddressDialog.this.dismiss();
				}
			});
			
			button_ok.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (l != null) {
						// The indexes are read from the wheels at tap time and mapped through the
						// arrays that the last wheel change left in place.
						int countryi = country.getCurrentItem();  
				        int provincei = province.getCurrentItem();
				        int cityi = city.getCurrentItem(); 
				        String countryValue = countries[countryi];  
				        // An empty wheel keeps its old index, so it gives an empty name.
				        String provinceValue = provincei < provinces.length ? provinces[provincei] : "";  
				        String cityValue = cityi < cities.length ? cities[cityi] : "";
				        // A name not found in its map gives the code "0"; for example, if
				        // currentProvincesMap is {11:"A", 12:"B"}, "B" gives "12" and "" gives
				        // "0".
				        String countryCode = getCountryCodeByValue(countryValue, countriesMap);
				        String provinceCode = getProvinceCodeByValue(provinceValue, currentProvincesMap);
				        String cityCode = getCityCodeByValue(cityValue, currentCityMap);
						l.confirm(countryValue, provinceValue, cityValue, etcountry, etprovince, etcity,
								countryCode,provinceCode,cityCode);
						AddressDialog.this.dismiss();
					}
				}
			});
		}
	    
	}

	/**
	 * Finds each given name in its array and moves that wheel to it, reloading provinces for the
	 * matched country and cities for the matched province. The loops do not break, so with
	 * duplicate names the last match wins. A name not found leaves its wheel index unchanged and
	 * its temp value null, and that null is what the next lookup receives.
	 */
	private void setCurrentItems(String getCountry,String getProvince,String getCity, Context context) throws JSONException {
		String tempCountry = null,tempProvince = null;
		int len1 = countries.length;
		for (int i = 0; i < len1; i++) {
			if (getCountry.equals(countries[i])) {
				tempCountry = countries[i];
				country.setCurrentItem(i);
			}
		}
		currentProvincesMap = jsonToArray.getProvinceMapByValue(tempCountry);
		provinces = currentProvincesMap.values().toArray(new String[currentProvincesMap.size()]);
		if (provinces != null) {
			province.setAdapter(new ArrayWheelAdapter<String>(provinces));
			int len2 = provinces.length;
			for (int i = 0; i < len2; i++) {
				if (getProvince.equals(provinces[i])) {
					tempProvince = provinces[i];
					province.setCurrentItem(i);
				}
			}
			
			// Cities are loaded for the province found above, so this call must follow the
			// province adapter reload.
			currentCityMap = jsonToArray.getCityMapByValue(tempCountry, tempProvince);
			cities = currentCityMap.values().toArray(new String[currentCityMap.size()]);
			if (cities != null) {
				city.setAdapter(new ArrayWheelAdapter<String>(cities));
				int len3 = cities.length;
				for (int i = 0; i < len3; i++) {
					if (getCity.equals(cities[i])) {
					city.setCurrentItem(i);
					}
				}
			} else {
				Toast.makeText(context, context.getResources().getString(R.string.toast_text),
					400).show();
			}
		} else {
			Toast.makeText(context, context.getResources().getString(R.string.toast_text),
					400).show();
		}
	}
	
	/**
	 * Sizes the dialog window from the display: 90% of its width and 75% of its height, aligned
	 * right and offset 80 px on y. For example, a 1080x1920 display gives a 972x1440 window.
	 */
	public void setProperty()  {
		window = getWindow();
		WindowManager.LayoutParams p = window.getAttributes();
		Display d = getWindow().getWindowManager().getDefaultDisplay();
		p.height = (int) (d.getHeight() * 0.75);
		p.width = (int) (d.getWidth() * 0.9);
		p.gravity = Gravity.RIGHT;
		p.y = 80;
		window.setAttributes(p);
	}
	
	public void setOnConfirmListener(OnConfirmListener l) {
		this.l = l;
	}
	
	/**
	 * Loads the country map first if it is still empty, then returns the value only when it is one
	 * of the country names, and null otherwise.
	 */
	public String getCountryValueByValue(String value) throws JSONException {
		String currentCountry = null;
		if (countriesMap.size() == 0) {
			countriesMap = jsonToArray.getCountryMap();
		}
		if (countriesMap.containsValue(value) == true) {
				currentCountry = value ;
			}
		
		return currentCountry;
	}
	
	//判断调用者传入的省份是否存在  存在就返回该值
	private String getProvinceByValue(String countryvalue, String provincevalue) throws JSONException {
		LinkedHashMap<Integer, String> provinceMap = new LinkedHashMap<Integer, String>();
		String currentProvince = null;
		provinceMap = jsonToArray.getProvinceMapByValue(countryvalue);
		if (provinceMap.containsValue(provincevalue) == true) {
			currentProvince = provincevalue;
		}
		return currentProvince;
	}
	
	//判断调用者传入的市区是否存在  存在就返回该值
	private String getCityByValue(String country_name ,String pro_name, String city_name) throws JSONException {
		LinkedHashMap<Integer, String> cityMap = new LinkedHashMap<Integer, String>();
		String currentCity = null ;
		cityMap = jsonToArray.getCityMapByValue(country_name,pro_name);
		if (cityMap.containsValue(city_name) == true) {
			currentCity = city_name;
		}
		return currentCity;
	}
	
	//返回国家的代码
	private String getCountryCodeByValue(String countryvalue, LinkedHashMap<Integer, String> countrymap) {
		int code = 0;
		if (countrymap.containsValue(countryvalue) == true) {
			Set<Integer> keys= countrymap.keySet();
			if (keys != null) {
				for (Iterator it = keys.iterator(); it.hasNext();) {
					Integer objkey = (Integer)it.next();
					String objvalue = countrymap.get(objkey);
					if (countryvalue.equals(objvalue)) {
						code = objkey;
					}
				}
			}
		}
		return code + "";
	}
	
	//返回省份的代码
	private String getProvinceCodeByValue(String provincevalue, LinkedHashMap<Integer, String> provincemap) {
		int code = 0;
		if (provincemap.containsValue(provincevalue) == true) {
			Set<Integer> keys= provincemap.keySet();
			if (keys != null) {
				for (Iterator it = keys.iterator(); it.hasNext();) {
					Integer objkey = (Integer)it.next();
					String objvalue = provincemap.get(objkey);
					if (provincevalue.equals(objvalue)) {
						code = objkey;
					}
				}
			}
		}
		return code + "";
	}
	
	//返回城市的代码
	private String getCityCodeByValue(String cityvalue, LinkedHashMap<Integer, String> citymap) {
		int code = 0;
		if (citymap.containsValue(cityvalue) == true) {
			Set<Integer> keys= citymap.keySet();
			if (keys != null) {
				for (Iterator it = keys.iterator(); it.hasNext();) {
					Integer objkey = (Integer)it.next();
					String objvalue = citymap.get(objkey);
					if (cityvalue.equals(objvalue)) {
						code = objkey;
					}
				}
			}
		}
		return code + "";
	}
	

	
	/**
	 * Receives the chosen names, the three TextViews given to setDisplay, and each code as a
	 * decimal string.
	 */
	public interface OnConfirmListener {
		public void confirm(String country,String province, String city,
				TextView etcountry,TextView etprovince,TextView etcity,
				String countryCode, String provinceCode, String cityCode);
	}
}
