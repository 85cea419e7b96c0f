/*
 * A LinearLayout that shows the signed-in user's basic profile and lets the user edit it:
 * nickname, birthday, address, height, marital status, education, income, children, housing and
 * sex. Building the view inflates the form, empties the "basicInfo" preferences and creates the
 * picker dialogs, but the form stays inert until refData runs GetBasicInfoTask. A "suc" result
 * fills the fields, copies the server codes into the u_*_code fields and attaches every listener.
 * Dialog confirm callbacks write the chosen names into the TextViews and, for address and the
 * common dialog, keep the matching codes. Saving checks the form, commits codes and texts to the
 * "basicInfo" preferences in setEditor, then starts SetBasicInfoTask.
 */
package com.lanbelia.sincere.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbelia.sincere.MyApplication;
import com.lanbelia.sincere.R;
import com.lanbelia.sincere.activity.HomePageActivity;
import com.lanbelia.sincere.dialog.AddressDialog;
import com.lanbelia.sincere.dialog.BirthdayDialog;
import com.lanbelia.sincere.dialog.CommonDialog;
import com.lanbelia.sincere.dialog.CommonDialogTo;
import com.lanbelia.sincere.dialog.CommonNumDialog;
import com.lanbelia.sincere.entity.PersonInfo2;
import com.lanbelia.sincere.entity.UserInfoFull;
import com.lanbelia.sincere.network.GameLib;

import java.io.IOException;

import org.apache.http.HttpException;
import org.json.JSONException;

public class BasicInfoView extends LinearLayout {
	/**
	 * Display fields filled by the dialogs or by the loaded profile. isbasicInfoFinishedFilled
	 * checks their text, and setEditor reads it directly for birthday and height.
	 */
	private TextView basicbirthdayyear, basicbirthdaymonth, basicbirthdayday,
			basiccountry, basicprovince, basiccity, basicmarriagestatus,
			basiceducationstatus, basicincomstatus, basicchildren,
			basiceastestatus, basicbodyheight;
	private EditText basicnickname;
	private Button saveButton;
	/**
	 * Only its label is changed, to the loaded sex. The value that gets saved is held in u_sex,
	 * not in the button's checked state.
	 */
	private RadioButton maleButton;
	/**
	 * Set to true only by a "suc" result in GetBasicInfoTask and never reset in this class.
	 */
	public boolean isBasicInfoLoadAll;
	private BirthdayDialog birthdaydialog;
	private AddressDialog addressdialog;
	private CommonDialog commonDialog;
	private CommonDialogTo commonDiaTo;
	private CommonNumDialog comNumDia;
	/**
	 * Private "basicInfo" preferences. The single editor below is reused for both the clear in
	 * initView and every save in setEditor.
	 */
	private SharedPreferences basicsetting;
	private SharedPreferences.Editor basiceditor;
	private RelativeLayout layout_root;
	private Activity mContext;
	private MyApplication app;
	/**
	 * Defaults to "1" and is replaced on load: a profile sex of "0" keeps "0", and any other value
	 * becomes "1".
	 */
	private String u_sex = "1";
	/**
	 * Server codes for the picked choices, while the TextViews show only the names. They are null
	 * until a profile load or a dialog pick sets them, and setEditor saves these codes rather than
	 * the displayed text.
	 */
	private String u_country_code,u_province_code,u_city_code,u_marrige_code,u_degree_code,u_income_code,u_haveChildren_code,u_housing_code;
	/**
	 * No listeners are attached here, so no click does anything until refData has run and returned
	 * "suc".
	 */
	public BasicInfoView(Activity context) {
		super(context);
		this.mContext = context;
		initView();
		setData();
	}

	private void initView() {
		// Inflated with no parent, so the XML root's layout_ attributes are not applied; addView
		// at the end attaches it with default LinearLayout parameters.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.friendinfo_basicinfoxml, null);
		basicsetting = mContext
				.getSharedPreferences("basicInfo", Context.MODE_PRIVATE);
		basiceditor = basicsetting.edit();
		// commit writes synchronously, so the preferences file is empty every time this view is
		// built, until setEditor writes it again.
		basiceditor.clear().commit();
		app = (MyApplication) mContext.getApplicationContext();
		app.getJsonDataForApp();
		basicnickname = (EditText) view
				.findViewById(R.id.friendinfo_basicinfo_nickname);
		// Kept disabled until the profile loads successfully, so a failed load leaves the nickname
		// read-only.
		basicnickname.setEnabled(false);
		basicbirthdayyear = (TextView) view
				.findViewById(R.id.friendinfo_basicinfo_birthdayyear);
		basicbirthdaymonth = (TextView) view
				.findViewById(R.id.friendinfo_basicinfo_birthdaymonth);
		basicbirthdayday = (TextView) view
				.findViewById(R.id.friendinfo_basicinfo_birthdayday);
		basiccountry = (TextView) view
				.findViewById(R.id.friendinfo_basicinfo_addresscountry);
		basicprovince = (TextView) view
				.findViewById(R.id.friendinfo_basicinfo_addressprovince);
		basiccity = (TextView) view
				.findViewById(R.id.friendinfo_basicinfo_addresscity);
		basicmarriagestatus = (TextView) view
				.findViewById(R.id.friendinfo_basicinfo_maritalstate);
		basiceducationstatus = (TextView) view
				.findViewById(R.id.friendinfo_basicinfo_education);
		basicincomstatus = (TextView) view
				.findViewById(R.id.friendinfo_basicinfo_income);
		basicchildren = (TextView) view
				.findViewById(R.id.friendinfo_basicinfo_children);
		basiceastestatus = (TextView) view
				.findViewById(R.id.friendinfo_basicinfo_estate);
		basicbodyheight = (TextView) view
				.findViewById(R.id.friendinfo_basicinfo_bodyheight);
		saveButton = (Button) view
				.findViewById(R.id.friendinfo_basicinfo_infocontinue);
		maleButton = (RadioButton) view
				.findViewById(R.id.friendinfo_basicinfo_malebutton);
		// Enabled and made clickable only after a successful load.
		layout_root = (RelativeLayout) view
				.findViewById(R.id.friendinfo_basicinfo_rootlayut);
		addView(view);
	}

	/**
	 * Creates each dialog once per view. Their confirm listeners are attached later in
	 * setListener, not here.
	 */
	private void setData() {
		birthdaydialog = new BirthdayDialog(mContext, R.style.FullScreenDialog);
		addressdialog = new AddressDialog(mContext, R.style.FullScreenDialog);
		commonDialog = new CommonDialog(mContext, R.style.FullScreenDialog);
		commonDiaTo = new CommonDialogTo(mContext, R.style.FullScreenDialog);
		comNumDia = new CommonNumDialog(mContext, R.style.FullScreenDialog);
	}

	/**
	 * Called only after a successful profile load. A second successful refData calls it again, and
	 * since each set call replaces the previous listener, the listeners are not stacked.
	 */
	private void setListener() {
		basicbirthdayyear.setOnClickListener(clickListener);
		basicbirthdaymonth.setOnClickListener(clickListener);
		basicbirthdayday.setOnClickListener(clickListener);
		basiccountry.setOnClickListener(clickListener);
		basicprovince.setOnClickListener(clickListener);
		basiccity.setOnClickListener(clickListener);
		basicmarriagestatus.setOnClickListener(clickListener);
		basiceducationstatus.setOnClickListener(clickListener);
		basicincomstatus.setOnClickListener(clickListener);
		basicchildren.setOnClickListener(clickListener);
		basiceastestatus.setOnClickListener(clickListener);
		basicbodyheight.setOnClickListener(clickListener);
		saveButton.setOnClickListener(clickListener);
		birthdaydialog.setOnConfirmListener(birthdayOnConfirmListener);
		addressdialog.setOnConfirmListener(addressOnConfirmListener);
		commonDialog.setOnConfirmListener(commonDialogOnConfirmListener);
		commonDiaTo.setOnConfirmListener(commonDiaToOnConfirmListener);
		comNumDia.setOnConfirmListener(comNumDialogOnConfirmListener);
	}

	/**
	 * Each call starts a new load task; a success refills every field and overwrites any unsaved
	 * picks.
	 */
	public void refData() {
		new GetBasicInfoTask(mContext).execute();
	}

	/**
	 * Routes each click by view id to the dialog for that field and passes the target TextView,
	 * which the dialog later hands back to its confirm listener. If preparing a dialog throws, the
	 * error is only printed and nothing else happens for that click.
	 */
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.friendinfo_basicinfo_birthdaylayout:
			case R.id.friendinfo_basicinfo_birthdayyear:
			case R.id.friendinfo_basicinfo_birthdaymonth:
			case R.id.friendinfo_basicinfo_birthdayday:
				try {
					birthdaydialog.setDisplay(basicbirthdayyear,
							basicbirthdaymonth, basicbirthdayday, mContext);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.friendinfo_basicinfo_addresslayout:
			case R.id.friendinfo_basicinfo_addresscountry:
			case R.id.friendinfo_basicinfo_addressprovince:
			case R.id.friendinfo_basicinfo_addresscity:
				try {
					addressdialog.setDisplay(mContext, basiccountry,
							basicprovince, basiccity);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case R.id.friendinfo_basicinfo_bodyheightlayout:
			case R.id.friendinfo_basicinfo_bodyheight:
				
				// Height uses the numeric dialog. Its confirm only sets text, so setEditor later
				// converts the text to a value.
				try {
					comNumDia.setDisplay(basicbodyheight, "bodyheightsscope",
							mContext);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.friendinfo_basicinfo_maritallayout:
			case R.id.friendinfo_basicinfo_maritalstate:
				// The same commonDialog serves five fields. The TextView passed in is how
				// commonDialogOnConfirmListener later tells which code field to update.
				try {
					commonDialog.setDisplay(basicmarriagestatus,
							"mariagestatusesscope", "status",
							mContext);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case R.id.friendinfo_basicinfo_educationlayout:
			case R.id.friendinfo_basicinfo_education:
				try {
					commonDialog.setDisplay(basiceducationstatus,
							"educationstatusesscope", "status",
							mContext);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.friendinfo_basicinfo_incomelayout:
			case R.id.friendinfo_basicinfo_income:
				try {
					commonDialog.setDisplay(basicincomstatus,
							"incomstatusesscope", "status",
							mContext);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case R.id.friendinfo_basicinfo_estatelayout:
			case R.id.friendinfo_basicinfo_estate:
				try {
					commonDialog.setDisplay(basiceastestatus,
							"eastesscope", "status", mContext);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case R.id.friendinfo_basicinfo_childrenlayout:
			case R.id.friendinfo_basicinfo_children:
				try {
					commonDialog.setDisplay(basicchildren,
							"childrenstatusscope", "status", mContext);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// setEditor must commit before the task starts, so that the values are already on disk
			// when the upload begins.
			case R.id.friendinfo_basicinfo_infocontinue:
				if (isbasicInfoFinishedFilled()) {
					setEditor();
					new SetBasicInfoTask(mContext).execute(new String[] {});
				} else {
					// Shows a prompt and saves nothing when a checked field is empty.
					new MessageDialog(mContext, "请检查您的资料是否填写完毕")
							.show();
				}

				break;
			default:
				break;
			}
		}
	};
	/**
	 * Only the three texts are kept, with no code. setEditor later joins them into one birthday
	 * string.
	 */
	private BirthdayDialog.OnConfirmListener birthdayOnConfirmListener = new BirthdayDialog.OnConfirmListener() {

		@Override
		public void confirm(String year, TextView yearView, String month,
				TextView monthView, String day, TextView dayView) {
			yearView.setText(year);
			monthView.setText(month);
			dayView.setText(day);
		}
	};
	/**
	 * Names go to the TextViews and codes to the fields, so the saved address is the code triple,
	 * not the displayed names.
	 */
	private AddressDialog.OnConfirmListener addressOnConfirmListener = new AddressDialog.OnConfirmListener() {

		@Override
		public void confirm(String country, String province, String city, TextView etcountry,TextView etprovince, TextView etcity, String countryCode, String provinceCode, String cityCode) {
			etcountry.setText(country);
			etprovince.setText(province);
			etcity.setText(city);
			
			u_country_code = countryCode;
			u_province_code = provinceCode;
			u_city_code = cityCode;
		}
	};
	/**
	 * The name is always shown, even for code "-1". With "-1" the previous code is kept and a
	 * message appears whose button finishes the activity.
	 */
	private CommonDialog.OnConfirmListener commonDialogOnConfirmListener = new CommonDialog.OnConfirmListener() {

		@Override
		public void confirm(String name, TextView view, String code) {
			view.setText(name);
			// Picks the code field by the id of the TextView the dialog was opened for. An
			// unlisted id only updates the text.
			switch (view.getId()) {
			case R.id.friendinfo_basicinfo_maritalstate:
				if (!code.equals("-1")) {
					u_marrige_code = code;
				} else {
					new MessageDialog(mContext, getResources().getString(
							R.string.toast_text),
							new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									mContext.finish();
								}
							}).show();
				}
				break;
			case R.id.friendinfo_basicinfo_education:
				if (!code.equals("-1")) {
					u_degree_code = code;
				} else {
					new MessageDialog(mContext, getResources().getString(
							R.string.toast_text),
							new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									mContext.finish();
								}
							}).show();
				}
				break;
			case R.id.friendinfo_basicinfo_income:
				if (!code.equals("-1")) {
					u_income_code = code;
				} else {
					new MessageDialog(mContext, getResources().getString(
							R.string.toast_text),
							new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									mContext.finish();
								}
							}).show();
				}
				break;
			case R.id.friendinfo_basicinfo_estate:
				if (!code.equals("-1")) {
					u_housing_code = code;
				} else {
					new MessageDialog(mContext, getResources().getString(
							R.string.toast_text),
							new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									mContext.finish();
								}
							}).show();
				}
				break;
			case R.id.friendinfo_basicinfo_children:
				if (!code.equals("-1")) {
					u_haveChildren_code = code;
				} else {
					new MessageDialog(mContext, getResources().getString(
							R.string.toast_text),
							new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									mContext.finish();
								}
							}).show();
				}
				break;

			default:
				break;
			}

		}
	};
	/**
	 * Sets the text only and stores no code.
	 */
	private CommonDialogTo.OnConfirmListener commonDiaToOnConfirmListener = new CommonDialogTo.OnConfirmListener() {

		@Override
		public void confirm(String name, TextView view) {
			view.setText(name);

		}
	};
	/**
	 * Text only. Boundary labels such as "145以下" are mapped to numbers in setEditor.
	 */
	private CommonNumDialog.OnConfirmListener comNumDialogOnConfirmListener = new CommonNumDialog.OnConfirmListener() {

		@Override
		public void confirm(String name, TextView view) {
			view.setText(name);
		}
	};

	/**
	 * Loads the current profile in the background and, on success, turns the form live.
	 */
	private class GetBasicInfoTask extends
			MyAsyncTask<String, String, UserInfoFull> {
		/**
		 * Holds the user-facing error text from doInBackground; when set, onPostExecute shows it
		 * instead of reading the result.
		 */
		String exception = null;

		public GetBasicInfoTask(Activity context) {
			super(context, null, true, true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected UserInfoFull doInBackground(String... params) {

			UserInfoFull userFull = null;
			try {
				userFull = GameLib.getInstance(mContext).getUserProfile();
			} catch (HttpException e) {
				exception = getResources().getString(R.string.netexception_text);
				e.printStackTrace();
			} catch (IOException e) {
				exception = getResources().getString(R.string.netexception_text);
				e.printStackTrace();
			} catch (JSONException e) {
				exception = getResources().getString(R.string.jsonexception_text);
				e.printStackTrace();
			}

			return userFull;
		}

		@Override
		protected void onPostExecute(UserInfoFull result) {
			super.onPostExecute(result);
			if (exception != null) {
				new MessageDialog(mContext, exception).show();
			} else if (result != null && result.result != null) {

				if (result.result
						.equals("suc")) {
					// This is the only place listeners are attached, which is why the form is
					// inert after a failed load.
					setListener();

					basicnickname.setEnabled(true);
					layout_root.setEnabled(true);
					layout_root.setClickable(true);

					isBasicInfoLoadAll = true;
					PersonInfo2 person = result.personInfo;
					// person and its u_sex must be non-null here. "0" labels the button "女" and
					// anything else labels it "男".
					if (person.u_sex.equals("0")) {
						maleButton.setText("女");
						u_sex = "0";
					} else {
						maleButton.setText("男");
						u_sex = "1";

					}
					basicbirthdayyear.setText(result.u_birthday_y);
					basicbirthdaymonth.setText(result.u_birthday_m);
					basicbirthdayday.setText(result.u_birthday_d);
					basicnickname.setText(person.u_name);
					
					basicbodyheight.setText(person.u_height);
					Log.d("countrycode+", person.u_country);
					Log.d("provincecode+", person.u_province);
					
					basiccountry.setText(person.u_country);
					basicprovince.setText(person.u_province);
					basiccity.setText(person.u_city);
					
					basicmarriagestatus.setText(person.u_marrige);
					basiceducationstatus.setText(person.u_degree);
					basicincomstatus.setText(person.u_income);
					basicchildren.setText(person.u_haveChildren);
					basiceastestatus.setText(person.u_housing);

					// Seeding the codes from the profile means saving without opening a dialog
					// sends back the loaded codes unchanged.
					u_country_code = person.u_country_code;
					u_province_code = person.u_province_code;
					u_city_code = person.u_city_code;
					
					u_marrige_code = person.u_marrige_code;
					u_degree_code = person.u_degree_code;
					u_income_code = person.u_income_code;
					u_haveChildren_code = person.u_haveChildren_code;
					u_housing_code = person.u_housing_code;
					

				} else if (result.result
						.equals("error")) {
					new MessageDialog(mContext, result.msg).show();
				}
			}
		}
	}

	/**
	 * Writes codes for address and choices, but text for birthday, name and height. For example,
	 * year "1990", month "5" and day "12" become "1990-5-12". commit is synchronous, so the caller
	 * can start the upload right after.
	 */
	private void setEditor() {
		basiceditor.putString("u_country", u_country_code);
		basiceditor.putString("u_province", u_province_code);
		basiceditor.putString("u_city", u_city_code);
		String u_birthday = basicbirthdayyear.getText().toString().trim()
				+ "-" + basicbirthdaymonth.getText().toString().trim() + "-"
				+ basicbirthdayday.getText().toString().trim();
		basiceditor.putString("u_birthday", u_birthday);
		basiceditor.putString("u_name", basicnickname.getText().toString().trim());
		String u_height;
		// Boundary labels are mapped just outside the range: "145以下" becomes "144" and "195以上"
		// becomes "196". Any other text, such as "170", is saved as-is.
		if (basicbodyheight.getText().toString().trim().equals("145以下")) {
			u_height = "144";
			basiceditor.putString("u_height", u_height);
		} else if (basicbodyheight.getText().toString().trim().equals("195以上")) {
			u_height = "196";
			basiceditor.putString("u_height", u_height);
		} else {
			u_height = basicbodyheight.getText().toString().trim();
			basiceditor.putString("u_height", u_height);
		}
		
		basiceditor.putString("u_marrige", u_marrige_code);
		basiceditor.putString("u_degree", u_degree_code);
		basiceditor.putString("u_income", u_income_code);
		basiceditor.putString("u_haveChildren", u_haveChildren_code);
		basiceditor.putString("u_housing", u_housing_code);
		basiceditor.putString("u_sex", u_sex);

		basiceditor.commit();

	}

	/**
	 * Only the year and the province are checked out of the birthday and address fields. Month,
	 * day, country and city can be empty and still pass, and sex is never checked.
	 */
	public boolean isbasicInfoFinishedFilled() {
		if (basicbirthdayyear.getText().toString().trim() != null
				&& !"".equals(basicbirthdayyear.getText().toString().trim())
				&& basicprovince.getText().toString().trim() != null
				&& !"".equals(basicprovince.getText().toString().trim())
				&& basicmarriagestatus.getText().toString().trim() != null
				&& !"".equals(basicmarriagestatus.getText().toString().trim())
				&& basiceducationstatus.getText().toString().trim() != null
				&& !"".equals(basiceducationstatus.getText().toString().trim())
				&& basicincomstatus.getText().toString().trim() != null
				&& !"".equals(basicincomstatus.getText().toString().trim())
				&& basicchildren.getText().toString().trim() != null
				&& !"".equals(basicchildren.getText().toString().trim())
				&& basiceastestatus.getText().toString().trim() != null
				&& !"".equals(basiceastestatus.getText().toString().trim())
				&& basicnickname.getText().toString().trim() != null
				&& !"".equals(basicnickname.getText().toString().trim())
				&& basicbodyheight.getText().toString().trim() != null
				&& !"".equals(basicbodyheight.getText().toString().trim()))

		{
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Builds an empty layout: initView and setData are not run, so no child views, preferences or
	 * dialogs exist on this path.
	 */
	public BasicInfoView(Context context) {

		super(context);
	}
	
	/**
	 * Uploads the profile after setEditor has committed the "basicInfo" preferences.
	 */
	private class SetBasicInfoTask extends
	MyAsyncTask<String, String, UserInfoFull> {
		String exception = null;

		public SetBasicInfoTask(Activity context) {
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
				// Passes the activity rather than any field values; the values this view prepares
				// are the ones setEditor just committed.
				userInfoFull = GameLib.getInstance(mContext).setUserProfile(mContext);
			} catch (HttpException e) {
				exception = getResources().getString(R.string.netexception_text);
				e.printStackTrace();
			} catch (IOException e) {
				exception = getResources().getString(R.string.netexception_text);
				e.printStackTrace();
			} catch (JSONException e) {
				exception = getResources().getString(R.string.jsonexception_text);
				e.printStackTrace();
			}

			return userInfoFull;
		}

		@Override
		protected void onPostExecute(UserInfoFull result) {
			super.onPostExecute(result);
			// Same outcome order as GetBasicInfoTask: an error message first, then "suc" or
			// "error", and anything else is ignored.
			if (exception != null) {
				new MessageDialog(mContext, exception).show();
			} else if (result != null && result.result != null) {
				if (result.result.equals("suc")) {
					// On success, clears the application's game info and sets ticketTime on
					// HomePageActivity to -1, but only when an instance is present.
					app.setGameInfo(null);
					if(HomePageActivity.instance != null)
						HomePageActivity.instance.ticketTime = -1;
					new MessageDialog(mContext, "信息重置成功!").show();
					
				} else if (result.result.equals("error")) {
					new MessageDialog(mContext, result.msg).show();
				}
			}
		}
	}
}
