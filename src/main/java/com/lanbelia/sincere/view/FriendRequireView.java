/*
 * Lets the user set the requirements a matched member must meet, and which of them count as
 * filters. The requirements are age and height ranges, address, marriage, education, income,
 * housing and children; nine checkboxes pick the filters. The constructor inflates the form, wipes
 * the "friendInfo" preferences and creates four reusable selection dialogs. refData fetches the
 * stored requirements in the background; only on a "suc" reply does it attach the click and
 * confirm listeners, so the form stays inert until a load succeeds. Dialog confirmations write the
 * chosen text into the tapped TextView and keep the matching codes in fields. The save button
 * validates the fields, writes everything into the preferences, commits, and starts the upload
 * task.
 */
package com.lanbelia.sincere.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbelia.sincere.MyApplication;
import com.lanbelia.sincere.R;
import com.lanbelia.sincere.dialog.AddressDialog2;
import com.lanbelia.sincere.dialog.CommonDialogFriend;
import com.lanbelia.sincere.dialog.CommonDialogTo;
import com.lanbelia.sincere.dialog.CommonNumDialog;
import com.lanbelia.sincere.entity.PersonInfo2;
import com.lanbelia.sincere.entity.UserInfoFull;
import com.lanbelia.sincere.network.GameLib;

import java.io.IOException;
import java.math.BigInteger;

import org.apache.http.HttpException;
import org.json.JSONException;

public class FriendRequireView extends LinearLayout {
	private MyApplication app;
	private Activity mContext;
	/**
	 * Preference file "friendInfo"; it is emptied in initView and filled by setFriendRequireEditor
	 * when the user saves.
	 */
	private SharedPreferences friendsetting;
	/**
	 * Holds the editor returned by setFriendRequireEditor; its pending entries reach disk only
	 * through the commit in the save branch.
	 */
	private SharedPreferences.Editor friendeditor;
	private RelativeLayout layout_root;

	private TextView tv_off;
	private Button saveButton;// 保存信息的按钮
	private TextView requireprovince, requireeastestatus, requirebodyheightto,
			requireageto;
	private TextView requirecity, requireincomstatus, requirecountry,
			requireagestart;
	private TextView requirechildren, requireeducationstatus,
			requirebodyheightstart, requiremarriagestatus;
	private AddressDialog2 addressdialog2; // 省市选择对话框
	private CommonDialogFriend commonDialog;// 通用选择对话框
	private CommonDialogTo commonDiaTo;// 范围结束值选择对话框
	private CommonNumDialog comNumDia;// 范围起始值选择对话框
	/**
	 * These codes are set either by the server load in GetFriendInfoTask or by the dialog confirm
	 * listeners, and are written to preferences on save.
	 */
	private String p_country_code;// 国家编号
	private String p_province_code;// 省份编号
	private String p_city_code; // 城市编号
	private String p_degree_code;// 学历编号
	private String p_income_code;// 月收入编号
	private String p_housing_code; // 住房状况
	private String p_haveChildren_code;// 小孩状态
	private String p_marrige_code;// 婚姻状态
	/**
	 * Numeric strings derived from the range TextViews in setFriendRequireEditor, with the
	 * open-ended labels mapped to numbers; the save branch compares them as integers.
	 */
	private String p_age_min;
	private String p_age_max;
	private String p_height_min;
	private String p_height_max;
	/**
	 * Nine filter checkboxes; their order in getConditionCode and in the load decoder fixes which
	 * bit each one owns, from ageBox as the highest bit to conditionBox as the lowest.
	 */
	private CheckBox ageBox, addressBox, highBox, marrigeBox, degreeBox,
			incomeBox, houseBox, childrenBox, conditionBox;
	/**
	 * Scope keys passed as the second argument to the dialogs' setDisplay; each picks the option
	 * set the dialog offers for that field.
	 */
	private final String bodyheightsscope = "bodyheightsscope";
	private final String incomstatusesscope = "incomstatusesscope";
	private final String childrenstatusscope = "childrenstatusscope";
	private final String eastesscope = "eastesscope";
	private final String educationstatusesscope = "educationstatusesscope";
	private final String mariagestatusesscope = "mariagefriendrequire";
	private final String agescope = "agescope";
	/**
	 * Set true only after a successful load in GetFriendInfoTask; nothing in this class resets it.
	 */
	public boolean isFriendInfoLoadAll;

	/**
	 * Decimal form of the nine-bit checkbox mask, recomputed on every save.
	 */
	private String p_condition = "0";

	/**
	 * 初始化view
	 */
	private void initView() {
		// Inflated without a parent and then attached with addView at the end, so this
		// LinearLayout wraps the whole form.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.friendinfo_friendrequirexml, null);
		friendsetting = mContext.getSharedPreferences("friendInfo",
				Context.MODE_PRIVATE);
		friendeditor = friendsetting.edit();
		// Wipes every entry in the file each time the view is built; within this class, entries
		// reappear only when the save button commits them.
		friendeditor.clear().commit();
		app.getJsonDataForApp();

		layout_root = (RelativeLayout) view
				.findViewById(R.id.friendinfo_friendrequire_rootlayout);
		layout_root.setClickable(false);//屏蔽界面
		layout_root.setEnabled(false);

		tv_off = (TextView) view.findViewById(R.id.friendinfo_tvoff);
		requireagestart = (TextView) view
				.findViewById(R.id.friendinfo_friendrequire_agestart);
		requireageto = (TextView) view
				.findViewById(R.id.friendinfo_friendrequire_ageto);
		requirecountry = (TextView) view
				.findViewById(R.id.friendinfo_friendrequire_addresscountry);
		requireprovince = (TextView) view
				.findViewById(R.id.friendinfo_friendrequire_addressprovince);
		requirecity = (TextView) view
				.findViewById(R.id.friendinfo_friendrequire_addresscity);
		requirebodyheightstart = (TextView) view
				.findViewById(R.id.friendinfo_friendrequire_bodyhighstart);
		requirebodyheightto = (TextView) view
				.findViewById(R.id.friendinfo_friendrequire_bodyhighto);
		requiremarriagestatus = (TextView) view
				.findViewById(R.id.friendinfo_friendrequire_maritalstate);
		requireeducationstatus = (TextView) view
				.findViewById(R.id.friendinfo_friendrequire_education);
		requireincomstatus = (TextView) view
				.findViewById(R.id.friendinfo_friendrequire_income);
		requireeastestatus = (TextView) view
				.findViewById(R.id.friendinfo_friendrequire_estate);
		requirechildren = (TextView) view
				.findViewById(R.id.friendinfo_friendrequire_children);
		saveButton = (Button) view
				.findViewById(R.id.friendinfo_friendrequire_infocontinue);

		ageBox = (CheckBox) view.findViewById(R.id.friendinfo_checkboxage);
		addressBox = (CheckBox) view
				.findViewById(R.id.friendinfo_checkboxaddress);
		highBox = (CheckBox) view
				.findViewById(R.id.friendinfo_checkboxbodyheight);
		marrigeBox = (CheckBox) view
				.findViewById(R.id.friendinfo_checkboxmaritalstate);
		degreeBox = (CheckBox) view
				.findViewById(R.id.friendinfo_checkboxeducation);
		incomeBox = (CheckBox) view
				.findViewById(R.id.friendinfo_checkboxincome);
		houseBox = (CheckBox) view.findViewById(R.id.friendinfo_checkboxestate);
		childrenBox = (CheckBox) view
				.findViewById(R.id.friendinfo_checkboxchildren);
		conditionBox = (CheckBox) view
				.findViewById(R.id.friendinfo_checkboxcondition);

		addView(view);
	}

	/**
	 * Needs the dialogs created in setData, so it must run after the constructor; it is only
	 * called once the server load succeeds.
	 */
	private void setListener() {
		requireagestart.setOnClickListener(clickListener);
		requireageto.setOnClickListener(clickListener);
		requirecountry.setOnClickListener(clickListener);
		requireprovince.setOnClickListener(clickListener);
		requirecity.setOnClickListener(clickListener);
		requirebodyheightstart.setOnClickListener(clickListener);
		requirebodyheightto.setOnClickListener(clickListener);
		requiremarriagestatus.setOnClickListener(clickListener);
		requireeducationstatus.setOnClickListener(clickListener);
		requireincomstatus.setOnClickListener(clickListener);
		requireeastestatus.setOnClickListener(clickListener);
		requirechildren.setOnClickListener(clickListener);
		saveButton.setOnClickListener(clickListener);
		addressdialog2.setOnConfirmListener(addressOnConfirmListener);
		commonDialog.setOnConfirmListener(commonDialogOnConfirmListener);
		commonDiaTo.setOnConfirmListener(commonDiaToOnConfirmListener);
		comNumDia.setOnConfirmListener(comNumDialogOnConfirmListener);

	}

	// 设置提示文字并创建选择对话框
	private void setData() {

		// When user_sex is "0" the notice names the 女生权利 round; any other value selects the 男生权利
		// text.
		if (app.user_sex.equals("0")) {
			tv_off.setText("当匹配会员不满足以下条件时，在“女生权利”环节自动灭灯。");
		} else {
			tv_off.setText("当匹配会员不满足以下条件时，在“男生权利”环节自动灭灯。");
		}

		// Each dialog is created once and reused for every tap; the tapped view is passed in on
		// each setDisplay call, so the same dialog can fill different fields.
		addressdialog2 = new AddressDialog2(mContext, R.style.FullScreenDialog);
		commonDialog = new CommonDialogFriend(mContext,
				R.style.FullScreenDialog);
		commonDiaTo = new CommonDialogTo(mContext, R.style.FullScreenDialog);
		comNumDia = new CommonNumDialog(mContext, R.style.FullScreenDialog);

	}

	/**
	 * button的点击事件
	 */
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Dispatches on the tapped view's id; each field opens the dialog that suits it, and
			// the save button runs validation.
			switch (v.getId()) {
			case R.id.friendinfo_friendrequire_addresscountry: // 地址选择内容（国家）
				try {
					// Country, province and city all open the same dialog with all three views, so
					// one confirmation fills the whole address at once.
					addressdialog2.setDisplay(mContext, requirecountry,
							requireprovince, requirecity);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case R.id.friendinfo_friendrequire_addressprovince: // 地址选择内容（省/直辖市）
				try {
					addressdialog2.setDisplay(mContext, requirecountry,
							requireprovince, requirecity);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case R.id.friendinfo_friendrequire_addresscity: // 地址选择内容（城市）
				try {
					addressdialog2.setDisplay(mContext, requirecountry,
							requireprovince, requirecity);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case R.id.friendinfo_friendrequire_bodyhighstart: // 匹配会员的身高范围（开始）
				try {
					// The start picker gets only the start view, while the end picker below also
					// gets the start view, so it sees the current lower bound when it fills the
					// end.
					comNumDia.setDisplay(requirebodyheightstart,
							bodyheightsscope, mContext);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case R.id.friendinfo_friendrequire_bodyhighto: // 匹配会员的身高范围（结束）
				try {
					commonDiaTo.setDisplay(requirebodyheightstart,
							requirebodyheightto, bodyheightsscope, mContext);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case R.id.friendinfo_friendrequire_agestart: // 年龄起始范围（开始）
				try {
					comNumDia
							.setDisplay(requireagestart, agescope, mContext);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case R.id.friendinfo_friendrequire_ageto: // 年龄范围（结束）
				try {
					commonDiaTo.setDisplay(requireagestart, requireageto,
							agescope, mContext);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case R.id.friendinfo_friendrequire_maritalstate: // 匹配会员婚姻状况
				try {
					// The shared option dialog gets the target view, a scope key and the literal
					// "status"; its confirm listener later decides which code field to set from
					// the view id.
					commonDialog.setDisplay(requiremarriagestatus,
							mariagestatusesscope, "status", mContext);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case R.id.friendinfo_friendrequire_education: // 匹配会员学历
				try {
					commonDialog.setDisplay(requireeducationstatus,
							educationstatusesscope, "status", mContext);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case R.id.friendinfo_friendrequire_income: // 匹配会员月收入
				try {
					commonDialog.setDisplay(requireincomstatus,
							incomstatusesscope, "status", mContext);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case R.id.friendinfo_friendrequire_estate: // 匹配会员住房情况
				try {
					commonDialog.setDisplay(requireeastestatus, eastesscope,
							"status", mContext);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case R.id.friendinfo_friendrequire_children: // 匹配会员小孩情况
				try {
					commonDialog.setDisplay(requirechildren,
							childrenstatusscope, "status", mContext);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.friendinfo_friendrequire_infocontinue: // 确定提交
				// Save flow: check that every field has text, build the editor from the current
				// text, check both ranges, then commit and upload only if both ranges are ordered.
				if (isFriendRequireFinishedFilled() == true) {
					try {
						// If building the editor throws, the exception is only printed and
						// friendeditor keeps whatever editor it held before.
						friendeditor = setFriendRequireEditor();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// The ranges are compared as integers. For example, age 30 to 25 shows this
					// message and also fails the check below, so nothing is committed.
					if (Integer.valueOf(p_age_max) < Integer
							.valueOf(p_age_min)) {
						new MessageDialog(mContext, "您的年龄范围输入有误请检查")
								.show();
					}
					if (Integer.valueOf(p_height_max) < Integer
							.valueOf(p_height_min)) {
						new MessageDialog(mContext, "您的身高范围输入有误请检查")
								.show();
					}
					// Equal bounds pass; for example, height 170 to 170 is accepted. Both age and
					// height must hold before the commit runs.
					if (Integer.valueOf(p_age_min) <= Integer.valueOf(p_age_max)
							&& Integer.valueOf(p_height_min) <= Integer
									.valueOf(p_height_max)) {
						// The commit runs before the upload task starts, so the saved entries are
						// on disk before setUserCondition runs; that call receives only the
						// activity.
						friendeditor.commit();
						new SetFriendInfoTask(mContext).execute();// 联网保存征友条件
					}

				} else if (isFriendRequireFinishedFilled() == false) {
					new MessageDialog(mContext, "请检查您的资料是否填写完毕").show();
				}
				break;
			default:
				break;
			}

		}
	};
	/**
	 * 公共选择对话框 （学历；收入；住房；小孩；婚姻）
	 */

	private CommonDialogFriend.OnConfirmListener commonDialogOnConfirmListener = new CommonDialogFriend.OnConfirmListener() {

		@Override
		public void confirm(String name, TextView view, String code) {
			// The text is set before the code is checked, so even a "-2" choice shows its name in
			// the field.
			view.setText(name);
			switch (view.getId()) {
			case R.id.friendinfo_friendrequire_maritalstate: // 匹配会员婚姻状况
				// A "-2" code is never stored, so the field keeps its earlier code; instead a
				// message appears whose button finishes the activity.
				if (!code.equals("-2")) {
					p_marrige_code = code;
				} else {
					new MessageDialog(mContext,
							getResources().getString(R.string.toast_text),
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									mContext.finish();
								}
							}).show();
				}
				break;
			case R.id.friendinfo_friendrequire_education: // 匹配会员学历
				if (!code.equals("-2")) {
					p_degree_code = code;
				} else {
					new MessageDialog(mContext,
							getResources().getString(R.string.toast_text),
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									mContext.finish();
								}
							}).show();
				}

				break;
			case R.id.friendinfo_friendrequire_income: // 匹配会员月收入
				if (!code.equals("-2")) {
					p_income_code = code;
				} else {
					new MessageDialog(mContext,
							getResources().getString(R.string.toast_text),
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									mContext.finish();
								}
							}).show();
				}
				break;
			case R.id.friendinfo_friendrequire_estate: // 匹配会员住房情况
				if (!code.equals("-2")) {
					p_housing_code = code;
				} else {
					new MessageDialog(mContext,
							getResources().getString(R.string.toast_text),
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									mContext.finish();
								}
							}).show();
				}
				break;
			case R.id.friendinfo_friendrequire_children: // 匹配会员小孩情况
				if (!code.equals("-2")) {
					p_haveChildren_code = code;
				} else {
					new MessageDialog(mContext,
							getResources().getString(R.string.toast_text),
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									mContext.finish();
								}
							}).show();
				}
			default:
				break;
			}
		}
	};

	private AddressDialog2.OnConfirmListener addressOnConfirmListener = new AddressDialog2.OnConfirmListener() {

		@Override
		public void confirm(String countryname, String provincename,
				String cityname, TextView countryview, TextView provinceview,
				TextView cityview, String countryId, String provinceId,
				String cityId) {

			// Names go to the three views and ids to the code fields; the ids, not the names, are
			// what the save writes to preferences.
			countryview.setText(countryname);
			provinceview.setText(provincename);
			cityview.setText(cityname);
			p_country_code = countryId;
			p_province_code = provinceId;
			p_city_code = cityId;

		}
	};
	/**
	 * Range pickers only set display text; turning that text into numbers happens in
	 * setFriendRequireEditor at save time.
	 */
	private CommonDialogTo.OnConfirmListener commonDiaToOnConfirmListener = new CommonDialogTo.OnConfirmListener() {

		@Override
		public void confirm(String msg, TextView view) {
			view.setText(msg);
		}
	};

	private CommonNumDialog.OnConfirmListener comNumDialogOnConfirmListener = new CommonNumDialog.OnConfirmListener() {

		@Override
		public void confirm(String msg, TextView view) {
			view.setText(msg);
		}
	};

	/**
	 * mContext and app must be set before initView, which uses both; setData runs after it because
	 * it writes to tv_off, which initView looks up.
	 */
	public FriendRequireView(Activity context) {
		super(context);
		mContext = context;
		app = (MyApplication) mContext.getApplication();
		initView();
		setData();

	}

	/**
	 * Only builds an empty layout: no form is inflated, no dialogs are created, and mContext and
	 * app stay null.
	 */
	public FriendRequireView(Context context) {
		super(context);
	}

	// 异步联网获取各个选项的状态值
	public void refData() {
		// Each call starts a new fetch; a successful reply refills all fields and codes and
		// attaches the listeners again.
		new GetFriendInfoTask(mContext).execute();
	}

	private class GetFriendInfoTask extends
			MyAsyncTask<String, String, UserInfoFull> {
		/**
		 * Set on the background thread when a call fails and read in onPostExecute; when it is
		 * non-null, the result is ignored.
		 */
		String exception = null;

		public GetFriendInfoTask(Activity context) {
			super(context, null, true, true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected UserInfoFull doInBackground(String... params) {
			UserInfoFull userfull = null;
			try {
				// Network, read and JSON failures each map to a different message; in each case
				// the method returns null.
				userfull = GameLib.getInstance(mContext).getUserCondition();
			} catch (HttpException e) {
				exception = getResources().getString(R.string.netexception_text);
				e.printStackTrace();
			} catch (IOException e) {
				exception = "数据读取异常请重试";
				e.printStackTrace();
			} catch (JSONException e) {
				exception = getResources().getString(
						R.string.jsonexception_text);
				e.printStackTrace();
			}
			return userfull;
		}

		@Override
		protected void onPostExecute(UserInfoFull result) {
			super.onPostExecute(result);
			// A failure message takes priority; a null result or a null result code shows nothing
			// at all.
			if (exception != null) {
				new MessageDialog(mContext, exception).show();
			} else if (result != null && result.result != null) {
				if (result.result != null && result.result.equals("suc")) {
					// Listeners are attached here rather than in the constructor, so taps on the
					// form do nothing until the stored requirements have loaded.
					setListener();
					isFriendInfoLoadAll=true;
					PersonInfo2 person = result.personInfo;
					// 将条件值转为9位二进制串，每一位对应一个勾选框
					int condition = Integer.parseInt(person.p_condition);
					String substr = Integer.toBinaryString(condition);
					// Shorter strings are left-padded to nine digits. For example, "5" becomes
					// "101" and then "000000101", which checks houseBox and conditionBox.
					if (substr.length() != 9) {
						int sublen = (9 - substr.length());
						StringBuffer sb = new StringBuffer();
						for (int i = 0; i < sublen; i++) {
							sb.append('0');
						}
						substr = sb.toString() + substr;
						Log.i("substr", substr);
					}
					// Boxes are only ever set to checked here, never cleared, so an unset bit
					// leaves a box in whatever state it already had.
					if (substr.substring(0, 1).equals("1")) {
						ageBox.setChecked(true);
					}
					if (substr.substring(1, 2).equals("1")) {
						addressBox.setChecked(true);
					}

					if (substr.substring(2, 3).equals("1")) {
						highBox.setChecked(true);
					}

					if (substr.substring(3, 4).equals("1")) {
						marrigeBox.setChecked(true);
					}

					if (substr.substring(4, 5).equals("1")) {
						degreeBox.setChecked(true);
					}

					if (substr.substring(5, 6).equals("1")) {
						incomeBox.setChecked(true);
					}

					if (substr.substring(6, 7).equals("1")) {
						houseBox.setChecked(true);
					}

					if (substr.substring(7, 8).equals("1")) {
						childrenBox.setChecked(true);
					}
					if (substr.substring(8).equals("1")) {
						conditionBox.setChecked(true);
					}

					// The display text comes from the server's name fields, while the codes below
					// come from the separate *_code fields; both are needed because the save
					// writes codes, not text.
					requireagestart.setText(person.p_age_min);
					requireageto.setText(person.p_age_max);
					requirebodyheightstart.setText(person.p_height_min);
					requirebodyheightto.setText(person.p_height_max);
					requirecountry.setText(person.p_country);
					requireprovince.setText(person.p_province);
					requirecity.setText(person.p_city);

					requiremarriagestatus.setText(person.p_marrige);
					requireeducationstatus.setText(person.p_degree);
					requireincomstatus.setText(person.p_income);
					requirechildren.setText(person.p_haveChildren);
					requireeastestatus.setText(person.p_housing);

					// 地址使用
					p_country_code = person.p_country_code;
					p_province_code = person.p_province_code;
					p_city_code = person.p_city_code;

					p_marrige_code = person.p_marrige_code;// 婚姻状态
					p_degree_code = person.p_degree_code;// 学位编号
					p_income_code = person.p_income_code;// 收入编号
					p_haveChildren_code = person.p_haveChildren_code;// 小孩状况编号
					p_housing_code = person.p_housing_code;// 房子编号

				} else if (result.result != null && result.result.equals("error")) {
					new MessageDialog(mContext, result.msg).show();
				}
			}
		}
	}

	// 将征友条件写入编辑器
	private SharedPreferences.Editor setFriendRequireEditor()
			throws IOException, JSONException {
		// Returns a fresh, uncommitted editor; the caller decides whether to commit it after
		// checking the ranges.
		SharedPreferences.Editor editor = friendsetting.edit();

		String p_height_min_Text = requirebodyheightstart.getText().toString()
				.trim();
		String p_height_max_Text = requirebodyheightto.getText().toString()
				.trim();
		String p_age_min_Text = requireagestart.getText().toString().trim();
		String p_age_max_Text = requireageto.getText().toString().trim();

		// Open-ended labels become numbers one step outside the range: "145以下" becomes 144 and
		// "195以上" becomes 196, so they compare correctly against plain values like 170.
		if (p_height_min_Text.equals("145以下")) {
			p_height_min = "144";
		} else if (p_height_min_Text.equals("195以上")) {
			p_height_min = "196";
		} else {
			p_height_min = p_height_min_Text;
		}

		if (p_height_max_Text.equals("145以下")) {
			p_height_max = "144";
		} else if (p_height_max_Text.equals("195以上")) {
			p_height_max = "196";
		} else {
			p_height_max = p_height_max_Text;
		}

		// "65以上" is stored as 66; any other age text is kept as it is and must parse as an integer
		// at the comparison in onClick.
		if (p_age_min_Text.equals("65以上")) {
			p_age_min = "66";
		} else {
			p_age_min = p_age_min_Text;
		}

		if (p_age_max_Text.equals("65以上")) {
			p_age_max = "66";
		} else {
			p_age_max = p_age_max_Text;
		}

		editor.putString("p_height_max", p_height_max); // 身高最大值
		editor.putString("p_height_min", p_height_min);
		editor.putString("p_age_max", p_age_max);
		editor.putString("p_age_min", p_age_min);

		// The address and option codes are stored under keys without the _code suffix, for example
		// p_country_code under "p_country".
		editor.putString("p_country", p_country_code);
		editor.putString("p_province", p_province_code);
		editor.putString("p_city", p_city_code);

		editor.putString("p_marrige", p_marrige_code); // 匹配会员的婚姻编码
		editor.putString("p_degree", p_degree_code); // 匹配会员的学历编码
		editor.putString("p_income", p_income_code); // 匹配会员的收入编码
		editor.putString("p_housing", p_housing_code); // 匹配会员的住房情况编码
		editor.putString("p_haveChildren", p_haveChildren_code); // 匹配会员的是否有小孩编码

		// Also updates the p_condition field, so the field always matches the latest saved mask.
		p_condition = getConditionCode();

		editor.putString("p_condition", p_condition); // 勾选条件编码
		return editor;
	}

	/**
	 * Builds a nine-character bit string in checkbox order, with ageBox as the most significant
	 * bit. For example, checking only age and children gives "100000010", which is 258.
	 */
	private String getConditionCode() {
		String conditionString;
		char[] ch = new char[9];
		for (int i = 0; i < 9; i++) {
			ch[i] = '0';
		}
		if (ageBox.isChecked()) {
			ch[0] = '1';
		}
		if (addressBox.isChecked()) {
			ch[1] = '1';
		}

		if (highBox.isChecked()) {
			ch[2] = '1';
		}

		if (marrigeBox.isChecked()) {
			ch[3] = '1';
		}

		if (degreeBox.isChecked()) {
			ch[4] = '1';
		}

		if (incomeBox.isChecked()) {
			ch[5] = '1';
		}

		if (houseBox.isChecked()) {
			ch[6] = '1';
		}

		if (childrenBox.isChecked()) {
			ch[7] = '1';
		}

		if (conditionBox.isChecked()) {
			ch[8] = '1';
		}

		conditionString = new String(ch);
		// Parsing in base 2 and printing in base 10 turns the mask into the format the load path
		// decodes; all boxes unchecked gives "0".
		return new BigInteger(conditionString, 2).toString();
	}

	/**
	 * True only when ten text fields are non-empty after trimming. The country and province text
	 * are not checked; city alone stands for the address.
	 */
	public boolean isFriendRequireFinishedFilled() {
		return requireagestart.getText().toString().trim() != null
				&& !"".equals(requireagestart.getText().toString().trim())
				&& requirecity.getText().toString().trim() != null
				&& !"".equals(requirecity.getText().toString().trim())
				&& requireageto.getText().toString().trim() != null
				&& !"".equals(requireageto.getText().toString().trim())
				&& requirecity.getText().toString().trim() != null
				&& !"".equals(requirecity.getText().toString().trim())
				&& requiremarriagestatus.getText().toString().trim() != null
				&& !"".equals(requiremarriagestatus.getText().toString().trim())
				&& requireeducationstatus.getText().toString().trim() != null
				&& !"".equals(requireeducationstatus.getText().toString().trim())
				&& requireincomstatus.getText().toString().trim() != null
				&& !"".equals(requireincomstatus.getText().toString().trim())
				&& requirechildren.getText().toString().trim() != null
				&& !"".equals(requirechildren.getText().toString().trim())
				&& requireeastestatus.getText().toString().trim() != null
				&& !"".equals(requireeastestatus.getText().toString().trim())
				&& requirebodyheightstart.getText().toString().trim() != null
				&& !"".equals(requirebodyheightstart.getText().toString().trim())
				&& requirebodyheightto.getText().toString().trim() != null
				&& !"".equals(requirebodyheightto.getText().toString().trim());
	}

	// 异步联网保存多选框的值，
	private class SetFriendInfoTask extends
			MyAsyncTask<String, String, UserInfoFull> {
		String exception = null;

		public SetFriendInfoTask(Activity context) {
			super(context, null, true, true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected UserInfoFull doInBackground(String... params) {
			UserInfoFull userInfoFull = null;
			try {
				// The call gets only the activity; whatever it sends is decided inside GameLib,
				// after the save branch has committed the preferences.
				userInfoFull = GameLib.getInstance(mContext).setUserCondition(
						mContext);
			} catch (HttpException e) {
				exception = getResources()
						.getString(R.string.netexception_text);
				e.printStackTrace();
			} catch (IOException e) {
				exception = getResources()
						.getString(R.string.netexception_text);
				e.printStackTrace();
			} catch (JSONException e) {
				exception = getResources().getString(
						R.string.jsonexception_text);
				e.printStackTrace();
			}
			return userInfoFull;
		}

		@Override
		protected void onPostExecute(UserInfoFull result) {
			super.onPostExecute(result);
			// A failure message takes priority; a null result shows nothing.
			if (exception != null) {
				new MessageDialog(mContext, exception).show();
			} else if (result != null && result.result != null) {
				// "suc" confirms the reset to the user, "error" shows the server's message, and
				// any other code is ignored.
				if (result.result != null && result.result.equals("suc")) {
					new MessageDialog(mContext, "征友要求信息重置成功！").show();
				} else if (result.result != null && result.result.equals("error")) {
					new MessageDialog(mContext, result.msg).show();
				}
			}
		}
	}

}
