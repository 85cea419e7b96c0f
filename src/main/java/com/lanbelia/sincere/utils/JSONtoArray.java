/*
 * Turns JSON text stored in app assets into lookup maps, arrays and display strings for address
 * pickers and profile status fields. A single instance is built on the first getInstance call, and
 * its constructor parses cityjson.txt once into three integer-keyed maps of country, province and
 * city names. The instance also keeps the raw text and its countries array for the later searches
 * by name. The code-to-name lookups read those maps, while the by-name searches walk the cached
 * countries array again. The status lookups re-read status.txt, statusfriend.txt or a named asset
 * on every call and return a fixed default when no entry matches.
 */
package com.lanbelia.sincere.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONtoArray {
	private Context context;
	/**
	 * Shared instance, set once inside getInstance and never cleared, so the Context passed on the
	 * first call is the one used for every later asset read.
	 */
	private static JSONtoArray jsontoArray;
	// 组合地址
	private String countryJson = null;
	/**
	 * Country names keyed by numeric code; being a LinkedHashMap it iterates in file order, and a
	 * repeated code replaces the name but keeps its first position.
	 */
	private LinkedHashMap<Integer, String> countryMap2 = new LinkedHashMap<Integer, String>();
	/**
	 * City names here and province names on the next line are keyed by code across every parent,
	 * so equal codes under different countries or provinces collapse into one entry holding the
	 * last name read.
	 */
	private LinkedHashMap<Integer, String> cityMap2 = new LinkedHashMap<Integer, String>();
	private LinkedHashMap<Integer, String> provinceMap2 = new LinkedHashMap<Integer, String>();
	/**
	 * Cached "countries" array from cityjson.txt, reused by the by-name searches; stays null if
	 * initData stopped before reaching it.
	 */
	private JSONArray jsonArray = null;

	private JSONtoArray(Context context) {
		this.context = context;
		initData();
	}

	/**
	 * Synchronized so concurrent first calls build only one instance; later calls ignore their
	 * context argument.
	 */
	public synchronized static JSONtoArray getInstance(Context context) {
		if (jsontoArray == null) {
			jsontoArray = new JSONtoArray(context);
		}
		return jsontoArray;
	}

	// 初始化地址Map信息,仅仅执行一次
	private void initData() {
		// Walks countries, then each country's provinces, then each province's cities, filling the
		// three maps in file order. An IOException or JSONException is printed and ends the walk,
		// keeping the entries added so far. A code that is not an integer throws
		// NumberFormatException, which is not caught and escapes the constructor and getInstance.
		try {
			countryJson = loadFromAsset("cityjson.txt");
			JSONObject object = new JSONObject(countryJson);
			jsonArray = object.getJSONArray("countries");
			if (jsonArray != null) {
				int len = jsonArray.length();
				for (int i = 0; i < len; i++) {
					JSONObject object_country = jsonArray.getJSONObject(i);
					String country_code = object_country
							.getString("country_code");
					String country_name = object_country
							.getString("country_name");
					countryMap2.put(Integer.parseInt(country_code),
							country_name);
					// The has() checks make provinces and cities optional here, so a country
					// without them still lands in countryMap2.
					if (object_country.has("provinces")) {
						JSONArray jsonArray_provinces = object_country
								.getJSONArray("provinces");
						int provinces_len = jsonArray_provinces.length();
						for (int j = 0; j < provinces_len; j++) {
							JSONObject object_province = jsonArray_provinces
									.getJSONObject(j);
							String province_code = object_province
									.getString("pro_code");
							String province_name = object_province
									.getString("pro_name");
							provinceMap2.put(Integer.parseInt(province_code),
									province_name);
							if (object_province.has("cities")) {
								JSONArray jsonArray_cities = object_province
										.getJSONArray("cities");
								int cities_len = jsonArray_cities.length();
								for (int k = 0; k < cities_len; k++) {
									JSONObject object_city = jsonArray_cities
											.getJSONObject(k);
									String city_code = object_city
											.getString("city_code");
									String city_name = object_city
											.getString("city_name");
									cityMap2.put(Integer.parseInt(city_code),
											city_name);
								}
							}
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 从文件读出json格式数据 **/
	private String loadFromAsset(String fileName) throws IOException,
			JSONException {
		// Sizes the buffer from available(), fills it with one read and decodes it as UTF-8; a
		// missing asset makes open() throw IOException, which every caller here catches and
		// prints.
		InputStream is = context.getAssets().open(fileName);

		int size = is.available();

		byte[] buffer = new byte[size];
		is.read(buffer);
		is.close();

		// byte[] 转换为字符串
		return new String(buffer, "UTF-8");
	}

	// 根据国家Code得到国家名字
	public String getCountryByCode2(String countryCode) {
		String ret = null;
		// Parsing happens before the -1 check, so non-numeric input, null included, throws
		// NumberFormatException; "-1" parses and then returns the wildcard name 任意.
		int code = Integer.parseInt(countryCode);
		if ("-1".equals(countryCode))
			return "任意";

		// An empty map and an unknown code both fall back to 中国, so this never returns null.
		if (countryMap2.size() > 0) {
			if (countryMap2.containsKey(code)) {
				ret = countryMap2.get(code);
			} else {
				ret = "中国";
			}
		} else
			ret = "中国";
		return ret;
	}

	// 根据省份Code得到省份名字
	public String getProvinceByCode2(String provinceCode) {
		// Fallback name when the province map is empty or the code is in no map.
		String ret = "北京市";
		
		int code = Integer.parseInt(provinceCode);
		if ("-1".equals(provinceCode))
			return "任意";

		// Search order is province, country, city, so a code present in several maps resolves to
		// the province name; a code found only among cities returns that city's name.
		if (provinceMap2.size() > 0) {
			if (provinceMap2.containsKey(code)) {
				ret = provinceMap2.get(code);
			} else if (countryMap2.containsKey(code)) {
				ret = countryMap2.get(code);
			} else if (cityMap2.containsKey(code))
				ret = cityMap2.get(code);
		} 
		return ret;
	}

	// 根据城市Code得到城市名字
	public String getCityByCode2(String cityCode) {
		// Fallback name when the city map is empty or the code is in no map.
		String ret = "东城区";
		int code = Integer.parseInt(cityCode);
		if ("-1".equals(cityCode))
			return "任意";
		
		// Search order is city, province, country, the reverse of getProvinceByCode2, so a code
		// shared by a city and a province gives the city name here but the province name there.
		if (cityMap2.size() > 0) {
			if (cityMap2.containsKey(code))
				ret = cityMap2.get(code);
			else if (provinceMap2.containsKey(code))
				ret = provinceMap2.get(code);
			else if (countryMap2.containsKey(code))
				ret = countryMap2.get(code);
		} 
		return ret;
	}

	// 得到国家信息
	public LinkedHashMap<Integer, String> getCountryMap() {
		// Returns the internal map itself, so caller changes alter what the code lookups see;
		// getCountryMapFriendRequire returns a copy instead.
		return countryMap2;
	}

	// 通过国家名字获取所在国家的所有省份的名称和code
	public LinkedHashMap<Integer, String> getProvinceMapByValue(
			String country_name) throws JSONException {
		LinkedHashMap<Integer, String> provinceMap = new LinkedHashMap<Integer, String>();
		// Reloads the asset only when no text is cached; if that fails the method returns an empty
		// map.
		if (countryJson == null) {
			try {
				countryJson = loadFromAsset("cityjson.txt");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (countryJson != null) {
			// The cached text is parsed again even when jsonArray is already set, so malformed
			// text throws JSONException here before the cache is used.
			JSONObject jsonObj = new JSONObject(countryJson);
			if (jsonArray == null)
				jsonArray = jsonObj.getJSONArray("countries");
			if (jsonArray != null) {
				int len = jsonArray.length();
			
				if (len > 0) {
					// Every country whose name equals the argument contributes, so duplicate
					// country names merge their provinces; a null or unmatched name yields an
					// empty map. Each pro_code must be an integer string or Integer.valueOf throws
					// NumberFormatException.
					for (int i = 0; i < len; i++) {
						String country_name0 = jsonArray.getJSONObject(i)
								.getString("country_name");
						if (country_name0.equals(country_name)) {
							JSONObject obj = jsonArray.getJSONObject(i);
							if (obj.has("provinces")) {
								JSONArray provinceArray = obj
										.getJSONArray("provinces");
								int length = provinceArray.length();
								for (int j = 0; j < length; j++) {
									provinceMap.put(Integer
											.valueOf(provinceArray
													.getJSONObject(j)
													.getString("pro_code")),
											provinceArray.getJSONObject(j)
													.getString("pro_name"));
								}
							}
						}
					}
				}
			}
		}
		return provinceMap;
	}

	// 通过国家和省份名字获取所在省份的所有城市的名称和code
	public LinkedHashMap<Integer, String> getCityMapByValue(
			String country_name, String pro_name) throws JSONException {
		LinkedHashMap<Integer, String> cityMap = new LinkedHashMap<Integer, String>();
		if (countryJson == null) {
			try {
				countryJson = loadFromAsset("cityjson.txt");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (countryJson != null) {
			JSONObject jsonObj = new JSONObject(countryJson);
			if (jsonArray == null)
				jsonArray = jsonObj.getJSONArray("countries");
			int len = jsonArray.length();
			if (len > 0) {
				for (int i = 0; i < len; i++) {
					String country_name0 = jsonArray.getJSONObject(i)
							.getString("country_name");
					// Unlike the province search, a matched country with no "provinces", or a
					// matched province with no "cities", makes getJSONArray throw JSONException to
					// the caller instead of yielding an empty map.
					if (country_name0.equals(country_name)) {
						JSONArray provinceArray = jsonArray.getJSONObject(i)
								.getJSONArray("provinces");
						int provinceLen = provinceArray.length();
						if (provinceLen > 0) {

							for (int j = 0; j < provinceLen; j++) {
								String provinceName = provinceArray.getJSONObject(j)
										.getString("pro_name");
								if (provinceName.equals(pro_name)) {
									JSONArray cityArray = provinceArray
											.getJSONObject(j).getJSONArray(
													"cities");
									int cityLen = cityArray.length();
									if (cityLen > 0) {
										for (int n = 0; n < cityLen; n++) {
											cityMap.put(
													Integer.valueOf(cityArray
															.getJSONObject(n)
															.getString(
																	"city_code")),
													cityArray
															.getJSONObject(n)
															.getString(
																	"city_name"));
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return cityMap;
	}

	// 获取国家信息,以键值对封装,形参可以直接传递到地址选择接口
	public LinkedHashMap<Integer, String> getCountryMapFriendRequire() {
		LinkedHashMap<Integer, String> countryMap = new LinkedHashMap<Integer, String>();
		// Shallow copy, so the caller can add or remove entries without touching countryMap2.
		countryMap.putAll(countryMap2);
		return countryMap;
	}

	public LinkedHashMap<Integer, String> getProvinceMapFriendRequire(
			String country_name) throws JSONException {
		LinkedHashMap<Integer, String> provinceMap = new LinkedHashMap<Integer, String>();
		// getProvinceMapByValue already builds a new map per call; copying it again still gives
		// the caller a map of its own.
		provinceMap.putAll(getProvinceMapByValue(country_name));
		return provinceMap;
	}

	public LinkedHashMap<Integer, String> getCityMapFriendRequire(
			String country_name, String province_name) throws JSONException {
		LinkedHashMap<Integer, String> cityMap = new LinkedHashMap<Integer, String>();
		// The wildcard entry is put first so it leads iteration order; if the asset also lists
		// city code -1, putAll replaces its name but the entry stays first. Example: a province
		// with city codes 5 and 7 yields keys -1, 5, 7 in that order.
		cityMap.put(-1, "任意");
		cityMap.putAll(getCityMapByValue(country_name, province_name));
		return cityMap;
	}

	// 根据文件名和键名得到状态的code和名称，以键值对封装，形参可以直接传递到状态选择选择接口
	public LinkedHashMap<String, String> getStatusMap(String fileName,
			String keyname) throws JSONException {
		// Keys and values stay strings, unlike the integer-keyed address maps. An unreadable or
		// empty file gives an empty map, a missing keyname makes getJSONArray throw JSONException,
		// and entries lacking code or status are skipped.
		LinkedHashMap<String, String> statusMap = new LinkedHashMap<String, String>();
		String statusJsonString = null;
		String code = "code";
		String status = "status";
		try {
			statusJsonString = loadFromAsset(fileName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (statusJsonString != null && !statusJsonString.equals("")) {
			JSONObject jsonObject = new JSONObject(statusJsonString);
			JSONArray jsonArray = jsonObject.getJSONArray(keyname);
			if (jsonArray != null) {
				int len = jsonArray.length();
				if (len > 0) {
					for (int i = 0; i < len; i++) {
						JSONObject obj = jsonArray.getJSONObject(i);
						if (obj.has(code) && obj.has(status))
							statusMap.put(obj.getString(code),
									obj.getString(status));
					}
				}
			}
		}
		return statusMap;
	}

	// 通过收入状态获取收入情况
	public String getIncoeStatusByCode(String code) throws JSONException {
		// Re-reads and parses status.txt on each call; returns <2000 when the file can't be read
		// or no code matches, and the break makes the first matching entry win. A null code throws
		// NullPointerException at code.equals once the array is non-empty.
		String jsonString = null;
		String incomeStatus = "<2000";
		try {
			jsonString = loadFromAsset("status.txt");
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (jsonString != null) {
			JSONObject jsonObject = new JSONObject(jsonString);
			JSONArray jsonArray = jsonObject
					.getJSONArray("incomstatusesscope");
			if (jsonArray != null) {
				int len = jsonArray.length();
				if (len > 0) {
					for (int i = 0; i < len; i++) {
						String tempCode = jsonArray.getJSONObject(i).getString(
								"code");
						if (code.equals(tempCode)) {
							incomeStatus = jsonArray.getJSONObject(i)
									.getString("status");
							break;
						}
					}
				}
			}
		}
		return incomeStatus;
	}

	// 通过收入状态获取收入情况(找Ta的条件中的收入情况的显示)
	public String getIncoeStatusByCodeFriend(String code) throws JSONException {
		// Same lookup as getIncoeStatusByCode but against statusfriend.txt; default and
		// first-match rule are unchanged.
		String jsonString = null;
		String incomeStatus = "<2000";
		try {
			jsonString = loadFromAsset("statusfriend.txt");
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (jsonString != null) {
			JSONObject jsonObject = new JSONObject(jsonString);
			JSONArray jsonArray = jsonObject
					.getJSONArray("incomstatusesscope");
			if (jsonArray != null) {
				int len = jsonArray.length();
				if (len > 0) {
					for (int i = 0; i < len; i++) {
						String tempCode = jsonArray.getJSONObject(i).getString(
								"code");
						if (code.equals(tempCode)) {
							incomeStatus = jsonArray.getJSONObject(i)
									.getString("status");
							break;
						}
					}
				}
			}
		}
		return incomeStatus;
	}

	// 通过子女状态code得到子女所在状态的名字
	public String getChildrenStatusByCode(String code) throws JSONException {
		String jsonString = null;
		// Fallback 没有 when the file is unreadable or no code matches; the first match wins.
		String currentChild = "没有";
		try {
			jsonString = loadFromAsset("status.txt");
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (jsonString != null) {
			JSONObject jsonObject = new JSONObject(jsonString);
			JSONArray jsonArray = jsonObject
					.getJSONArray("childrenstatusscope");
			if (jsonArray != null) {
				int len = jsonArray.length();
				if (len > 0) {
					for (int i = 0; i < len; i++) {
						String tempCode = jsonArray.getJSONObject(i).getString(
								"code");
						if (code.equals(tempCode)) {
							currentChild = jsonArray.getJSONObject(i)
									.getString("status");
							break;
						}
					}
				}
			}
		}
		return currentChild;
	}

	// 通过子女状态code得到子女所在状态的名字(找Ta的条件中子女情况的显示)
	public String getChildrenStatusByCodeFriend(String code)
			throws JSONException {
		String jsonString = null;
		// Same as getChildrenStatusByCode but reads statusfriend.txt.
		String currentChild = "没有";
		try {
			jsonString = loadFromAsset("statusfriend.txt");
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (jsonString != null) {
			JSONObject jsonObject = new JSONObject(jsonString);
			JSONArray jsonArray = jsonObject
					.getJSONArray("childrenstatusscope");
			if (jsonArray != null) {
				int len = jsonArray.length();
				if (len > 0) {
					for (int i = 0; i < len; i++) {
						String tempCode = jsonArray.getJSONObject(i).getString(
								"code");
						if (code.equals(tempCode)) {
							currentChild = jsonArray.getJSONObject(i)
									.getString("status");
							break;
						}
					}
				}
			}
		}
		return currentChild;
	}

	// 根据房产状态code得到房产状态的名字
	public String getHousingStatusByCode(String code) throws JSONException {
		// Fallback 租房 when nothing matches in eastesscope; the first match wins.
		String currentHousing = "租房";
		String jsonString = null;
		try {
			jsonString = loadFromAsset("status.txt");
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (jsonString != null) {
			JSONObject jsonObject = new JSONObject(jsonString);
			JSONArray jsonArray = jsonObject.getJSONArray("eastesscope");
			if (jsonArray != null) {
				int len = jsonArray.length();
				if (len > 0) {
					for (int i = 0; i < len; i++) {
						String tempCode = jsonArray.getJSONObject(i).getString(
								"code");
						if (code.equals(tempCode)) {
							currentHousing = jsonArray.getJSONObject(i)
									.getString("status");
							break;
						}
					}
				}
			}
		}
		return currentHousing;
	}

	// 根据房产状态code得到房产状态的名字(找Ta的条件中的房产的显示)
	public String getHousingStatusByCodeFriend(String code)
			throws JSONException {
		// Same as getHousingStatusByCode but reads statusfriend.txt.
		String jsonString = null;
		String currentHousing = "租房";
		try {
			jsonString = loadFromAsset("statusfriend.txt");
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (jsonString != null) {
			JSONObject jsonObject = new JSONObject(jsonString);
			JSONArray jsonArray = jsonObject.getJSONArray("eastesscope");
			if (jsonArray != null) {
				int len = jsonArray.length();
				if (len > 0) {
					for (int i = 0; i < len; i++) {
						String tempCode = jsonArray.getJSONObject(i).getString(
								"code");
						if (code.equals(tempCode)) {
							currentHousing = jsonArray.getJSONObject(i)
									.getString("status");
							break;
						}
					}
				}
			}
		}
		return currentHousing;
	}

	// 根据学历状态code得到学历状态的名字
	public String getDegreeStatusByCode(String code) throws JSONException {
		// Fallback 大学 when nothing matches; the first match wins.
		String currentDegree = "大学";
		String jsonString = null;
		try {
			jsonString = loadFromAsset("status.txt");
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (jsonString != null) {
			JSONObject jsonObject = new JSONObject(jsonString);
			JSONArray jsonArray = jsonObject
					.getJSONArray("educationstatusesscope");
			if (jsonArray != null) {
				int len = jsonArray.length();
				if (len > 0) {
					for (int i = 0; i < len; i++) {
						String tempCode = jsonArray.getJSONObject(i).getString(
								"code");
						if (code.equals(tempCode)) {
							currentDegree = jsonArray.getJSONObject(i)
									.getString("status");
							break;
						}
					}
				}
			}
		}
		return currentDegree;
	}

	// 根据学历状态code得到学历状态的名字(找Ta的条件中学历的显示)
	public String getDegreeStatusByCodeFriend(String code)
			throws JSONException {
		String currentDegree = "大学";
		String jsonString = null;
		try {
			jsonString = loadFromAsset("statusfriend.txt");
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (jsonString != null) {
			JSONObject jsonObject = new JSONObject(jsonString);
			// Only this lookup and the two marriage lookups check has() first, so here a missing
			// array returns the default, while the other status lookups throw JSONException from
			// getJSONArray.
			if (jsonObject.has("educationstatusesscope")) {
				JSONArray jsonArray = jsonObject
						.getJSONArray("educationstatusesscope");
				int len = jsonArray.length();
				if (len > 0) {
					for (int i = 0; i < len; i++) {
						String tempCode = jsonArray.getJSONObject(i).getString(
								"code");
						if (code.equals(tempCode)) {
							currentDegree = jsonArray.getJSONObject(i)
									.getString("status");
							break;
						}
					}
				}
			}
		}
		return currentDegree;
	}

	// 通过婚姻状态编号得到已婚、未婚等名字
	public String getMarrigeStatusByCode(String code) throws JSONException {
		String currentstatus = "未婚";
		String jsonString = null;
		try {
			jsonString = loadFromAsset("status.txt");
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (jsonString != null) {
			JSONObject jsonObject = new JSONObject(jsonString);
			if (jsonObject.has("mariagestatusesscope")) {
				JSONArray jsonArray = jsonObject
						.getJSONArray("mariagestatusesscope");
				int len = jsonArray.length();
				if (len > 0) {
					// No break, so every entry is scanned and the last matching code wins; two
					// entries with code "1" return the second entry's status.
					for (int i = 0; i < len; i++) {
						String tempCode = jsonArray.getJSONObject(i).getString(
								"code");
						if (code.equals(tempCode)) {
							currentstatus = jsonArray.getJSONObject(i)
									.getString("status");
						}
					}
				}
			}
		}
		return currentstatus;
	}

	// 通过婚姻状态编号得到已婚、未婚等等的中文名字(找Ta的条件中婚姻状况的显示)
	public String getMarrigeStatusByCodeFriend(String code)
			throws JSONException {
		String currentstatus = "未婚";
		String jsonString = null;
		try {
			jsonString = loadFromAsset("statusfriend.txt");
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (jsonString != null) {
			JSONObject jsonObject = new JSONObject(jsonString);
			// The friend file is read under mariagefriendrequire, not mariagestatusesscope as in
			// getMarrigeStatusByCode; the last match wins here too.
			if (jsonObject.has("mariagefriendrequire")) {
				JSONArray jsonArray = jsonObject
						.getJSONArray("mariagefriendrequire");
				int len = jsonArray.length();
				if (len > 0) {
					for (int i = 0; i < len; i++) {
						String tempCode = jsonArray.getJSONObject(i).getString(
								"code");
						if (code.equals(tempCode)) {
							currentstatus = jsonArray.getJSONObject(i)
									.getString("status");
						}
					}
				}
			}
		}
		return currentstatus;
	}

	// 根据问题的编号，得到问题的内容
	public String getQuestionStatusByCode(String code) throws JSONException {
		String currentstatus = "您母亲的姓名是？";
		String jsonString = null;
		try {
			jsonString = loadFromAsset("status.txt");
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (jsonString != null) {
			JSONObject jsonObject = new JSONObject(jsonString);
			JSONArray jsonArray = jsonObject
					.getJSONArray("findpasswordquestion");
			if (jsonArray != null) {
				int len = jsonArray.length();
				if (len > 0) {
					// Also scans without a break, so a repeated code returns its last status; the
					// fixed question text is used when nothing matches.
					for (int i = 0; i < len; i++) {
						String tempCode = jsonArray.getJSONObject(i).getString(
								"code");
						if (code.equals(tempCode)) {
							currentstatus = jsonArray.getJSONObject(i)
									.getString("status");
						}
					}
				}
			}
		}
		return currentstatus;
	}

	// 传递json数组，得到正常的可以显示的String数组
	public String[] jsonArrayToStringArray(String fileName, String keyname)
			throws JSONException {
		// Returns null rather than an empty array when the file can't be read or the array is
		// empty, so callers must check for null; otherwise element i of the result is element i of
		// the JSON array read as a string.
		String[] arraystring = null;
		String jsonString = null;
		try {
			jsonString = loadFromAsset(fileName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (jsonString != null) {
			JSONObject jsonobject = new JSONObject(jsonString);
			JSONArray jsonArray = jsonobject.getJSONArray(keyname);
			if (jsonArray != null) {
				int len = jsonArray.length();
				if (len > 0) {
					arraystring = new String[len];
					for (int i = 0; i < len; i++) {
						arraystring[i] = jsonArray.getString(i);
					}
				}
			}
		}
		return arraystring;
	}

}
