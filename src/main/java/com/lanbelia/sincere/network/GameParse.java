/*
 * Turns server JSON response text into the app's entity objects. Each public parse method builds a
 * JSONObject, copies every key that is present into a new entity's fields, and leaves absent keys
 * at the entity's defaults. Nested arrays go to the helpers parsePersonInfos, parseQuestionInfo,
 * parsePhotos, parsePapers and parseTools. Profile parsers turn coded values into display text
 * through the JSONtoArray lookup fetched once in the constructor, which is the only state the
 * methods share. Malformed input or a key holding the wrong JSON type raises JSONException to the
 * caller, and parseLastGameInfo re-enters parseGameInfo for an embedded game payload.
 */
package com.lanbelia.sincere.network;

import android.content.Context;
import android.util.Log;

import com.lanbelia.sincere.MyApplication;
import com.lanbelia.sincere.entity.AdvInfo;
import com.lanbelia.sincere.entity.AdvMsgInfo;
import com.lanbelia.sincere.entity.BuyToolInfo;
import com.lanbelia.sincere.entity.DelPaperInfo;
import com.lanbelia.sincere.entity.Encourage;
import com.lanbelia.sincere.entity.FindPasswordInfo;
import com.lanbelia.sincere.entity.GameInfo;
import com.lanbelia.sincere.entity.InfoBox;
import com.lanbelia.sincere.entity.LastGameInfo;
import com.lanbelia.sincere.entity.MessageInfo;
import com.lanbelia.sincere.entity.MyRankInfo;
import com.lanbelia.sincere.entity.Paper;
import com.lanbelia.sincere.entity.PaperInfo;
import com.lanbelia.sincere.entity.PersonDetailInfo;
import com.lanbelia.sincere.entity.PersonInfo;
import com.lanbelia.sincere.entity.PersonInfo2;
import com.lanbelia.sincere.entity.PhotoInfo;
import com.lanbelia.sincere.entity.Question;
import com.lanbelia.sincere.entity.RankInfo;
import com.lanbelia.sincere.entity.SettingInfo;
import com.lanbelia.sincere.entity.TicketInfo;
import com.lanbelia.sincere.entity.Tool;
import com.lanbelia.sincere.entity.ToolInfo;
import com.lanbelia.sincere.entity.UnReadInfo;
import com.lanbelia.sincere.entity.UserInfo;
import com.lanbelia.sincere.entity.UserInfoFull;
import com.lanbelia.sincere.utils.JSONtoArray;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameParse {
	/**
	 * Held only so the constructor can reach the application object; no parse method reads it.
	 */
	private Context mContext;
	/**
	 * Code-to-text lookup shared by every profile parser (country, province, city, marriage,
	 * degree, income, housing, children).
	 */
	private JSONtoArray jsonToArray;

	public GameParse(Context context) {
		mContext = context;
		// The cast requires the application context to be a MyApplication; any other Application
		// class throws ClassCastException here, before any parsing is possible.
		MyApplication app = (MyApplication) mContext.getApplicationContext();
		jsonToArray = app.getJsonDataForApp();
	}

	//解析游戏信息
	public GameInfo parseGameInfo(String json) throws JSONException, IOException {
		// The start time is only used for the elapsed-time log line at the end; the parsed result
		// does not depend on it.
		long begin=System.currentTimeMillis();
		GameInfo gameInfo = new GameInfo();
		JSONObject object = new JSONObject(json);

		if (object.has("result")) {
			// Android's JSONObject.getString coerces numbers and booleans to text, so a numeric
			// result such as 1 arrives here as "1".
			gameInfo.result = object.getString("result");
		}
		if (object.has("view")) {
			gameInfo.view = object.getString("view");
		}
		if (object.has("step")) {
			gameInfo.step = object.getString("step");
		}
		if (object.has("key")) {
			gameInfo.key = object.getString("key");
		}
		if (object.has("myInfo")) {
			// The value is type-checked first because the server may send something other than an
			// object here; a string or JSON null is then ignored and myInfo stays at its default
			// rather than throwing.
			Object myObj = object.get("myInfo");
			if (myObj instanceof JSONObject) {
				JSONObject myInfo = object.getJSONObject("myInfo");
				gameInfo.myInfo = parseUserInfo(myInfo);
			}
		}
		if (object.has("msg")) {
			gameInfo.msg = object.getString("msg");
		}
		if (object.has("encourage")) {
			Object myObj = object.get("encourage");
			// Only an array is read; any other value under encourage is silently skipped.
			if (myObj instanceof JSONArray) {
				JSONArray array = object.getJSONArray("encourage");
				int length = array.length();
				for (int i = 0; i < length; i++) {
					JSONObject enc_obj = array.getJSONObject(i);
					// An entry is kept only when it has a reason and getMsg is held as an Integer;
					// a quoted value such as "5" fails the instanceof check and the entry is
					// dropped without an error.
					if (enc_obj.has("reason")
							&& enc_obj.has("getMsg")
							&& enc_obj.get("getMsg") instanceof Integer) {
						gameInfo.encourage.add(new Encourage(enc_obj
								.getString("reason"), enc_obj.getInt("getMsg")));
					}

				}
			}
		}
		if (object.has("memberQuestion")) {
			// Unlike encourage, this is not type-checked, so a non-array memberQuestion makes
			// getJSONArray throw and the whole parse fails.
			JSONArray array = object.getJSONArray("memberQuestion");
			int length = array.length();
			for (int i = 0; i < length; i++) {
				JSONObject que_obj = array.getJSONObject(i);
				gameInfo.memberQuestion.add(parseQuestionInfo(que_obj));
			}
		}
		if (object.has("personInfo24")) {
			// Each listed person gets a 1-based display position from parsePersonInfos.
			gameInfo.person24 = parsePersonInfos(object
					.getJSONArray("personInfo24"));
		}
		if (object.has("loveId")) {
			gameInfo.loveId = object.getString("loveId");
		}
		if (object.has("successUser")) {
			gameInfo.successUser = object.getString("successUser");
		}
		if (object.has("keepLight")) {
			String keepLightStr = object.getString("keepLight");
			// The ids arrive as one comma-separated string, e.g. "12,34" gives two entries "12"
			// and "34". String.split drops trailing empty pieces, so "," yields no pieces and adds
			// nothing, while an empty string yields one empty id.
			String[] ids = keepLightStr.split(",");
			if (ids.length > 0) {
				for (int i = 0; i < ids.length; i++) {
					gameInfo.keepLightList.add(ids[i]);
				}
			}
		}
		if (object.has("keepLightquestion")) {
			JSONArray array = object.getJSONArray("keepLightquestion");
			int length = array.length();
			for (int i = 0; i < length; i++) {
				JSONObject question_obj = array.getJSONObject(i);
				// Entries missing member_id or the nested question object are skipped; the answer
				// is optional and, when present, overrides any answer inside the nested question.
				if (question_obj.has("member_id")
						&& question_obj.has("question")) {
					String member_id = question_obj.getString("member_id");
					// The question body is nested one level down, so it is parsed from the inner
					// object while member_id and answer come from the outer one.
					Question question = parseQuestionInfo(question_obj
							.getJSONObject("question"));
					if (question_obj.has("answer")) {
						String answer = question_obj.getString("answer");
						question.answer = answer;
					}
					gameInfo.keepLightquestion.put(member_id, question);
				}
			}
		}
		if(object.has("startTime")){
			gameInfo.startTime=object.getString("startTime");
		}
		if(object.has("gameTime")){
			gameInfo.gameTime=object.getString("gameTime");
		}
		if(object.has("errCode")){
			gameInfo.errCode=object.getString("errCode");
		}
		long end=System.currentTimeMillis();
		long time=end-begin;
		// Logs only the elapsed milliseconds; nothing in the returned object records the timing.
		Log.i("devtester", "gameinfo parse time:"+time);
		return gameInfo;
	}

	/**
	 * Builds one question from its id, title, option list and optional answer; used by
	 * parseGameInfo and parseUserInfoFull.
	 */
	public Question parseQuestionInfo(JSONObject jsonObject)
			throws JSONException {
		Question question = new Question();
		if (jsonObject.has("id")) {
			question.id = jsonObject.getString("id");
		}
		if (jsonObject.has("question_title")) {
			question.question_title = jsonObject.getString("question_title");
		}
		if (jsonObject.has("option")) {
			JSONArray array = jsonObject.getJSONArray("option");
			int length = array.length();
			for (int i = 0; i < length; i++) {
				JSONObject object = array.getJSONObject(i);
				// Options lacking either an id or content are skipped, so optionMap can hold fewer
				// entries than the array has.
				if (object.has("id") && object.has("option_content")) {
					question.optionMap.put(object.getString("id"),
							object.getString("option_content"));
				}
			}
		}
		if (jsonObject.has("answer")) {
			question.answer = jsonObject.getString("answer");
		}
		Log.d("00", question.toString());
		return question;
	}

	/**
	 * Flat copy of the player's own summary fields; every value is kept as text, counts included.
	 */
	public UserInfo parseUserInfo(JSONObject jsonObject) throws JSONException {
		UserInfo userInfo = new UserInfo();
		if (jsonObject.has("u_sex")) {
			userInfo.u_sex = jsonObject.getString("u_sex");
		}
		if (jsonObject.has("memberId")) {
			userInfo.memberId = jsonObject.getString("memberId");
		}
		if (jsonObject.has("u_name")) {
			userInfo.u_name = jsonObject.getString("u_name");
		}
		if (jsonObject.has("u_pic")) {
			userInfo.u_pic = jsonObject.getString("u_pic");
		}
		if (jsonObject.has("ticket_num")) {
			userInfo.ticket_num = jsonObject.getString("ticket_num");
		}
		if (jsonObject.has("gold_num")) {
			userInfo.gold_num = jsonObject.getString("gold_num");
		}
		if (jsonObject.has("demon_num")) {
			userInfo.demon_num = jsonObject.getString("demon_num");
		}
		if (jsonObject.has("to_be_receive_ticket_num")) {
			userInfo.to_be_receive_ticket_num = jsonObject
					.getString("to_be_receive_ticket_num");
		}
		if (jsonObject.has("to_be_receive_ticket_time")) {
			userInfo.to_be_receive_ticket_time = jsonObject
					.getString("to_be_receive_ticket_time");
		}
		if (jsonObject.has("rank")) {
			userInfo.rank = jsonObject.getString("rank");
		}
		return userInfo;
	}

	/**
	 * Wraps each element with parsePersonInfo, giving it showNum equal to its 1-based index: the
	 * third element of the array gets 3.
	 */
	public ArrayList<PersonInfo> parsePersonInfos(JSONArray jsonArray)
			throws JSONException, IOException {
		ArrayList<PersonInfo> personList = new ArrayList<PersonInfo>();
		int length = jsonArray.length();
		for (int i = 0; i < length; i++) {
			personList.add(parsePersonInfo(jsonArray.getJSONObject(i), i + 1));
		}
		return personList;
	}

	/**
	 * Full profile parse used for the user's own profile. Unlike parsePersonInfo it keeps each raw
	 * code in a *_code field next to the looked-up display text, and it also resolves u_city and
	 * p_city. It sets only fields whose keys are present.
	 */
	public PersonInfo2 parsePersonInfo2(JSONObject jsonObject, int showNum)
			throws JSONException, IOException {
		long time1=System.currentTimeMillis();
		PersonInfo2 personInfo = new PersonInfo2();
		personInfo.showNum = showNum;

		if (jsonObject.has("member_id")) {
			personInfo.member_id = jsonObject.getString("member_id");
		}
		if (jsonObject.has("u_sex")) {
			// Trimming before lookups and comparisons matters: a code sent as " 2" would otherwise
			// miss the lookup table and fail the equals checks below.
			personInfo.u_sex = jsonObject.getString("u_sex").trim();
		}
		if (jsonObject.has("pic_id")) {
			personInfo.pic_id = jsonObject.getString("pic_id");
		}

		if (jsonObject.has("photos")) {
			JSONArray jsonArray = jsonObject.getJSONArray("photos");
			personInfo.photos = parsePhotos(jsonArray);
		}
		if (jsonObject.has("u_name")) {
			personInfo.u_name = jsonObject.getString("u_name");
		}
		if (jsonObject.has("u_birthday")) {
			personInfo.u_birthday = jsonObject.getString("u_birthday").trim();
			// The age is computed from the birthday first; an explicit u_age read just below
			// replaces it, so the server's value wins when both keys are sent.
			personInfo.u_age = getAgeByBirthday(personInfo.u_birthday) + "";
		}
		if (jsonObject.has("u_age")) {
			personInfo.u_age = jsonObject.getString("u_age").trim();
		}
		// 国籍省份城市
		String u_country = null;
		if (jsonObject.has("u_country")) {
			u_country = jsonObject.getString("u_country").trim();
			personInfo.u_country_code = u_country;
			personInfo.u_country = jsonToArray.getCountryByCode2(u_country);
		}
		if (jsonObject.has("u_province")) {
			String u_province = jsonObject.getString("u_province").trim();
			personInfo.u_province_code = u_province;
			// Both branches make the same lookup, so the province text does not depend on whether
			// a country was given.
			if (u_country != null && !u_country.equals("")) {
				personInfo.u_province = jsonToArray
						.getProvinceByCode2(u_province);
			} else {
				personInfo.u_province = jsonToArray
						.getProvinceByCode2(u_province);
			}
		}
		if (jsonObject.has("u_city")) {
			String u_city = jsonObject.getString("u_city").trim();
			personInfo.u_city_code = u_city;
			// The city is resolved only when a non-empty country code came in this object;
			// otherwise only u_city_code is set and u_city keeps its default.
			if (u_country != null && !u_country.equals("")) {
				personInfo.u_city = jsonToArray.getCityByCode2(u_city);
			}
		}
		if (jsonObject.has("u_height")) {
			String u_height = jsonObject.getString("u_height");
			// The edge codes 144 and 196 are replaced by the fixed label strings; every other
			// height is kept exactly as sent, without trimming.
			if (u_height.equals("144")) {
				personInfo.u_height = "145以下";
			} else if (u_height.equals("196")) {
				personInfo.u_height = "195以上";
			} else {
				personInfo.u_height = u_height;
			}
		}
		if (jsonObject.has("u_marrige")) {
			String u_marrige = jsonObject.getString("u_marrige").trim();
			personInfo.u_marrige_code = u_marrige;
			personInfo.u_marrige = jsonToArray.getMarrigeStatusByCode(u_marrige);
		}
		if (jsonObject.has("u_degree")) {
			String u_degree = jsonObject.getString("u_degree").trim();
			personInfo.u_degree_code = u_degree;
			personInfo.u_degree = jsonToArray.getDegreeStatusByCode(u_degree);
		}
		if (jsonObject.has("u_income")) {
			String u_income = jsonObject.getString("u_income").trim();
			personInfo.u_income_code = u_income;
			personInfo.u_income = jsonToArray.getIncoeStatusByCode(u_income);
		}
		if (jsonObject.has("u_housing")) {
			String u_housing = jsonObject.getString("u_housing").trim();
			personInfo.u_housing_code = u_housing;
			personInfo.u_housing = jsonToArray.getHousingStatusByCode(u_housing);
		}
		if (jsonObject.has("u_haveChildren")) {
			String u_haveChildren = jsonObject.getString("u_haveChildren")
					.trim();
			personInfo.u_haveChildren_code = u_haveChildren;
			personInfo.u_haveChildren = jsonToArray
					.getChildrenStatusByCode(u_haveChildren);
		}
		if (jsonObject.has("u_email")) {
			personInfo.u_email = jsonObject.getString("u_email").trim();
		}
		if (jsonObject.has("p_age_min")) {
			String p_age_min = jsonObject.getString("p_age_min").trim();
			// For the partner age bounds only 66 is relabelled; other values pass through
			// unchanged.
			if (p_age_min.equals("66")) {
				personInfo.p_age_min = "65以上";
			} else {
				personInfo.p_age_min = p_age_min;
			}
		}
		if (jsonObject.has("p_age_max")) {
			String p_age_max = jsonObject.getString("p_age_max").trim();
			if (p_age_max.equals("66")) {
				personInfo.p_age_max = "65以上";
			} else {
				personInfo.p_age_max = p_age_max;
			}
		}
		if (jsonObject.has("p_height_min")) {
			String p_height_min = jsonObject.getString("p_height_min").trim();
			if (p_height_min.equals("144")) {
				personInfo.p_height_min = "145以下";
			} else if (p_height_min.equals("196")) {
				personInfo.p_height_min = "195以上";
			} else {
				personInfo.p_height_min = p_height_min;
			}
		}
		if (jsonObject.has("p_height_max")) {
			String p_height_max = jsonObject.getString("p_height_max").trim();
			if (p_height_max.equals("144")) {
				personInfo.p_height_max = "145以下";
			} else if (p_height_max.equals("196")) {
				personInfo.p_height_max = "195以上";
			} else {
				personInfo.p_height_max = p_height_max;
			}
		}
		String p_country = null;
		if (jsonObject.has("p_country")) {
			p_country = jsonObject.getString("p_country").trim();
			personInfo.p_country_code = p_country;
			// The code -1 is handled before the lookup and becomes the fixed "任意" label; the raw
			// -1 is still kept in p_country_code.
			if (p_country.equals("-1")) {
				personInfo.p_country = "任意";
			} else {
				personInfo.p_country = jsonToArray.getCountryByCode2(p_country);
			}
		}
		String p_province = null;
		if (jsonObject.has("p_province")) {
			p_province = jsonObject.getString("p_province").trim();
			personInfo.p_province_code = p_province;
			// When a non-empty partner country was sent, a -1 in either the country or the
			// province gives the fixed label. When no country was sent, or it was empty, the
			// province code is always looked up, even if it is -1.
			if (p_country != null && !p_country.equals("")) {
				if (!p_country.equals("-1") && !p_province.equals("-1")) {
					personInfo.p_province = jsonToArray
							.getProvinceByCode2(p_province);
				} else {
					personInfo.p_province = "任意";
				}
			} else {
				personInfo.p_province = jsonToArray
						.getProvinceByCode2(p_province);
			}
		}
		if (jsonObject.has("p_city")) {
			String p_city = jsonObject.getString("p_city").trim();
			personInfo.p_city_code = p_city;
			if (p_country != null && !p_country.equals("")) {
				// Comparing from the literal side keeps this safe when p_province is null because
				// the key was absent. Example: p_country "10", p_province "-1", p_city "5" gives
				// the fixed label rather than a city lookup.
				if (!p_country.equals("-1") && !"-1".equals(p_province)
						&& !p_city.equals("-1")) {
					personInfo.p_city = jsonToArray.getCityByCode2(p_city);
				} else {
					personInfo.p_city = "任意";
				}
			} else {
				personInfo.p_city = jsonToArray.getCityByCode2(p_city);
			}
		}
		if (jsonObject.has("p_marrige")) {
			String p_marrige = jsonObject.getString("p_marrige").trim();
			personInfo.p_marrige_code = p_marrige;
			// Partner preferences use the Friend variants of the lookups, while the user's own u_
			// fields use the plain variants.
			personInfo.p_marrige = jsonToArray
					.getMarrigeStatusByCodeFriend(p_marrige);
		}
		if (jsonObject.has("p_degree")) {
			String p_degree = jsonObject.getString("p_degree").trim();
			personInfo.p_degree_code = p_degree;
			personInfo.p_degree = jsonToArray
					.getDegreeStatusByCodeFriend(p_degree);
		}
		if (jsonObject.has("p_income")) {
			String p_income = jsonObject.getString("p_income").trim();
			personInfo.p_income_code = p_income;
			personInfo.p_income = jsonToArray
					.getIncoeStatusByCodeFriend(p_income);
		}
		if (jsonObject.has("p_housing")) {
			String p_housing = jsonObject.getString("p_housing").trim();
			personInfo.p_housing_code = p_housing;
			personInfo.p_housing = jsonToArray
					.getHousingStatusByCodeFriend(p_housing);
		}
		if (jsonObject.has("p_haveChildren")) {
			String p_haveChildren = jsonObject.getString("p_haveChildren")
					.trim();
			personInfo.p_haveChildren_code = p_haveChildren;
			personInfo.p_haveChildren = jsonToArray
					.getChildrenStatusByCodeFriend(p_haveChildren);
		}
		if (jsonObject.has("p_condition")) {
			personInfo.p_condition = jsonObject.getString("p_condition");
		}
		if (jsonObject.has("picUrlMM")) {
			personInfo.picUrlMM = jsonObject.getString("picUrlMM");
		}
		if (jsonObject.has("picUrlMS")) {
			personInfo.picUrlMS = jsonObject.getString("picUrlMS");
		}
		if (jsonObject.has("picUrlMB")) {
			personInfo.picUrlMB = jsonObject.getString("picUrlMB");
		}
		if (jsonObject.has("conceptMyClose")) {
			personInfo.conceptMyClose = jsonObject.getString("conceptMyClose");
		}
		if(jsonObject.has("num")){
			personInfo.num=jsonObject.getString("num");
		}
		long time2=System.currentTimeMillis();
		long time=time2-time1;
		// Timing log only; logged at error level although nothing failed.
		Log.e("devtester", "parse time:"+time);
		return personInfo;
	}

	/**
	 * Profile parse used for lists, detail views and star entries. It stores only display text,
	 * not raw codes, and skips city fields. It leaves u_email and the partner age and height
	 * bounds untrimmed, and adds the message-box, gift and credit fields.
	 */
	public PersonInfo parsePersonInfo(JSONObject jsonObject, int showNum)
			throws JSONException, IOException {
		long time1=System.currentTimeMillis();
		PersonInfo personInfo = new PersonInfo();
		personInfo.showNum = showNum;

		if (jsonObject.has("member_id")) {
			personInfo.member_id = jsonObject.getString("member_id");
		}
		if (jsonObject.has("u_sex")) {
			personInfo.u_sex = jsonObject.getString("u_sex").trim();
		}
		if (jsonObject.has("pic_id")) {
			personInfo.pic_id = jsonObject.getString("pic_id");
		}

		if (jsonObject.has("photos")) {
			JSONArray jsonArray = jsonObject.getJSONArray("photos");
			personInfo.photos = parsePhotos(jsonArray);
		}
		if (jsonObject.has("u_name")) {
			personInfo.u_name = jsonObject.getString("u_name");
		}
		if (jsonObject.has("u_birthday")) {
			personInfo.u_birthday = jsonObject.getString("u_birthday").trim();
			// As in parsePersonInfo2, an explicit u_age key overrides the computed age.
			personInfo.u_age = getAgeByBirthday(personInfo.u_birthday) + "";
		}
		if (jsonObject.has("u_age")) {
			personInfo.u_age = jsonObject.getString("u_age").trim();
		}
		// 国籍省份城市
		String u_country = null;
		if (jsonObject.has("u_country")) {
			u_country = jsonObject.getString("u_country").trim();
			personInfo.u_country = jsonToArray.getCountryByCode2(u_country);
		}
		if (jsonObject.has("u_province")) {
			String u_province = jsonObject.getString("u_province").trim();
			// Both branches perform the same province lookup.
			if (u_country != null && !u_country.equals("")) {
				personInfo.u_province = jsonToArray
						.getProvinceByCode2(u_province);
			} else {
				personInfo.u_province = jsonToArray
						.getProvinceByCode2(u_province);
			}
		}
		if (jsonObject.has("u_height")) {
			String u_height = jsonObject.getString("u_height");
			if (u_height.equals("144")) {
				personInfo.u_height = "145以下";
			} else if (u_height.equals("196")) {
				personInfo.u_height = "195以上";
			} else {
				personInfo.u_height = u_height;
			}
		}
		if (jsonObject.has("u_marrige")) {
			String u_marrige = jsonObject.getString("u_marrige").trim();
			personInfo.u_marrige = jsonToArray.getMarrigeStatusByCode(u_marrige);
		}
		if (jsonObject.has("u_degree")) {
			String u_degree = jsonObject.getString("u_degree").trim();
			personInfo.u_degree = jsonToArray.getDegreeStatusByCode(u_degree);
		}
		if (jsonObject.has("u_income")) {
			String u_income = jsonObject.getString("u_income").trim();
			personInfo.u_income = jsonToArray.getIncoeStatusByCode(u_income);
		}
		if (jsonObject.has("u_housing")) {
			String u_housing = jsonObject.getString("u_housing").trim();
			personInfo.u_housing = jsonToArray.getHousingStatusByCode(u_housing);
		}
		if (jsonObject.has("u_haveChildren")) {
			String u_haveChildren = jsonObject.getString("u_haveChildren")
					.trim();
			personInfo.u_haveChildren = jsonToArray
					.getChildrenStatusByCode(u_haveChildren);
		}
		if (jsonObject.has("u_email")) {
			personInfo.u_email = jsonObject.getString("u_email");
		}
		if (jsonObject.has("p_age_min")) {
			String p_age_min = jsonObject.getString("p_age_min");
			// The value is not trimmed here, so " 66" would not match and would be stored as sent.
			if (p_age_min.equals("66")) {
				personInfo.p_age_min = "65以上";
			} else {
				personInfo.p_age_min = p_age_min;
			}
		}
		if (jsonObject.has("p_age_max")) {
			String p_age_max = jsonObject.getString("p_age_max");
			if (p_age_max.equals("66")) {
				personInfo.p_age_max = "65以上";
			} else {
				personInfo.p_age_max = p_age_max;
			}
		}
		if (jsonObject.has("p_height_min")) {
			String p_height_min = jsonObject.getString("p_height_min");
			if (p_height_min.equals("144")) {
				personInfo.p_height_min = "145以下";
			} else if (p_height_min.equals("196")) {
				personInfo.p_height_min = "195以上";
			} else {
				personInfo.p_height_min = p_height_min;
			}
		}
		if (jsonObject.has("p_height_max")) {
			String p_height_max = jsonObject.getString("p_height_max");
			if (p_height_max.equals("144")) {
				personInfo.p_height_max = "145以下";
			} else if (p_height_max.equals("196")) {
				personInfo.p_height_max = "195以上";
			} else {
				personInfo.p_height_max = p_height_max;
			}
		}
		String p_country = null;
		if (jsonObject.has("p_country")) {
			p_country = jsonObject.getString("p_country").trim();
			if (p_country.equals("-1")) {
				personInfo.p_country = "任意";
			} else {
				personInfo.p_country = jsonToArray.getCountryByCode2(p_country);
			}
		}
		if (jsonObject.has("p_province")) {
			String p_province = jsonObject.getString("p_province").trim();
			// Same rule as parsePersonInfo2: -1 in country or province gives the fixed label only
			// when a non-empty country code is present.
			if (p_country != null && !p_country.equals("")) {
				if (!p_country.equals("-1") && !p_province.equals("-1")) {
					personInfo.p_province = jsonToArray
							.getProvinceByCode2(p_province);
				} else {
					personInfo.p_province = "任意";
				}
			} else {
				personInfo.p_province = jsonToArray
						.getProvinceByCode2(p_province);
			}
		}
		if (jsonObject.has("p_marrige")) {
			String p_marrige = jsonObject.getString("p_marrige").trim();
			personInfo.p_marrige = jsonToArray
					.getMarrigeStatusByCodeFriend(p_marrige);
		}
		if (jsonObject.has("p_degree")) {
			String p_degree = jsonObject.getString("p_degree").trim();
			personInfo.p_degree = jsonToArray
					.getDegreeStatusByCodeFriend(p_degree);
		}
		if (jsonObject.has("p_income")) {
			String p_income = jsonObject.getString("p_income").trim();
			personInfo.p_income = jsonToArray
					.getIncoeStatusByCodeFriend(p_income);
		}
		if (jsonObject.has("p_housing")) {
			String p_housing = jsonObject.getString("p_housing").trim();
			personInfo.p_housing = jsonToArray
					.getHousingStatusByCodeFriend(p_housing);
		}
		if (jsonObject.has("p_haveChildren")) {
			String p_haveChildren = jsonObject.getString("p_haveChildren")
					.trim();
			personInfo.p_haveChildren = jsonToArray
					.getChildrenStatusByCodeFriend(p_haveChildren);
		}
		if (jsonObject.has("p_condition")) {
			personInfo.p_condition = jsonObject.getString("p_condition");
		}
		if (jsonObject.has("picUrlMM")) {
			personInfo.picUrlMM = jsonObject.getString("picUrlMM");
		}
		if (jsonObject.has("picUrlMS")) {
			personInfo.picUrlMS = jsonObject.getString("picUrlMS");
		}
		if (jsonObject.has("picUrlMB")) {
			personInfo.picUrlMB = jsonObject.getString("picUrlMB");
		}
		if (jsonObject.has("conceptMyClose")) {
			personInfo.conceptMyClose = jsonObject.getString("conceptMyClose");
		}
		if(jsonObject.has("num")){
			personInfo.num=jsonObject.getString("num");
		}
		
		if(jsonObject.has("inMyMsgBox")){
			personInfo.inMyMsgBox=jsonObject.getString("inMyMsgBox");
		}
		if(jsonObject.has("giftNum")){
			// giftNum is read as text and converted with Integer.parseInt, so a non-numeric or
			// empty value throws NumberFormatException, which is unchecked and not declared by
			// this method.
			personInfo.giftNum=Integer.parseInt(jsonObject.getString("giftNum"));
		}
		if(jsonObject.has("credit_status")){
			personInfo.credit_status=jsonObject.getString("credit_status");
		}
		
		long time2=System.currentTimeMillis();
		long time=time2-time1;
		Log.e("devtester", "parse time:"+time);
		return personInfo;
	}

	/**
	 * Paged list of matched members. freeBox and chairNum default to "0" when absent, so callers
	 * always get a numeric string for them.
	 */
	public InfoBox parseInfoBox(String json) throws JSONException, IOException {
		InfoBox infoBox = new InfoBox();
		JSONObject object = new JSONObject(json);
		if (object.has("result")) {
			infoBox.result = object.getString("result");
		}
		if (object.has("key")) {
			infoBox.key = object.getString("key");
		}
		if (object.has("firstPage")) {
			infoBox.firstPage = object.getString("firstPage");
		}
		if (object.has("prePage")) {
			infoBox.prePage = object.getString("prePage");
		}
		if (object.has("nextPage")) {
			infoBox.nextPage = object.getString("nextPage");
		}
		if (object.has("lastedPage")) {
			infoBox.lastedPage = object.getString("lastedPage");
		}
		if (object.has("freeBox")) {
			infoBox.freeBox = object.getString("freeBox");
		} else {
			infoBox.freeBox = "0";
		}
		if (object.has("chairNum")) {
			infoBox.chairNum = object.getString("chairNum");
		} else {
			infoBox.chairNum = "0";
		}
		if (object.has("successMemberInfo")) {
			JSONArray jsonArray = object.getJSONArray("successMemberInfo");
			// The member list is parsed with parsePersonInfos, so each member's showNum is its
			// 1-based position in the list.
			infoBox.memberInfo = parsePersonInfos(jsonArray);
		}
		if(object.has("maxCount")){
			infoBox.maxCount=object.getString("maxCount");
		}
		return infoBox;
	}

	/**
	 * Short form of the user info: only the status fields, the three photo URLs and the id.
	 */
	public UserInfoFull parseUserInfoLittle(String json) throws JSONException {
		JSONObject object = new JSONObject(json);
		UserInfoFull userInfo = new UserInfoFull();
		if (object.has("result")) {
			userInfo.result = object.getString("result");
		}
		if (object.has("key")) {
			userInfo.key = object.getString("key");
		}
		if (object.has("photos")) {
			// photos must be an object here; an array or a string makes getJSONObject throw.
			JSONObject photosObj = object.getJSONObject("photos");
			if(photosObj.has("MSurl")){
				userInfo.MSurl=photosObj.getString("MSurl");
				Log.i("MSURL", userInfo.MSurl);
			}
			if(photosObj.has("MMurl")){
				userInfo.MMurl=photosObj.getString("MMurl");
			}
			if(photosObj.has("MBurl")){
				userInfo.MBurl=photosObj.getString("MBurl");
			}
		}
		if(object.has("id")){
			userInfo.id=object.getString("id");
		}
		return userInfo;
	}

	public UserInfoFull parseUserInfoFull(String json) throws JSONException,
			IOException {
		JSONObject object = new JSONObject(json);
		UserInfoFull userInfo = new UserInfoFull();
		// The profile fields are read from the same top-level object as result and msg, with
		// showNum 0, so a response with no profile keys still yields a PersonInfo2 with default
		// fields.
		PersonInfo2 personInfo = parsePersonInfo2(object, 0);
		userInfo.personInfo = personInfo;
		if (object.has("result")) {
			userInfo.result = object.getString("result");
		}
		if (object.has("msg")) {
			userInfo.msg = object.getString("msg");
		}
		if (object.has("key")) {
			userInfo.key = object.getString("key");
		}
		if (object.has("u_birthday_y")) {
			userInfo.u_birthday_y = object.getString("u_birthday_y");
		}
		if (object.has("u_birthday_m")) {
			userInfo.u_birthday_m = object.getString("u_birthday_m");
		}
		if (object.has("u_birthday_d")) {
			userInfo.u_birthday_d = object.getString("u_birthday_d");
		}
		if (object.has("firstPage")) {
			userInfo.firstPage = object.getString("firstPage");
		}
		if (object.has("prePage")) {
			userInfo.prePage = object.getString("prePage");
		}
		if (object.has("nextPage")) {
			userInfo.nextPage = object.getString("nextPage");
		}
		if (object.has("lastedPage")) {
			userInfo.lastedPage = object.getString("lastedPage");
		}
		if (object.has("questionList")) {
			JSONArray array = object.getJSONArray("questionList");
			int length = array.length();
			for (int i = 0; i < length; i++) {
				JSONObject que_obj = array.getJSONObject(i);
				// Each question is parsed by parseQuestionInfo, which logs it as it goes.
				userInfo.questionList.add(parseQuestionInfo(que_obj));
			}
		}
		if (object.has("star")) {
			JSONArray array = object.getJSONArray("star");
			int len = array.length();
			for (int i = 0; i < len; i++) {
				JSONObject star_object = array.getJSONObject(i);
				// Star entries all get showNum 0 instead of a list position.
				PersonInfo starInfo = parsePersonInfo(star_object, 0);
				userInfo.star.add(starInfo);
			}
		}
		if (object.has("photo")) {
			JSONArray array = object.getJSONArray("photo");
			int len = array.length();
			for (int i = 0; i < len; i++) {
				JSONObject photo_object = array.getJSONObject(i);
				PhotoInfo photo = parsePhotoInfo(photo_object);
				userInfo.photoInfo.add(photo);
			}
		}
		Log.d("userinfo", userInfo.result);
		return userInfo;
	}

	/**
	 * Converts each array element with parsePhotoInfo and keeps the array's order; an empty array
	 * gives an empty list.
	 */
	public ArrayList<PhotoInfo> parsePhotos(JSONArray jsonArray)
			throws JSONException {
		ArrayList<PhotoInfo> photoInfoList = new ArrayList<PhotoInfo>();
		int length = jsonArray.length();
		for (int i = 0; i < length; i++) {
			PhotoInfo photoInfo = parsePhotoInfo(jsonArray.getJSONObject(i));
			photoInfoList.add(photoInfo);
		}
		return photoInfoList;
	}
	//重要：解析用户图片信息
	public PhotoInfo parsePhotoInfo(JSONObject obj) throws JSONException {
		PhotoInfo photoInfo = new PhotoInfo();
		if (obj.has("id")) {
			photoInfo.id = obj.getString("id");
		}
		if (obj.has("checked")) {
			photoInfo.checked = obj.getString("checked");
		}
		if (obj.has("picUrlMS")) {
			photoInfo.picUrlMS = obj.getString("picUrlMS");
		}
		if (obj.has("picUrlMM")) {
			photoInfo.picUrlMM = obj.getString("picUrlMM");
		}
		if (obj.has("picUrlMB")) {
			photoInfo.picUrlMB = obj.getString("picUrlMB");
		}
		if (obj.has("isMainPhoto")) {
			photoInfo.isMainPhoto = obj.getString("isMainPhoto");
		}
		if (obj.has("ms")) {
			photoInfo.picUrlMS = obj.getString("ms");
		}
		if(obj.has("mm")){
			photoInfo.picUrlMM = obj.getString("mm");
		}
		if (obj.has("mb")) {
			photoInfo.picUrlMB = obj.getString("mb");
		}
		return photoInfo;
	}

	/**
	 * Flat copy of ticket counts and message; the counts stay as text.
	 */
	public TicketInfo parseTicketInfo(String json) throws JSONException {
		JSONObject object = new JSONObject(json);
		TicketInfo ticketInfo = new TicketInfo();
		if (object.has("result")) {
			ticketInfo.result = object.getString("result");
		}
		if (object.has("getTicketNum")) {
			ticketInfo.getTicketNum = object.getString("getTicketNum");
		}
		if (object.has("nowTicketNum")) {
			ticketInfo.nowTicketNum = object.getString("nowTicketNum");
		}
		if (object.has("msg")) {
			ticketInfo.msg = object.getString("msg");
		}
		return ticketInfo;
	}

	/**
	 * Same paging and freeBox/chairNum defaulting as parseInfoBox; the member list comes from
	 * rankMemberInfo.
	 */
	public RankInfo parseRankInfo(String json) throws JSONException,
			IOException {
		RankInfo rankInfo = new RankInfo();
		JSONObject object = new JSONObject(json);
		if (object.has("result")) {
			rankInfo.result = object.getString("result");
		}
		if (object.has("key")) {
			rankInfo.key = object.getString("key");
		}
		if (object.has("firstPage")) {
			rankInfo.firstPage = object.getString("firstPage");
		}
		if (object.has("prePage")) {
			rankInfo.prePage = object.getString("prePage");
		}
		if (object.has("nextPage")) {
			rankInfo.nextPage = object.getString("nextPage");
		}
		if (object.has("lastedPage")) {
			rankInfo.lastedPage = object.getString("lastedPage");
		}
		if (object.has("freeBox")) {
			rankInfo.freeBox = object.getString("freeBox");
		} else {
			rankInfo.freeBox = "0";
		}
		if (object.has("chairNum")) {
			rankInfo.chairNum = object.getString("chairNum");
		} else {
			rankInfo.chairNum = "0";
		}
		if (object.has("rankMemberInfo")) {
			JSONArray jsonArray = object.getJSONArray("rankMemberInfo");
			rankInfo.rankMemberInfo = parsePersonInfos(jsonArray);
		}
		return rankInfo;
	}

	/**
	 * Paged tool list; the tools array is parsed by parseTools.
	 */
	public ToolInfo parseToolInfo(String json) throws JSONException {
		ToolInfo toolInfo = new ToolInfo();
		JSONObject object = new JSONObject(json);
		if (object.has("result")) {
			toolInfo.result = object.getString("result");
		}
		if (object.has("key")) {
			toolInfo.key = object.getString("key");
		}
		if (object.has("firstPage")) {
			toolInfo.firstPage = object.getString("firstPage");
		}
		if (object.has("prePage")) {
			toolInfo.prePage = object.getString("prePage");
		}
		if (object.has("nextPage")) {
			toolInfo.nextPage = object.getString("nextPage");
		}
		if (object.has("lastedPage")) {
			toolInfo.lastedPage = object.getString("lastedPage");
		}
		if (object.has("tools")) {
			JSONArray jsonArray = object.getJSONArray("tools");
			toolInfo.tools = parseTools(jsonArray);
		}
		return toolInfo;
	}

	/**
	 * One Tool per element, in array order.
	 */
	public ArrayList<Tool> parseTools(JSONArray jsonArray) throws JSONException {
		ArrayList<Tool> toolList = new ArrayList<Tool>();
		int length = jsonArray.length();
		for (int i = 0; i < length; i++) {
			toolList.add(parseTool(jsonArray.getJSONObject(i)));
		}
		return toolList;
	}

	/**
	 * Flat copy of a tool's fields; prices in both currencies stay as strings.
	 */
	public Tool parseTool(JSONObject jsonObject) throws JSONException {
		Tool tool = new Tool();
		if (jsonObject.has("id")) {
			tool.id = jsonObject.getString("id");
		}
		if (jsonObject.has("tool_id")) {
			tool.tool_id = jsonObject.getString("tool_id");
		}
		if (jsonObject.has("tool_funtion_type")) {
			tool.tool_funtion_type = jsonObject.getString("tool_funtion_type");
		}
		if (jsonObject.has("tool_img")) {
			tool.tool_img = jsonObject.getString("tool_img");
		}
		if (jsonObject.has("tool_title")) {
			tool.tool_title = jsonObject.getString("tool_title");
		}
		if (jsonObject.has("tool_desc")) {
			tool.tool_desc = jsonObject.getString("tool_desc");
		}
		if (jsonObject.has("money_type")) {
			tool.money_type = jsonObject.getString("money_type");
		}
		if (jsonObject.has("tool_gold")) {
			tool.tool_gold = jsonObject.getString("tool_gold");
		}
		if (jsonObject.has("tool_demon")) {
			tool.tool_demon = jsonObject.getString("tool_demon");
		}

		if (jsonObject.has("time")) {
			tool.time = jsonObject.getString("time");
		}
		if (jsonObject.has("number")) {
			tool.number = jsonObject.getString("number");
		}
		return tool;
	}

	/**
	 * Here msg must be an array of messages; any other type makes getJSONArray throw.
	 * parseMessageInfo instead ignores a non-array msg.
	 */
	public PaperInfo parsePaperInfo(String json) throws JSONException {
		PaperInfo paperInfo = new PaperInfo();
		JSONObject object = new JSONObject(json);
		if (object.has("result")) {
			paperInfo.result = object.getString("result");
		}
		if (object.has("key")) {
			paperInfo.key = object.getString("key");
		}
		if (object.has("firstPage")) {
			paperInfo.firstPage = object.getString("firstPage");
		}
		if (object.has("prePage")) {
			paperInfo.prePage = object.getString("prePage");
		}
		if (object.has("nextPage")) {
			paperInfo.nextPage = object.getString("nextPage");
		}
		if (object.has("lastedPage")) {
			paperInfo.lastedPage = object.getString("lastedPage");
		}
		if (object.has("msg")) {
			JSONArray jsonArray = object.getJSONArray("msg");
			paperInfo.msg = parsePapers(jsonArray);
		}
		return paperInfo;
	}

	public ArrayList<Paper> parsePapers(JSONArray jsonArray)
			throws JSONException {
		ArrayList<Paper> paperList = new ArrayList<Paper>();
		int length = jsonArray.length();
		for (int i = 0; i < length; i++) {
			paperList.add(parsePaper(jsonArray.getJSONObject(i)));
		}
		return paperList;
	}

	/**
	 * Flat copy of one message entry; isNew and system are kept as the server's text flags.
	 */
	public Paper parsePaper(JSONObject jsonObject) throws JSONException {
		Paper paper = new Paper();
		if (jsonObject.has("driving")) {
			paper.driving = jsonObject.getString("driving");
		}
		if (jsonObject.has("message")) {
			paper.message = jsonObject.getString("message");
		}
		if (jsonObject.has("time")) {
			paper.time = jsonObject.getString("time");
		}
		if (jsonObject.has("u_name")) {
			paper.u_name = jsonObject.getString("u_name");
		}
		if (jsonObject.has("u_sex")) {
			paper.u_sex = jsonObject.getString("u_sex");
		}
		if (jsonObject.has("member_id")) {
			paper.member_id = jsonObject.getString("member_id");
		}
		if (jsonObject.has("pic_id")) {
			paper.pic_id = jsonObject.getString("pic_id");
		}
		if (jsonObject.has("picUrlMS")) {
			paper.picUrlMS = jsonObject.getString("picUrlMS");
		}
		if (jsonObject.has("picUrlMM")) {
			paper.picUrlMM = jsonObject.getString("picUrlMM");
		}
		if (jsonObject.has("picUrlMB")) {
			paper.picUrlMB = jsonObject.getString("picUrlMB");
		}
		if (jsonObject.has("isNew")) {
			paper.isNew = jsonObject.getString("isNew");
		}
		if (jsonObject.has("phoneTime")) {
			paper.phoneTime = jsonObject.getString("phoneTime");
		}
		if (jsonObject.has("system")) {
			paper.system = jsonObject.getString("system");
		}
		return paper;
	}

	/**
	 * Conversation header for both participants plus the message list. The keys are read exactly
	 * as spelled, including ohter_picUrlMS.
	 */
	public MessageInfo parseMessageInfo(String json) throws JSONException {
		MessageInfo m = new MessageInfo();
		JSONObject object = new JSONObject(json);
		if (object.has("result")) {
			m.result = object.getString("result");
		}
		if (object.has("key")) {
			m.key = object.getString("key");
		}
		if (object.has("u_name")) {
			m.u_name = object.getString("u_name");
		}
		if (object.has("u_sex")) {
			m.u_sex = object.getString("u_sex");
		}
		if (object.has("member_id")) {
			m.member_id = object.getString("member_id");
		}
		if (object.has("pic_id")) {
			m.pic_id = object.getString("pic_id");
		}
		if (object.has("picUrlMS")) {
			m.picUrlMS = object.getString("picUrlMS");
		}
		if (object.has("picUrlMM")) {
			m.picUrlMM = object.getString("picUrlMM");
		}
		if (object.has("picUrlMB")) {
			m.picUrlMB = object.getString("picUrlMB");
		}
		if (object.has("other_name")) {
			m.other_name = object.getString("other_name");
		}
		if (object.has("other_sex")) {
			m.other_sex = object.getString("other_sex");
		}
		if (object.has("other_id")) {
			m.other_id = object.getString("other_id");
		}
		if (object.has("other_pic_id")) {
			m.other_pic_id = object.getString("other_pic_id");
		}
		if (object.has("ohter_picUrlMS")) {
			m.ohter_picUrlMS = object.getString("ohter_picUrlMS");
		}
		if (object.has("other_picUrlMM")) {
			m.other_picUrlMM = object.getString("other_picUrlMM");
		}
		if (object.has("other_picUrlMB")) {
			m.other_picUrlMB = object.getString("other_picUrlMB");
		}
		if (object.has("msg")) {
			Object obj = object.get("msg");
			// msg may also come as plain text here; only an array is parsed into messages, and any
			// other type leaves m.msg at its default.
			if (obj instanceof JSONArray) {
				JSONArray jsonArray = object.getJSONArray("msg");
				m.msg = parsePapers(jsonArray);
			}
		}

		return m;
	}

	/**
	 * Flat copy of the password-recovery response: status, security question and message.
	 */
	public FindPasswordInfo parsePasswordInfo(String json) throws JSONException {
		FindPasswordInfo p = new FindPasswordInfo();
		JSONObject jsonObj = new JSONObject(json);
		if (jsonObj.has("result")) {
			p.result = jsonObj.getString("result");
		}
		if (jsonObj.has("question")) {
			p.question = jsonObj.getString("question");
		}
		if (jsonObj.has("msg")) {
			p.msg = jsonObj.getString("msg");
		}
		return p;
	}

	/**
	 * The whole response is parsed as one person with showNum 1, so the profile keys sit beside
	 * result and msg.
	 */
	public PersonDetailInfo parsePersonDetailInfo(String json)
			throws JSONException, IOException {
		PersonDetailInfo personDetailInfo = new PersonDetailInfo();
		JSONObject object = new JSONObject(json);
		if (object.has("result")) {
			personDetailInfo.result = object.getString("result");
		}
		if (object.has("msg")) {
			personDetailInfo.msg = object.getString("msg");
		}
		personDetailInfo.personInfo = parsePersonInfo(object, 1);
		return personDetailInfo;
	}

	/**
	 * Flat copy of the purchase outcome and the balances in both currencies after it.
	 */
	public BuyToolInfo parseBuyToolInfo(String json) throws JSONException {
		BuyToolInfo b = new BuyToolInfo();
		JSONObject object = new JSONObject(json);
		if (object.has("result")) {
			b.result = object.getString("result");
		}
		if (object.has("msg")) {
			b.msg = object.getString("msg");
		}
		if (object.has("key")) {
			b.key = object.getString("key");
		}
		if (object.has("current_gold_num")) {
			b.current_gold_num = object.getString("current_gold_num");
		}
		if (object.has("current_demon_num")) {
			b.current_demon_num = object.getString("current_demon_num");
		}
		return b;
	}

	/**
	 * Most values stay as text, but MoShua is converted with Integer.parseInt and throws
	 * NumberFormatException if it is not numeric. The province is looked up without trimming.
	 */
	public MyRankInfo parseMyRankInfo(String json) throws JSONException,
			IOException {
		MyRankInfo myRankInfo = new MyRankInfo();
		JSONObject object = new JSONObject(json);
		if (object.has("result")) {
			myRankInfo.result = object.getString("result");
		}
		if (object.has("msg")) {
			myRankInfo.msg = object.getString("msg");
		}
		if (object.has("key")) {
			myRankInfo.key = object.getString("key");
		}
		if (object.has("loveRank")) {
			myRankInfo.loveRank = object.getString("loveRank");
		}
		if (object.has("successLoveRate")) {
			myRankInfo.successLoveRate = object.getString("successLoveRate");
		}
		if (object.has("successLoveRateRank")) {
			myRankInfo.successLoveRateRank = object.getString("successLoveRateRank");
		}
		if (object.has("successLoveRateLocalRank")) {
			myRankInfo.successLoveRateLocalRank = object
					.getString("successLoveRateLocalRank");
		}
		if(object.has("MoShua")){
			myRankInfo.moshua_num=Integer.parseInt(object.getString("MoShua"));
		}
		if(object.has("u_province")){
			String province = object.getString("u_province");
			myRankInfo.u_province = jsonToArray.getProvinceByCode2(province);
		}
		return myRankInfo;
	}

	/**
	 * delMemberArray is parsed only when it is an array; any other type leaves the field at its
	 * default.
	 */
	public DelPaperInfo parseDelPaperInfo(String json) throws JSONException,
			IOException {
		DelPaperInfo delPaperInfo = new DelPaperInfo();
		JSONObject object = new JSONObject(json);
		if (object.has("result")) {
			delPaperInfo.result = object.getString("result");
		}
		if (object.has("msg")) {
			delPaperInfo.msg = object.getString("msg");
		}
		if (object.has("key")) {
			delPaperInfo.key = object.getString("key");
		}
		if (object.has("delMemberArray")) {
			Object obj = object.get("delMemberArray");
			if (obj instanceof JSONArray) {
				JSONArray array = object.getJSONArray("delMemberArray");
				delPaperInfo.delMemberArray = parsePersonInfos(array);
			}
		}
		return delPaperInfo;
	}

	/**
	 * Age in whole years from a yyyy-MM-dd birthday, using the Date getters: getYear is years
	 * since 1900, getMonth is 0-based (so 1 is February), getDate is the day of month. A birthday
	 * that fails to parse prints a stack trace and returns 0.
	 */
	public int getAgeByBirthday(String birthday) {
		int age = 0;
		try {
			Calendar cal = Calendar.getInstance();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

			// Formatting and re-parsing today's date drops the time of day, so today compares by
			// date alone in the default time zone.
			String mDateTime = formatter.format(cal.getTime());
			Date today = formatter.parse(mDateTime);

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date birday = sdf.parse(birthday);
			// Starts from the plain year difference, e.g. born 1990-05-20, today 2024-03-10: 124 -
			// 90 = 34, reduced below to 33 because March comes before May.
			age = today.getYear() - birday.getYear();
			// Exactly the birthday today: the plain year difference is the age,
			// unless one of the leap-year / February cases applies
			if (today.getMonth() == birday.getMonth()
					&& today.getDate() == birday.getDate()) {
				// The empty branches let leap-year and February cases fall through to the checks
				// below. Because 1900 is divisible by 4, getYear() % 4 matches the calendar year's
				// remainder.
				if (birday.getYear() % 4 == 0 || today.getYear() == 0) {

				} else if (birday.getMonth() == 1) {

				} else if (today.getMonth() == 1) {

				} else {
					return age;
				}
			}
			// An earlier month means this year's birthday has not come yet, so one year is taken
			// off.
			if (today.getMonth() < birday.getMonth()) {
				age--;
			} else if (birday.getMonth() == 1 && birday.getDate() == 29
					&& today.getMonth() == 1) {
				if (today.getYear() % 4 == 0) {
					if (today.getDate() < birday.getDate()) {
						age--;
					}
				} else {
					if (today.getDate() < birday.getDate() - 1) {
						age--;
					}
				}

			} else if (today.getMonth() == 1 && today.getDate() == 29
					&& birday.getMonth() == 1) {
				if (birday.getYear() % 4 == 0) {
					if (today.getDate() < birday.getDate()) {
						age--;
					}
				} else {
					if (today.getDate() + 1 < birday.getDate()) {
						age--;
					}
				}
			} else if (today.getMonth() <= birday.getMonth()
					&& today.getDate() < birday.getDate()) {

				age--;
			}

		} catch (ParseException e) {

			e.printStackTrace();
		}
		return age;

	}

	/**
	 * Flat copy of the settings and update fields.
	 */
	public SettingInfo parseSettingInfo(String json) throws JSONException {
		SettingInfo settingInfo = new SettingInfo();
		JSONObject object = new JSONObject(json);
		if (object.has("result")) {
			settingInfo.result = object.getString("result");
		}
		if (object.has("msg")) {
			settingInfo.msg = object.getString("msg");
		}
		if (object.has("key")) {
			settingInfo.key = object.getString("key");
		}
		if (object.has("update")) {
			settingInfo.update = object.getString("update");
		}
		if (object.has("new_version")) {
			settingInfo.new_version = object.getString("new_version");
		}
		if (object.has("update_link")) {
			settingInfo.update_link = object.getString("update_link");
		}
		if (object.has("restrict")) {
			settingInfo.restrict = object.getString("restrict");
		}
		if(object.has("errCode")){
			settingInfo.errCode=object.getString("errCode");
		}
		return settingInfo;
	}

	/**
	 * The previous game arrives under userPreGameMsg. Android's getString returns the text of the
	 * value whether it was sent as a JSON string or as a nested object, and that text is parsed
	 * again by parseGameInfo.
	 */
	public LastGameInfo parseLastGameInfo(String json) throws JSONException,
			IOException {
		LastGameInfo lastGameInfo = new LastGameInfo();
		JSONObject object = new JSONObject(json);
		if (object.has("result")) {
			lastGameInfo.result = object.getString("result");
		}
		if (object.has("userPreGameMsg")) {
			String jsonstr = object.getString("userPreGameMsg");
			lastGameInfo.preGameInfo = parseGameInfo(jsonstr);
		}

		return lastGameInfo;
	}
	/**
	 * Advertisement list. Every element of an AdvMsg array becomes an AdvMsgInfo, even one with
	 * none of src, link or displayType; a non-array AdvMsg is ignored.
	 */
	public AdvInfo parseAdvInfo(String json) throws JSONException{
		AdvInfo advInfo=new AdvInfo();
		JSONObject object = new JSONObject(json);
		if (object.has("result")) {
			advInfo.result = object.getString("result");
		}
		if(object.has("AdvMsg")){
			Object myObj = object.get("AdvMsg");
			if (myObj instanceof JSONArray) {
				JSONArray array = object.getJSONArray("AdvMsg");
				int length = array.length();
				for (int i = 0; i < length; i++) {
					JSONObject adv_obj = array.getJSONObject(i);
					AdvMsgInfo advmsgInfo=new AdvMsgInfo();
					if(adv_obj.has("src"))
					{
						advmsgInfo.src=adv_obj.getString("src");
					}
					if (adv_obj.has("link")) {
						advmsgInfo.link=adv_obj.getString("link");
					}
					if (adv_obj.has("displayType")) {
						advmsgInfo.displayType=adv_obj.getString("displayType");
					}
					advInfo.advmsgs.add(advmsgInfo);
				}
			}
		}
		return advInfo;
	}
	/**
	 * Flat copy of the unread-message count and status fields; msgNum stays as text.
	 */
	public UnReadInfo parseUnReadInfo(String json) throws JSONException {
		UnReadInfo unReadInfo=new UnReadInfo();
		JSONObject object = new JSONObject(json);
		if(object.has("result")){
			unReadInfo.result=object.getString("result");
		}
		if(object.has("key")){
			unReadInfo.key=object.getString("key");
		}
		if(object.has("msgNum")){
			unReadInfo.msgNum=object.getString("msgNum");
		}
		if(object.has("msg")){
			unReadInfo.msg=object.getString("msg");
		}
		if(object.has("errCode")){
			unReadInfo.errCode=object.getString("errCode");
		}
		return unReadInfo;
	}
}
