/*
 * Builds form-style name/value parameter lists for each server action and posts them through one
 * BaseRequest to a single fixed endpoint, returning the raw response text. Every request method
 * follows the same order: clear the shared strParams list, add the common version pair through
 * addShareParams, add the "action" pair, then add the method's own fields and call postRequest.
 * Because every call clears and refills the same list, calls on one instance must not overlap.
 * Some methods fill their fields from SharedPreferences files, and the two photo uploads read a
 * whole file and send it as a hex string made by byte2hex; hex2byte turns such a string back into
 * bytes.
 */
package com.lanbelia.sincere.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.lanbelia.sincere.entity.PhotoInfo;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 服务器请求类
 */
public class GameRequest {

	/**
	 * Single endpoint that every request in this class posts to; no method passes any other
	 * address.
	 */
	private final String url = "http://api.example/android/interface.php";
	/**
	 * Parameter list shared by all request methods; each method clears it first, so it only ever
	 * holds the pairs of the request being built, in the order they were added.
	 */
	private List<NameValuePair> strParams = new ArrayList<NameValuePair>();
	private List<NameValuePair> fileParams = new ArrayList<NameValuePair>();
	/**
	 * Sends the built list; created once in the constructor and reused by every request on this
	 * instance.
	 */
	private BaseRequest baseRequest;

	public GameRequest() {
		baseRequest = new BaseRequest();
	}

	/**
	 * Appends the shared version pair. Every request method calls it right after clear(), so the
	 * version pair is always the first entry in the body.
	 */
	private void addShareParams() {
		strParams.add(new BasicNameValuePair("version", "2.0"));
	}

	/**
	 * 游戏信息请求 fcwr_loadPage
	 * 
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 */
	public String checkGameInfoRequest() throws HttpException, IOException {
		final String action = "fcwr_loadPage";
		// Clearing drops the pairs left by the previous request on this instance; without it,
		// fields from earlier calls would be sent again with this one.
		strParams.clear();
		addShareParams();
		strParams.add(new BasicNameValuePair("action", action));

		// The response string comes back unchanged; HttpException and IOException from postRequest
		// are not caught here and reach the caller.
		return baseRequest.postRequest(strParams, url);
	}

	/**
	 * 登入
	 * 
	 * @param email
	 * @param password
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 */
	public String loginRequest(String email, String password)
			throws HttpException, IOException {
		final String action = "platform_login";
		strParams.clear();
		addShareParams();
		strParams.add(new BasicNameValuePair("action", action));
		// Email and password follow the version and action pairs as given, with no checks for null
		// or empty values.
		strParams.add(new BasicNameValuePair("email", email));
		strParams.add(new BasicNameValuePair("password", password));
		return baseRequest.postRequest(strParams, url);
	}

	/**
	 * 游戏开始 fcwr_game
	 * 
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 */
	public String startGameRequest() throws HttpException, IOException {
		final String action = "fcwr_game";
		strParams.clear();
		addShareParams();
		strParams.add(new BasicNameValuePair("action", action));
		// Step "1" starts the fcwr_game sequence; the later game methods send the same action with
		// step 2 to 6 or 100, or an "operate" pair in place of a step.
		strParams.add(new BasicNameValuePair("step", "1"));

		return baseRequest.postRequest(strParams, url);
	}

	/**
	 * 游戏开始，问答环节判断牵手还是点亮 FCWR_game--step2
	 * 
	 * @param loveId
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 */
	public String gameCheckLoveRequest(String loveId) throws HttpException,
			IOException {
		final String action = "fcwr_game";
		strParams.clear();
		addShareParams();
		strParams.add(new BasicNameValuePair("action", action));
		strParams.add(new BasicNameValuePair("step", "2"));
		// The caller's loveId is sent under the key loverUid.
		strParams.add(new BasicNameValuePair("loverUid", loveId));
		return baseRequest.postRequest(strParams, url);
	}

	/**
	 * 游戏开始 灭灯 FCWR_game--step3
	 * 
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 */
	public String gameOffLightRequest() throws HttpException, IOException {
		final String action = "fcwr_game";
		strParams.clear();
		addShareParams();
		strParams.add(new BasicNameValuePair("action", action));
		// Step 3 carries no fields beyond the action and step.
		strParams.add(new BasicNameValuePair("step", "3"));
		return baseRequest.postRequest(strParams, url);
	}

	/**
	 * 游戏问答问题 FCWR_game--step4
	 * 
	 * @param keepLight
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 */
	public String gameQuestionRequest(String keepLight) throws HttpException,
			IOException {
		final String action = "fcwr_game";
		strParams.clear();
		addShareParams();
		strParams.add(new BasicNameValuePair("action", action));
		strParams.add(new BasicNameValuePair("step", "4"));
		// keepLight is passed through as a string exactly as the caller gives it.
		strParams.add(new BasicNameValuePair("keepLight", keepLight));
		return baseRequest.postRequest(strParams, url);
	}

	/**
	 * 女生，手，唯一选项，游戏动画 FCWR_game--step5
	 * 
	 * @param res
	 * @param user
	 * @param loverUid
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 */
	public String gameHandsOnlyOneRequest(String res, String user,
			String loverUid) throws HttpException, IOException {
		final String action = "fcwr_game";
		strParams.clear();
		addShareParams();
		strParams.add(new BasicNameValuePair("action", action));
		// Steps 5 and 6 send the same three fields (result, user, loverUid); only the step value
		// differs between this method and gameMenChooseRequest.
		strParams.add(new BasicNameValuePair("step", "5"));
		strParams.add(new BasicNameValuePair("result", res));
		strParams.add(new BasicNameValuePair("user", user));
		strParams.add(new BasicNameValuePair("loverUid", loverUid));
		return baseRequest.postRequest(strParams, url);
	}

	/**
	 * 男生，选择动画 FCWR_game--step6
	 * 
	 * @param res
	 * @param user
	 * @param loverUid
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 */
	public String gameMenChooseRequest(String res, String user, String loverUid)
			throws HttpException, IOException {
		final String action = "fcwr_game";
		strParams.clear();
		addShareParams();
		strParams.add(new BasicNameValuePair("action", action));
		// Same field set as step 5; only the step number changes.
		strParams.add(new BasicNameValuePair("step", "6"));
		strParams.add(new BasicNameValuePair("result", res));
		strParams.add(new BasicNameValuePair("user", user));
		strParams.add(new BasicNameValuePair("loverUid", loverUid));
		return baseRequest.postRequest(strParams, url);
	}

	/**
	 * 发送消息到服务器 FCWR_game--step100
	 * 
	 * @param msg
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 */
	public String gameSendMessageRequest(String msg) throws HttpException,
			IOException {
		final String action = "fcwr_game";
		strParams.clear();
		addShareParams();
		strParams.add(new BasicNameValuePair("action", action));
		// Chat text goes out under step "100" with the message in the msg pair.
		strParams.add(new BasicNameValuePair("step", "100"));
		strParams.add(new BasicNameValuePair("msg", msg));
		return baseRequest.postRequest(strParams, url);
	}

	/**
	 * 游戏结束　FCWR_game--quit
	 * 
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 */
	public String gameOverRequest() throws HttpException, IOException {
		final String action = "fcwr_game";
		strParams.clear();
		addShareParams();
		strParams.add(new BasicNameValuePair("action", action));
		// Ends the game with an "operate" pair instead of a step number, so no step pair is sent.
		strParams.add(new BasicNameValuePair("operate", "quit"));
		return baseRequest.postRequest(strParams, url);
	}

	/**
	 * 游戏结束，领取奖券 FCWR_game--Ticket
	 * 
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 */
	public String getTicketRequest() throws HttpException, IOException {
		final String action = "fcwr_game";
		strParams.clear();
		addShareParams();
		strParams.add(new BasicNameValuePair("action", action));
		// Same operate form as quit; the value "Ticket" is sent with its capital letter as
		// written.
		strParams.add(new BasicNameValuePair("operate", "Ticket"));
		return baseRequest.postRequest(strParams, url);
	}

	/**
	 * 拍拍乐，申请拍拍乐信息，勋章排行
	 * 
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 */
	public String getHandInfoBoxRequest(String page, String page_size)
			throws HttpException, IOException {
		final String action = "fcwrmsgbox_getBoxList";
		strParams.clear();
		addShareParams();
		strParams.add(new BasicNameValuePair("action", action));
		// Type "1" is the only difference from getLikeInfoBoxRequest, which sends type "2" to the
		// same action.
		strParams.add(new BasicNameValuePair("type", "1"));
		strParams.add(new BasicNameValuePair("page", page));
		// Paging values are strings passed straight through; no range or number check happens
		// here.
		strParams.add(new BasicNameValuePair("page_size", page_size));
		return baseRequest.postRequest(strParams, url);
	}

	/**
	 * 游戏前获取游戏信息
	 * FCWR_game--getPreGameMsg
	 * 
	 * @return
	 * 
	 * @throws HttpException
	 * @throws IOException
	 */
	public String getPreGameInfoRequest() throws HttpException, IOException {
		final String action = "fcwr_game";
		strParams.clear();
		addShareParams();
		// Sent as the operate value of fcwr_game, so this request has no step pair.
		final String operate = "getPreGameMsg";
		strParams.add(new BasicNameValuePair("action", action));
		strParams.add(new BasicNameValuePair("operate", operate));

		return baseRequest.postRequest(strParams, url);
	}

	/**
	 * 聚聚乐，申请拍拍乐信息，勋章排行
	 * 
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 */
	public String getLikeInfoBoxRequest(String page, String page_size)
			throws HttpException, IOException {
		final String action = "fcwrmsgbox_getBoxList";
		strParams.clear();
		addShareParams();
		strParams.add(new BasicNameValuePair("action", action));
		// Same action and paging fields as getHandInfoBoxRequest, but with type "2".
		strParams.add(new BasicNameValuePair("type", "2"));
		strParams.add(new BasicNameValuePair("page", page));
		strParams.add(new BasicNameValuePair("page_size", page_size));
		return baseRequest.postRequest(strParams, url);
	}

	/**
	 * 基础资料信息 fcwr_guid
	 * 
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 */
	public String getBasicInfoRequest(Context context) throws HttpException,
			IOException {
		final String action = "fcwr_guid";
		strParams.clear();
		addShareParams();
		// Profile values come from the "setinfo" preferences file, which is not the "basicInfo"
		// file setUserProfileRequest reads, so the two methods can send different data for the
		// same keys.
		final SharedPreferences sharePrefernce = context
				.getSharedPreferences("setinfo",
						Context.MODE_PRIVATE);
		strParams.add(new BasicNameValuePair("action", action));
		strParams.add(new BasicNameValuePair("step", "1"));
		// getString returns the null default for any key never saved, so an unfilled profile field
		// is passed on as a pair with a null value.
		String u_name = sharePrefernce.getString("u_name", null); // 名字
		String u_sex = sharePrefernce.getString("u_sex", null); // 性别
		String u_birthday = sharePrefernce.getString("u_birthday", null); // 生日
		String u_marrige = sharePrefernce.getString("u_marrige", null); // 婚姻
		String u_country = sharePrefernce.getString("u_country", null); // 国家
		String u_province = sharePrefernce.getString("u_province", null); // 省份
		String u_city = sharePrefernce.getString("u_city", null); // 城市
		String u_height = sharePrefernce.getString("u_height", null); // 身高
		String u_degree = sharePrefernce.getString("u_degree", null); // 学历
		String u_income = sharePrefernce.getString("u_income", null); // 收入
		String u_housing = sharePrefernce.getString("u_housing", null); // 住房
		String u_haveChildren = sharePrefernce.getString("u_haveChildren", null); // 子女
		Log.e("sharepfre", u_name + "&" + u_sex + "&" + u_birthday + "&"
				+ u_country + "&" + u_province + "&" + u_city);
		Log.e("sharepfre", u_height + "&" + u_marrige + "&" + u_degree + 0
				+ u_income + "&" + u_housing + "&" + u_haveChildren);
		// Pairs are added in a different order from the reads above (country, province and city
		// come before height and marriage); the body follows this add order.
		strParams.add(new BasicNameValuePair("u_name", u_name));
		strParams.add(new BasicNameValuePair("u_sex", u_sex));
		strParams.add(new BasicNameValuePair("u_birthday", u_birthday));
		strParams.add(new BasicNameValuePair("u_country", u_country));
		strParams.add(new BasicNameValuePair("u_province", u_province));
		strParams.add(new BasicNameValuePair("u_city", u_city));
		strParams.add(new BasicNameValuePair("u_height", u_height));
		strParams.add(new BasicNameValuePair("u_marrige", u_marrige));
		strParams.add(new BasicNameValuePair("u_degree", u_degree));
		strParams.add(new BasicNameValuePair("u_income", u_income));
		strParams.add(new BasicNameValuePair("u_housing", u_housing));
		strParams.add(new BasicNameValuePair("u_haveChildren", u_haveChildren));
		return baseRequest.postRequest(strParams, url);
	}

	/**
	 * 择友条件信息 fcwr_guid
	 * 
	 * @param context
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 */
	public String getFriendInfoRequest(Context context) throws HttpException,
			IOException {
		final String action = "fcwr_guid";
		strParams.clear();
		addShareParams();
		// Conditions come from "setfriendrequire", whereas setUserConditionRequest reads the same
		// thirteen keys from "friendInfo".
		final SharedPreferences preference = context
				.getSharedPreferences("setfriendrequire",
						Context.MODE_PRIVATE);
		strParams.add(new BasicNameValuePair("action", action));
		strParams.add(new BasicNameValuePair("step", "2"));
		// Each getString falls back to null, so a condition that was never stored still produces
		// its pair, with a null value.
		strParams.add(new BasicNameValuePair("p_age_min", preference.getString(
				"p_age_min", null)));
		strParams.add(new BasicNameValuePair("p_age_max", preference.getString(
				"p_age_max", null)));
		strParams.add(new BasicNameValuePair("p_height_min", preference
				.getString("p_height_min", null)));
		strParams.add(new BasicNameValuePair("p_height_max", preference
				.getString("p_height_max", null)));
		strParams.add(new BasicNameValuePair("p_country", preference.getString(
				"p_country", null)));
		strParams.add(new BasicNameValuePair("p_province", preference.getString(
				"p_province", null)));
		strParams.add(new BasicNameValuePair("p_city", preference.getString(
				"p_city", null)));
		strParams.add(new BasicNameValuePair("p_marrige", preference.getString(
				"p_marrige", null)));
		strParams.add(new BasicNameValuePair("p_degree", preference.getString(
				"p_degree", null)));
		strParams.add(new BasicNameValuePair("p_income", preference.getString(
				"p_income", null)));
		strParams.add(new BasicNameValuePair("p_housing", preference.getString(
				"p_housing", null)));
		strParams.add(new BasicNameValuePair("p_haveChildren", preference
				.getString("p_haveChildren", null)));
		// p_condition is the last of the thirteen condition pairs and is read like the others.
		strParams.add(new BasicNameValuePair("p_condition", preference
				.getString("p_condition", null)));
		return baseRequest.postRequest(strParams, url);
	}

	/**
	 * 图片信息 fcwr_guid
	 * 
	 * @param path
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 */
	public String addGuidPictureRequest(String path) throws HttpException,
			IOException {
		final String action = "fcwr_guid";
		strParams.clear();
		fileParams.clear();
		addShareParams();
		strParams.add(new BasicNameValuePair("action", action));
		// Step 3 of fcwr_guid; skipPictureRequest uses the same step without the picture data.
		strParams.add(new BasicNameValuePair("step", "3"));

		// The constructor throws FileNotFoundException, an IOException, before the try block, so
		// on a missing file no stream exists and nothing needs closing.
		FileInputStream inputStream = new FileInputStream(path);
		ByteArrayOutputStream bops = new ByteArrayOutputStream();
		byte[] buff = new byte[1024];
		int rc = 0;
		try {
			// Copies the file in chunks of up to 1024 bytes; read returns -1 at end of file, which
			// stops the loop. The whole file is held in memory.
			while ((rc = inputStream.read(buff, 0, 1024)) > 0) {
				bops.write(buff, 0, rc);
			}
		} finally {
			// The finally block closes the stream even when a read throws, and the exception still
			// reaches the caller.
			inputStream.close();
		}
		byte[] jpgByte = bops.toByteArray();
		// The hex text is twice the file size: a 1,000-byte image becomes a 2,000-character value.
		String jpgStr3 = byte2hex(jpgByte);
		strParams.add(new BasicNameValuePair("jpgStr3", jpgStr3));
		String result = baseRequest.postRequest(strParams, url);
		// Logs the server reply at debug level under the tag "json" before returning it.
		Log.d("json", result);
		return result;

	}

	/**
	 * Turns each byte into two lowercase hex digits. Masking with 0xFF maps negative bytes into 0
	 * to 255 first: byte -1 becomes 255 and then "ff". An empty array gives an empty string.
	 */
	public static String byte2hex(byte[] b) {
		StringBuffer sb = new StringBuffer();
		String stmp = "";
		for (int n = 0; n < b.length; n++) {
			stmp = (Integer.toHexString(b[n] & 0XFF));
			// toHexString drops leading zeros, so one-digit results are padded: byte 10 gives "a",
			// which is appended as "0a" to keep every byte exactly two characters wide.
			if (stmp.length() == 1) {
				sb.append("0" + stmp);
			} else {
				sb.append(stmp);
			}
		}
		return sb.toString();
	}

	/**
	 * Reverses byte2hex and returns null instead of throwing for any input it cannot decode.
	 */
	public static byte[] hex2byte(String str) {
		if (str == null) {
			return null;
		}
		// Surrounding whitespace is removed before the length check, so " 0a " is read as "0a".
		str = str.trim();
		int len = str.length();
		// Two hex characters make one byte, so empty or odd-length text gives null; "abc" (length
		// 3) is rejected here.
		if (len == 0 || len % 2 == 1) {
			return null;
		}
		byte[] b = new byte[len / 2];
		try {
			for (int i = 0; i < str.length(); i += 2) {
				// Each pair is parsed with a hex prefix and then cast to byte: "ff" decodes to 255
				// and the cast turns it into -1, matching what byte2hex encoded.
				b[i / 2] = (byte) Integer.decode(
						"0X" + str.substring(i, i + 2)).intValue();
			}
			return b;
		} catch (Exception e) {
			// A pair that is not valid hex, such as "zz", makes decode throw
			// NumberFormatException; it is caught here and the whole result becomes null, so no
			// partly filled array is returned.
			return null;
		}
	}

	/**
	 * 跳过图片信息 fcwr_guid
	 * 
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 */
	public String skipPictureRequest() throws HttpException, IOException {
		final String action = "fcwr_guid";
		strParams.clear();
		addShareParams();
		strParams.add(new BasicNameValuePair("action", action));
		strParams.add(new BasicNameValuePair("step", "3"));
		// Uses the same step as the picture upload, but sends a skip pair in place of jpgStr3.
		strParams.add(new BasicNameValuePair("skip", ""));
		return baseRequest.postRequest(strParams, url);
	}

	/**
	 * 获取问题 fcwr_guid
	 * 
	 * @param answerMap
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 */
	public String getAnswerQuestionRequest(HashMap<String, String> answerMap)
			throws HttpException, IOException {
		final String action = "fcwr_guid";
		strParams.clear();
		addShareParams();
		strParams.add(new BasicNameValuePair("action", action));
		strParams.add(new BasicNameValuePair("step", "4"));
		// For each map entry, adds the key under question[] and the answer under q_<key>. The
		// repeated question[] key builds a list; for example, {"7" -> "2"} gives question[]=7 and
		// q_7=2. HashMap iteration order is unspecified, so the questions may not appear in the
		// order the caller inserted them.
		for (String key : answerMap.keySet()) {
			strParams.add(new BasicNameValuePair("question[]", key));
			strParams.add(new BasicNameValuePair("q_" + key, answerMap.get(key)));
		}
		return baseRequest.postRequest(strParams, url);
	}

	/**
	 * 领取一张房卡 fcwr_guid
	 * 
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 */
	public String getATicketRequest() throws HttpException, IOException {
		final String action = "fcwr_guid";
		strParams.clear();
		addShareParams();
		strParams.add(new BasicNameValuePair("action", action));
		// Step 5 sends only the action and step.
		strParams.add(new BasicNameValuePair("step", "5"));

		return baseRequest.postRequest(strParams, url);
	}

	/**
	 * 购买道具 fcwr_guid
	 * 
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 */
	public String buyToolRequest() throws HttpException, IOException {
		final String action = "fcwr_guid";
		strParams.clear();
		addShareParams();
		strParams.add(new BasicNameValuePair("action", action));
		strParams.add(new BasicNameValuePair("step", "6"));
		// The tool id is fixed at "3", so this overload cannot buy any other tool; the
		// three-argument buyToolRequest uses a different action.
		strParams.add(new BasicNameValuePair("tool_id", "3"));
		return baseRequest.postRequest(strParams, url);
	}

	/**
	 * 添加期望的男生 fcwr_guid
	 * 
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 */
	public String addManAdmiRequest() throws HttpException, IOException {
		final String action = "fcwr_guid";
		strParams.clear();
		addShareParams();
		strParams.add(new BasicNameValuePair("action", action));
		strParams.add(new BasicNameValuePair("step", "7"));
		// Both memberTableType and memberId are fixed values, so callers cannot choose which
		// member is added.
		strParams.add(new BasicNameValuePair("memberTableType", "1"));
		strParams.add(new BasicNameValuePair("memberId", "50000004"));
		return baseRequest.postRequest(strParams, url);
	}

	/**
	 * 添加期望的女生 fcwr_guid
	 * 
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 */
	public String addWomanAdmiRequest() throws HttpException, IOException {
		final String action = "fcwr_guid";
		strParams.clear();
		addShareParams();
		strParams.add(new BasicNameValuePair("action", action));
		strParams.add(new BasicNameValuePair("step", "7"));
		// Same step 7 as addManAdmiRequest; only memberTableType and memberId differ.
		strParams.add(new BasicNameValuePair("memberTableType", "0"));
		strParams.add(new BasicNameValuePair("memberId", "10000008"));
		return baseRequest.postRequest(strParams, url);
	}

	/**
	 * 智能搭桥 fcwr_guid
	 * 
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 */
	public String useSpecialToolRequest() throws HttpException, IOException {
		final String action = "fcwr_guid";
		strParams.clear();
		addShareParams();
		strParams.add(new BasicNameValuePair("action", action));
		// Step 8 sends only the action and step.
		strParams.add(new BasicNameValuePair("step", "8"));
		return baseRequest.postRequest(strParams, url);
	}

	/**
	 * 获取基础资料 fcwrusermsg_getUserProfile
	 * 
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 */
	public String getUserProfileRequest() throws HttpException, IOException {
		final String action = "fcwrusermsg_getUserProfile";
		strParams.clear();
		addShareParams();
		// The action pair alone selects the request; no other fields are sent.
		strParams.add(new BasicNameValuePair("action", action));

		return baseRequest.postRequest(strParams, url);
	}

	/**
	 * 编辑基础资料 fcwrusermsg_setUserProfile
	 * 
	 * @param context
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 */
	public String setUserProfileRequest(Context context) throws HttpException,
			IOException {
		final String action = "fcwrusermsg_setUserProfile";
		// Reads from "basicInfo". Fetching the preferences before clearing the list does not
		// matter here, because the two steps share no state.
		final SharedPreferences sharePre = context
				.getSharedPreferences("basicInfo",
						Context.MODE_PRIVATE);
		strParams.clear();
		addShareParams();
		strParams.add(new BasicNameValuePair("action", action));
		// Each of the twelve profile keys is sent even when it was never stored, with getString's
		// null default as its value.
		strParams.add(new BasicNameValuePair("u_name", sharePre.getString(
				"u_name", null)));
		strParams.add(new BasicNameValuePair("u_sex", sharePre.getString(
				"u_sex", null)));
		strParams.add(new BasicNameValuePair("u_birthday", sharePre.getString(
				"u_birthday", null)));
		strParams.add(new BasicNameValuePair("u_country", sharePre.getString(
				"u_country", null)));
		strParams.add(new BasicNameValuePair("u_province", sharePre.getString(
				"u_province", null)));
		strParams.add(new BasicNameValuePair("u_city", sharePre.getString(
				"u_city", null)));
		strParams.add(new BasicNameValuePair("u_height", sharePre.getString(
				"u_height", null)));
		strParams.add(new BasicNameValuePair("u_marrige", sharePre.getString(
				"u_marrige", null)));
		strParams.add(new BasicNameValuePair("u_degree", sharePre.getString(
				"u_degree", null)));
		strParams.add(new BasicNameValuePair("u_income", sharePre.getString(
				"u_income", null)));
		strParams.add(new BasicNameValuePair("u_housing", sharePre.getString(
				"u_housing", null)));
		strParams.add(new BasicNameValuePair("u_haveChildren", sharePre
				.getString("u_haveChildren", null)));

		return baseRequest.postRequest(strParams, url);
	}

	/**
	 * 查看期望条件 fcwrusermsg_getUserCondition
	 * 
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 */
	public String getUserConditionRequest() throws HttpException, IOException {
		final String action = "fcwrusermsg_getUserCondition";
		strParams.clear();
		addShareParams();
		strParams.add(new BasicNameValuePair("action", action));

		return baseRequest.postRequest(strParams, url);
	}

	/**
	 * 编辑期望条件 fcwrusermsg_setUserCondition
	 * 
	 * @param context
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 */
	public String setUserConditionRequest(Context context)
			throws HttpException, IOException {
		final String action = "fcwrusermsg_setUserCondition";
		// Reads from "friendInfo", not from the "setfriendrequire" file that getFriendInfoRequest
		// uses for the same keys.
		final SharedPreferences sharedPre = context
				.getSharedPreferences("friendInfo",
						Context.MODE_PRIVATE);
		strParams.clear();
		addShareParams();
		strParams.add(new BasicNameValuePair("action", action));
		// Same thirteen condition keys and null fallback as getFriendInfoRequest.
		strParams.add(new BasicNameValuePair("p_age_min", sharedPre.getString(
				"p_age_min", null)));
		strParams.add(new BasicNameValuePair("p_age_max", sharedPre.getString(
				"p_age_max", null)));
		strParams.add(new BasicNameValuePair("p_height_min", sharedPre
				.getString("p_height_min", null)));
		strParams.add(new BasicNameValuePair("p_height_max", sharedPre
				.getString("p_height_max", null)));
		strParams.add(new BasicNameValuePair("p_country", sharedPre.getString(
				"p_country", null)));
		strParams.add(new BasicNameValuePair("p_province", sharedPre.getString(
				"p_province", null)));
		strParams.add(new BasicNameValuePair("p_city", sharedPre.getString(
				"p_city", null)));
		strParams.add(new BasicNameValuePair("p_marrige", sharedPre.getString(
				"p_marrige", null)));
		strParams.add(new BasicNameValuePair("p_degree", sharedPre.getString(
				"p_degree", null)));
		strParams.add(new BasicNameValuePair("p_income", sharedPre.getString(
				"p_income", null)));
		strParams.add(new BasicNameValuePair("p_housing", sharedPre.getString(
				"p_housing", null)));
		strParams.add(new BasicNameValuePair("p_haveChildren", sharedPre
				.getString("p_haveChildren", null)));
		strParams.add(new BasicNameValuePair("p_condition", sharedPre.getString(
				"p_condition", null)));

		return baseRequest.postRequest(strParams, url);
	}

	/**
	 * 满足情况 fcwrusermsg_getUserQuestion
	 * 
	 * @param currentPage
	 * @param pageSize
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 */
	public String getUserQuestionRequest(String currentPage, String pageSize)
			throws HttpException, IOException {
		final String action = "fcwrusermsg_getUserQuestion";
		strParams.clear();
		addShareParams();
		strParams.add(new BasicNameValuePair("action", action));
		// Type is fixed at "1"; only the page number and page size vary.
		strParams.add(new BasicNameValuePair("type", "1"));
		strParams.add(new BasicNameValuePair("page", currentPage));
		strParams.add(new BasicNameValuePair("page_size", pageSize));
		return baseRequest.postRequest(strParams, url);
	}

	/**
	 * 反馈信息 fcwrusermsg_feedBack
	 * 
	 * @param answerMap
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 */
	public String feedBackRequest(HashMap<String, String> answerMap)
			throws HttpException, IOException {
		final String action = "fcwrusermsg_feedBack";
		strParams.clear();
		addShareParams();
		strParams.add(new BasicNameValuePair("action", action));
		// Each entry adds a q_id pair followed by its o_id pair. Unlike getAnswerQuestionRequest,
		// the keys have no [] suffix, so with several entries the same two names repeat and each
		// question is tied to its answer only by their adjacent position. A null map throws
		// NullPointerException here.
		for (String key : answerMap.keySet()) {
			strParams.add(new BasicNameValuePair("q_id", key));
			strParams.add(new BasicNameValuePair("o_id", answerMap.get(key)));
		}
		return baseRequest.postRequest(strParams, url);
	}

	/**
	 * 意中人 fcwrusermsg_getStar
	 * 
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 */
	public String getFemaleStarRequest() throws HttpException, IOException {
		final String action = "fcwrusermsg_getStar";
		strParams.clear();
		addShareParams();
		strParams.add(new BasicNameValuePair("action", action));
		// u_sex "0" and a fixed first page of ten entries; getMaleStarRequest differs only by
		// sending u_sex "1".
		strParams.add(new BasicNameValuePair("u_sex", "0"));
		strParams.add(new BasicNameValuePair("page", "1"));
		strParams.add(new BasicNameValuePair("page_size", "10"));
		return baseRequest.postRequest(strParams, url);
	}

	/**
	 * 意中人 fcwrusermsg_getStar
	 * 
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 */
	public String getMaleStarRequest() throws HttpException, IOException {
		final String action = "fcwrusermsg_getStar";
		strParams.clear();
		addShareParams();
		strParams.add(new BasicNameValuePair("action", action));
		// Same as getFemaleStarRequest apart from u_sex "1".
		strParams.add(new BasicNameValuePair("u_sex", "1"));
		strParams.add(new BasicNameValuePair("page", "1"));
		strParams.add(new BasicNameValuePair("page_size", "10"));
		return baseRequest.postRequest(strParams, url);
	}

	/**
	 * 相册 fcwrusermsg_getUserPhoto
	 * 
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 */
	public String getAllPhotoRequest() throws HttpException, IOException {
		final String action = "fcwrusermsg_getUserPhoto";
		strParams.clear();
		addShareParams();
		// Only the action is sent.
		strParams.add(new BasicNameValuePair("action", action));
		return baseRequest.postRequest(strParams, url);
	}

	/**
	 * 添加图片 fcwrusermsg_addPhoto
	 * 
	 * @param path
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 */
	public String addPictureRequest(String path) throws HttpException,
			IOException {
		final String action = "fcwrusermsg_addPhoto";
		strParams.clear();
		// Same file-to-hex upload as addGuidPictureRequest, but under the addPhoto action and with
		// no step pair.
		fileParams.clear();
		addShareParams();
		strParams.add(new BasicNameValuePair("action", action));
		// A missing file throws before the try block; any read error still closes the stream in
		// the finally block below.
		FileInputStream inputStream = new FileInputStream(path);
		ByteArrayOutputStream bops = new ByteArrayOutputStream();
		byte[] buff = new byte[1024];
		int rc = 0;
		try {
			while ((rc = inputStream.read(buff, 0, 1024)) > 0) {
				bops.write(buff, 0, rc);
			}
		} finally {
			inputStream.close();
		}
		byte[] jpgByte = bops.toByteArray();
		// The hex string is twice the file length and is sent under the same jpgStr3 key the guid
		// upload uses.
		String jpgStr3 = byte2hex(jpgByte);
		strParams.add(new BasicNameValuePair("jpgStr3", jpgStr3));
		String result = baseRequest.postRequest(strParams, url);
		Log.d("json", result);
		return result;
	}

	/**
	 * 设置主页照 fcwrusermsg_setMainPhoto
	 * 
	 * @param photoId
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 */
	public String setMainPhotoRequest(String photoId) throws HttpException,
			IOException {
		final String action = "fcwrusermsg_setMainPhoto";
		strParams.clear();
		addShareParams();
		strParams.add(new BasicNameValuePair("action", action));
		// photoId is sent as the id pair without any check.
		strParams.add(new BasicNameValuePair("id", photoId));
		return baseRequest.postRequest(strParams, url);
	}

	/**
	 * 删除主页照 fcwrusermsg_delPhoto
	 * 
	 * @param photoInfo
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 */
	public String deleteMainPhotoRequest(PhotoInfo photoInfo)
			throws HttpException, IOException {
		final String action = "fcwrusermsg_delPhoto";
		strParams.clear();
		addShareParams();
		strParams.add(new BasicNameValuePair("action", action));
		// The id is read from the PhotoInfo object; a null photoInfo throws NullPointerException
		// before anything is sent.
		strParams.add(new BasicNameValuePair("id", photoInfo.id));
		return baseRequest.postRequest(strParams, url);
	}

	/**
	 * 删除牵手成功 fcwrmsgbox_deleteSucPos
	 * 
	 * @param sex
	 * @param memberId
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 */
	public String deleteHandFriendRequest(String sex, String memberId)
			throws HttpException, IOException {
		final String action = "fcwrmsgbox_deleteSucPos";
		strParams.clear();
		addShareParams();
		strParams.add(new BasicNameValuePair("action", action));
		// The member is identified by u_sex together with member_id.
		strParams.add(new BasicNameValuePair("u_sex", sex));
		strParams.add(new BasicNameValuePair("member_id", memberId));
		return baseRequest.postRequest(strParams, url);
	}

	/**
	 * 获取排行 fcwr_rank
	 * 
	 * @param sex
	 * @param type
	 * @param page
	 * @param page_size
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 */
	public String getRankInfoRequest(String sex, String type, String page,
			String page_size) throws HttpException, IOException {
		final String action = "fcwr_rank";
		strParams.clear();
		addShareParams();
		strParams.add(new BasicNameValuePair("action", action));
		// This action takes the key "sex", while most other requests use "u_sex"; sex, type and
		// paging are all passed through as strings.
		strParams.add(new BasicNameValuePair("sex", sex));
		strParams.add(new BasicNameValuePair("type", type));
		strParams.add(new BasicNameValuePair("page", page));
		strParams.add(new BasicNameValuePair("page_size", page_size));
		return baseRequest.postRequest(strParams, url);
	}

	/**
	 * 获取工具列表 fcwrtools_getTool
	 * 
	 * @param page
	 * @param page_size
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 */
	public String getToolInfoRequest(String page, String page_size)
			throws HttpException, IOException {
		final String action = "fcwrtools_getTool";
		strParams.clear();
		addShareParams();
		strParams.add(new BasicNameValuePair("action", action));
		// Paging values are passed through unchanged.
		strParams.add(new BasicNameValuePair("page", page));
		strParams.add(new BasicNameValuePair("page_size", page_size));
		return baseRequest.postRequest(strParams, url);
	}

	/**
	 * 获取我的礼箱 fcwrtools_getMyTool
	 * 
	 * @param page
	 * @param page_size
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 */
	public String getMyToolInfoRequest(String page, String page_size)
			throws HttpException, IOException {
		final String action = "fcwrtools_getMyTool";
		strParams.clear();
		addShareParams();
		strParams.add(new BasicNameValuePair("action", action));
		// Same paging fields as getToolInfoRequest under a different action.
		strParams.add(new BasicNameValuePair("page", page));
		strParams.add(new BasicNameValuePair("page_size", page_size));
		return baseRequest.postRequest(strParams, url);
	}

	/**
	 * 获取纸条列表 fcwrmsgbox_getConnectMembers
	 * 
	 * @param page
	 * @param page_size
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 */
	public String getPaperInfoRequest(String page, String page_size)
			throws HttpException, IOException {
		final String action = "fcwrmsgbox_getConnectMembers";
		strParams.clear();
		addShareParams();
		strParams.add(new BasicNameValuePair("action", action));
		// Paging values are passed through unchanged.
		strParams.add(new BasicNameValuePair("page", page));
		strParams.add(new BasicNameValuePair("page_size", page_size));
		return baseRequest.postRequest(strParams, url);
	}

	/**
	 * 获取纸条详情 fcwrmsgbox_getAllmsgToOne
	 * 
	 * @param uSex
	 * @param memberId
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 */
	public String getMessageInfoRequest(String uSex, String memberId)
			throws HttpException, IOException {
		final String action = "fcwrmsgbox_getAllmsgToOne";
		strParams.clear();
		addShareParams();
		strParams.add(new BasicNameValuePair("action", action));
		// The conversation is chosen by u_sex together with member_id, the same pair used by the
		// delete and send-message requests.
		strParams.add(new BasicNameValuePair("u_sex", uSex));
		strParams.add(new BasicNameValuePair("member_id", memberId));
		return baseRequest.postRequest(strParams, url);
	}

	/**
	 * 注册 platform_regist
	 * 
	 * @param email
	 * @param password
	 * @param repassword
	 * @param question
	 * @param answer
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 */
	public String registerRequest(String email, String password,
			String repassword, String question, String answer)
			throws HttpException, IOException {

		final String action = "platform_regist";
		strParams.clear();
		addShareParams();
		strParams.add(new BasicNameValuePair("action", action));
		strParams.add(new BasicNameValuePair("email", email));
		strParams.add(new BasicNameValuePair("password", password));
		// No comparison of password and repassword happens here; both are sent as given.
		strParams.add(new BasicNameValuePair("re_password", repassword));
		strParams.add(new BasicNameValuePair("pw_question", question));
		strParams.add(new BasicNameValuePair("pw_answer", answer));
		return baseRequest.postRequest(strParams, url);
	}

	/**
	 * 找回密码，验证邮箱 platform_getPassWord
	 * 
	 * @param email
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 */
	public String findPassWordFirstRequest(String email) throws HttpException,
			IOException {
		final String action = "platform_getPassWord";
		strParams.clear();
		addShareParams();
		strParams.add(new BasicNameValuePair("action", action));
		strParams.add(new BasicNameValuePair("email", email));
		// First of three getPassWord steps: only the email and step "1" are sent.
		strParams.add(new BasicNameValuePair("step", "1"));
		return baseRequest.postRequest(strParams, url);
	}

	/**
	 * 找回密码，提交答案 platform_getPassWord
	 * 
	 * @param answer
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 */
	public String findPassWordSecondRequest(String answer)
			throws HttpException, IOException {
		final String action = "platform_getPassWord";
		strParams.clear();
		addShareParams();
		strParams.add(new BasicNameValuePair("action", action));
		// Only the answer and step "2" are sent; the email from step 1 is not sent again.
		strParams.add(new BasicNameValuePair("answer", answer));
		strParams.add(new BasicNameValuePair("step", "2"));
		return baseRequest.postRequest(strParams, url);
	}

	/**
	 * 找回密码，获取新密码 platform_getPassWord
	 * 
	 * @param password
	 * @param repassword
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 */
	public String findPassWordThirdRequest(String password, String repassword)
			throws HttpException, IOException {
		final String action = "platform_getPassWord";
		strParams.clear();
		addShareParams();
		strParams.add(new BasicNameValuePair("action", action));
		strParams.add(new BasicNameValuePair("password", password));
		strParams.add(new BasicNameValuePair("re_password", repassword));
		// Step "3" sends the new password twice, as password and re_password.
		strParams.add(new BasicNameValuePair("step", "3"));
		return baseRequest.postRequest(strParams, url);
	}

	/**
	 * 获取对方更多信息 fcwr_game
	 * 
	 * @param u_sex
	 * @param member_id
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 */
	public String getPersonDetailInfoRequest(String u_sex, String member_id)
			throws HttpException, IOException {
		final String action = "fcwr_game";
		strParams.clear();
		addShareParams();
		strParams.add(new BasicNameValuePair("action", action));
		// Uses fcwr_game with operate "getUserProfile", which is separate from the
		// fcwrusermsg_getUserProfile action used for one's own profile.
		strParams.add(new BasicNameValuePair("operate", "getUserProfile"));
		strParams.add(new BasicNameValuePair("u_sex", u_sex));
		strParams.add(new BasicNameValuePair("member_id", member_id));
		return baseRequest.postRequest(strParams, url);
	}

	/**
	 * 购买道具 fcwrtools_buyTool
	 * 
	 * @param id
	 * @param num
	 * @param moneyType
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 */
	public String buyToolRequest(String id, String num, String moneyType)
			throws HttpException, IOException {
		final String action = "fcwrtools_buyTool";
		strParams.clear();
		addShareParams();
		strParams.add(new BasicNameValuePair("action", action));
		strParams.add(new BasicNameValuePair("id", id));
		strParams.add(new BasicNameValuePair("num", num));
		// The caller's moneyType is sent under the key money_type; all three values are strings
		// passed through unchecked.
		strParams.add(new BasicNameValuePair("money_type", moneyType));
		return baseRequest.postRequest(strParams, url);
	}

	/**
	 * 使用道具 fcwrtools_useMyTool
	 * 
	 * @param id
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 */
	public String useToolRequest(String id) throws HttpException, IOException {
		final String action = "fcwrtools_useMyTool";
		strParams.clear();
		addShareParams();
		strParams.add(new BasicNameValuePair("action", action));
		// Only the tool id is sent, so no recipient is named; sendGiftRequest uses the same action
		// with recipient fields added.
		strParams.add(new BasicNameValuePair("id", id));
		return baseRequest.postRequest(strParams, url);
	}

	/**
	 * 拍拍乐，送礼 fcwrtools_useMyTool
	 * 
	 * @param id
	 * @param u_sex
	 * @param member_id
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 */
	public String sendGiftRequest(String id, String u_sex, String member_id)
			throws HttpException, IOException {
		final String action = "fcwrtools_useMyTool";
		strParams.clear();
		addShareParams();
		strParams.add(new BasicNameValuePair("action", action));
		strParams.add(new BasicNameValuePair("id", id));
		strParams.add(new BasicNameValuePair("u_sex", u_sex));
		strParams.add(new BasicNameValuePair("member_id", member_id));
		// The quantity is fixed at "1", so each call sends one gift to the member given by u_sex
		// and member_id.
		strParams.add(new BasicNameValuePair("num", "1"));
		return baseRequest.postRequest(strParams, url);
	}

	/**
	 * 添加到信息盒 fcwrmsgbox_collect
	 * 
	 * @param u_sex
	 * @param member_id
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 */
	public String addToInfoBoxRequest(String u_sex, String member_id)
			throws HttpException, IOException {
		final String action = "fcwrmsgbox_collect";
		strParams.clear();
		addShareParams();
		strParams.add(new BasicNameValuePair("action", action));
		// The collected member is identified by u_sex together with member_id.
		strParams.add(new BasicNameValuePair("u_sex", u_sex));
		strParams.add(new BasicNameValuePair("member_id", member_id));
		return baseRequest.postRequest(strParams, url);
	}

	/**
	 * 获取我的排行fcwr_personRank
	 * 
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 */
	public String getMyRankInfoRequest() throws HttpException, IOException {
		final String action = "fcwr_personRank";
		strParams.clear();
		addShareParams();
		// Only the action is sent.
		strParams.add(new BasicNameValuePair("action", action));
		return baseRequest.postRequest(strParams, url);
	}

	/**
	 * 发送留言 fcwrmsgbox_sendMsg
	 * 
	 * @param u_sex
	 * @param member_id
	 * @param msg
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 */
	public String sendMessageRequest(String u_sex, String member_id, String msg)
			throws HttpException, IOException {
		final String action = "fcwrmsgbox_sendMsg";
		strParams.clear();
		addShareParams();
		strParams.add(new BasicNameValuePair("action", action));
		strParams.add(new BasicNameValuePair("u_sex", u_sex));
		strParams.add(new BasicNameValuePair("member_id", member_id));
		// msg is sent as given after the recipient pair.
		strParams.add(new BasicNameValuePair("msg", msg));
		return baseRequest.postRequest(strParams, url);
	}

	/**
	 * 删除纸条
	 * fcwrmsgbox_flushOneMsg
	 * 
	 * @param member
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 */
	public String delPaperRequest(String member) throws HttpException,
			IOException {
		final String action = "fcwrmsgbox_flushOneMsg";
		strParams.clear();
		addShareParams();
		strParams.add(new BasicNameValuePair("action", action));
		// The key is "member", not "member_id" as in the other message-box requests.
		strParams.add(new BasicNameValuePair("member", member));
		return baseRequest.postRequest(strParams, url);
	}

	/**
	 * 更新版本
	 * fcwr_getVersion
	 * 
	 * @param oldVersion
	 * @param channel_id
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 */
	public String updateVersionRequest(String oldVersion, String channel_id)
			throws HttpException, IOException {
		final String action = "fcwr_getVersion";
		strParams.clear();
		addShareParams();
		strParams.add(new BasicNameValuePair("action", action));
		// The caller's version goes under now_version; the shared version pair added by
		// addShareParams is still sent separately.
		strParams.add(new BasicNameValuePair("now_version", oldVersion));
		strParams.add(new BasicNameValuePair("channel_id", channel_id));
		return baseRequest.postRequest(strParams, url);
	}

	/**
	 * 修改密码
	 * platform_modifyPassword
	 * 
	 * @param oldPassword
	 * @param newPassword
	 * @param reNewPassword
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 */
	public String modifyPasswordRequest(String oldPassword, String newPassword,
			String reNewPassword) throws HttpException, IOException {
		final String action = "platform_modifyPassword";
		strParams.clear();
		addShareParams();
		strParams.add(new BasicNameValuePair("action", action));
		// The current password is sent under "password" and the new one twice, under newPassword
		// and re_newPassword.
		strParams.add(new BasicNameValuePair("password", oldPassword));
		strParams.add(new BasicNameValuePair("newPassword", newPassword));
		strParams.add(new BasicNameValuePair("re_newPassword", reNewPassword));
		return baseRequest.postRequest(strParams, url);
	}

	/**
	 * 提交意见反馈 bbs_pushBBS
	 * 
	 * @param bbstype
	 * @param email
	 * @param content
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 */
	public String sendAdviceRequest(int bbstype, String email, String content)
			throws HttpException, IOException {
		final String action = "bbs_pushBBS";
		strParams.clear();
		addShareParams();
		strParams.add(new BasicNameValuePair("action", action));
		// The int type becomes its decimal string, so 3 is sent as "3".
		strParams.add(new BasicNameValuePair("bbsType", String.valueOf(bbstype)));
		strParams.add(new BasicNameValuePair("email", email));
		strParams.add(new BasicNameValuePair("content", content));
		return baseRequest.postRequest(strParams, url);
	}

	/**
	 * 获取广告信息
	 * fcwr_game
	 * 
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 */
	public String getAdvinfoRequest() throws HttpException, IOException {
		final String action = "fcwr_game";
		strParams.clear();
		addShareParams();
		strParams.add(new BasicNameValuePair("action", action));
		// Advertising data comes through fcwr_game with operate "getAdv" and a fixed advType "1".
		strParams.add(new BasicNameValuePair("operate", "getAdv"));
		strParams.add(new BasicNameValuePair("advType", "1"));
		return baseRequest.postRequest(strParams, url);
	}

	/**
	 * 获取未读纸条请求
	 * 
	 * @param email
	 * @param u_sex
	 * @param member_id
	 * @return
	 */
	public String getUnReadPaperRequest(String email, String u_sex,
			String member_id) throws HttpException, IOException {
		final String action = "fcwrmsgbox_getUnReadMsgCount";
		strParams.clear();
		addShareParams();
		strParams.add(new BasicNameValuePair("action", action));
		// TextUtils.isEmpty is true for null and for "", so each optional pair is added only when
		// it has text. For example, an email with a null u_sex and member_id sends only the
		// version, action and email pairs.
		if (!TextUtils.isEmpty(email)) {// 是否登入
			strParams.add(new BasicNameValuePair("email", email));
		}
		if (!TextUtils.isEmpty(u_sex)) {// 是否填写资料
			strParams.add(new BasicNameValuePair("u_sex", u_sex));
		}
		// member_id is added on the same non-empty rule as email and u_sex.
		if (!TextUtils.isEmpty(member_id)) {
			strParams.add(new BasicNameValuePair("member_id", member_id));
		}
		return baseRequest.postRequest(strParams, url);
	}
}
