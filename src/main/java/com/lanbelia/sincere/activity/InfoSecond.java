/*
 * Collects a player's basic profile (nickname, height, birthday, birthplace, marriage, education,
 * income, children, housing and sex) through picker dialogs, then submits it and moves on to the
 * screen the server names. The picker views share one click listener, and one text watcher turns
 * the continue button on only while every required view has non-empty text. The dialog confirm
 * listeners fill the views and keep option codes in fields. On continue, those codes and texts are
 * committed to a private preferences file before InfoTask calls GameLib.getBasicInfo. The task's
 * result fields view and step then decide which activity starts next.
 */
package com.lanbelia.sincere.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbelia.sincere.MyApplication;
import com.lanbelia.sincere.MyApplication.Mode;
import com.lanbelia.sincere.R;
import com.lanbelia.sincere.dialog.AddressDialog;
import com.lanbelia.sincere.dialog.BackHomePageDialog;
import com.lanbelia.sincere.dialog.BirthdayDialog;
import com.lanbelia.sincere.dialog.CommonDialog;
import com.lanbelia.sincere.dialog.CommonNumDialog;
import com.lanbelia.sincere.entity.Encourage;
import com.lanbelia.sincere.entity.GameInfo;
import com.lanbelia.sincere.network.GameLib;
import com.lanbelia.sincere.view.MessageDialog;
import com.lanbelia.sincere.view.MyAsyncTask;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpException;
import org.json.JSONException;

public class InfoSecond extends BaseGameActivity {

	// 定义自己所需的属性
	private EditText nickname;
	private TextView bodyheight;
	private TextView birthdayyear;
	private TextView birthdaymonth;
	private TextView birthdayday;
	private TextView country;
	private TextView province;
	private TextView city;
	private TextView marriagestatus;
	private TextView educationstatus;
	private TextView incomstatus;
	private TextView children;
	private TextView eastestatus;
	private RelativeLayout rootlayout;

	// 添加一个完成按钮监听
	private Button infocontinue;

	private BirthdayDialog birthdaydialog;
	private AddressDialog addressdialog;
	private CommonDialog commonDialog;
	private CommonNumDialog comNumDia;

	// 获取的基本信息传递到InfoMale InfoFemale 使用
	private RadioButton femaleButton;
	private MyApplication app;

	private SharedPreferences setting;
	private SharedPreferences.Editor editor;

	/**
	 * Scope keys passed to the number and option dialogs, which use them to pick the option list
	 * to show for each field.
	 */
	private final String bodyheightsscope = "bodyheightsscope";
	private final String incomstatusesscope = "incomstatusesscope";
	private final String childrenstatusscope = "childrenstatusscope";
	private final String eastesscope = "eastesscope";
	private final String educationstatusesscope = "educationstatusesscope";

	private final String mariagestatusesscope = "mariagestatusesscope";

	/**
	 * Name of the private preferences file that is cleared on creation and written on continue.
	 */
	private final String SETTING_INFO = "setinfo";

	/**
	 * Passed as the third argument of every CommonDialog.setDisplay call.
	 */
	private final String STATUS = "status";

	private String u_name;

	private String u_height;

	private String u_birthday;

	/**
	 * The option codes below stay null until their dialog confirms, and are written to preferences
	 * as they stand when continue is pressed.
	 */
	private String u_country_code;

	private String u_province_code;

	private String u_city_code;

	private String u_marrige_code;

	private String u_degree_code;

	private String u_income_code;

	private String u_haveChildren_code;

	private String u_housing_code;

	// 判断进入下一个界面状态值
	private boolean isfinished;

	/**
	 * The content view is set before getView so that findViewById finds the views. getView runs
	 * before the background and listeners are set, because both use the fields it assigns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.infosecond);
		app = (MyApplication) getApplication();
		initMenu();
		// Called on the application object before any dialog is built.
		app.getJsonDataForApp();
		getView();

		Drawable d = getResources().getDrawable(
				R.drawable.background_infofill);
		// The background is set in code on the root layout rather than taken from the layout file.
		rootlayout.setBackgroundDrawable(d);

		setting = getSharedPreferences(SETTING_INFO, Context.MODE_PRIVATE);
		editor = setting.edit();
		// Wipes every value left in the preferences file by an earlier run, so only values from
		// this screen are present when continue commits.
		editor.clear().commit();

		birthdaydialog = new BirthdayDialog(this, R.style.FullScreenDialog);
		addressdialog = new AddressDialog(this, R.style.FullScreenDialog);
		commonDialog = new CommonDialog(this, R.style.FullScreenDialog);
		comNumDia = new CommonNumDialog(this, R.style.FullScreenDialog);

		// Every picker shares one click listener that dispatches on the view id. The continue
		// button is not registered here, so it does nothing until the fields are first found
		// complete.
		birthdayyear.setOnClickListener(onClicklistener);
		birthdaymonth.setOnClickListener(onClicklistener);
		birthdayday.setOnClickListener(onClicklistener);
		country.setOnClickListener(onClicklistener);
		province.setOnClickListener(onClicklistener);
		city.setOnClickListener(onClicklistener);
		marriagestatus.setOnClickListener(onClicklistener);
		educationstatus.setOnClickListener(onClicklistener);
		incomstatus.setOnClickListener(onClicklistener);
		children.setOnClickListener(onClicklistener);
		eastestatus.setOnClickListener(onClicklistener);
		bodyheight.setOnClickListener(onClicklistener);
		// 后退监听
		backBtn.setOnClickListener(onClicklistener);

		// Each dialog type gets its own confirm listener, which writes the chosen values back into
		// the views it was given.
		birthdaydialog.setOnConfirmListener(birthdayOnConfirmListener);
		addressdialog.setOnConfirmListener(addressOnConfirmListener);
		commonDialog.setOnConfirmListener(commonDialogOnConfirmListener);
		comNumDia.setOnConfirmListener(comNumDialogOnConfirmListener);
		// Month and country have no watcher. Their values are only checked again when a watched
		// field changes or a view is clicked.
		nickname.addTextChangedListener(textWatcherListener);
		birthdayyear.addTextChangedListener(textWatcherListener);
		birthdayday.addTextChangedListener(textWatcherListener);
		province.addTextChangedListener(textWatcherListener);
		city.addTextChangedListener(textWatcherListener);
		marriagestatus.addTextChangedListener(textWatcherListener);
		educationstatus.addTextChangedListener(textWatcherListener);
		incomstatus.addTextChangedListener(textWatcherListener);
		children.addTextChangedListener(textWatcherListener);
		eastestatus.addTextChangedListener(textWatcherListener);
		bodyheight.addTextChangedListener(textWatcherListener);
	}

	/**
	 * Serves the pickers, the back button and, once enabled, the continue button. The enable state
	 * is refreshed before the switch, so a continue click acts on the fields as they are now.
	 */
	private View.OnClickListener onClicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Re-evaluated on every click as well as on text changes. The dialogs set day and city
			// last, and those carry a TextWatcher, so a choice there updates the button at once.
			if (isFinishedFilled() == true) {
				infocontinue.setTextColor(Color.BLACK);
				infocontinue.setBackgroundResource(R.drawable.button_short);
				infocontinue.setClickable(true);
				infocontinue.setOnClickListener(onClicklistener);
				isfinished = true;
			} else {
				infocontinue.setTextColor(getResources().getColor(
						R.color.button_disable));
				infocontinue
						.setBackgroundResource(R.drawable.button_shortnew);
				infocontinue.setClickable(false);
				isfinished = false;
			}

			switch (v.getId()) {
			// 出生年月选择
			case R.id.infosecond_birthdayyear:
				// Year, month and day all open the same birthday dialog with all three views, so
				// any of them can set the whole date.
				try {
					birthdaydialog.setDisplay(birthdayyear, birthdaymonth,
							birthdayday, InfoSecond.this);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case R.id.infosecond_birthdaymonth:
				try {
					birthdaydialog.setDisplay(birthdayyear, birthdaymonth,
							birthdayday, InfoSecond.this);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case R.id.infosecond_birthdayday:
				try {
					birthdaydialog.setDisplay(birthdayyear, birthdaymonth,
							birthdayday, InfoSecond.this);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// 出生地选择国家
			case R.id.infosecond_addresscountry:
				// Country, province and city all open one address dialog holding all three views.
				// Its confirm listener also keeps the matching codes.
				try {
					addressdialog.setDisplay(InfoSecond.this, country,
							province, city);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// 出生地省份
			case R.id.infosecond_addressprovince:
				try {
					addressdialog.setDisplay(InfoSecond.this, country,
							province, city);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// 出生地城市
			case R.id.infosecond_addresscity:
				try {
					addressdialog.setDisplay(InfoSecond.this, country,
							province, city);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// 选择身高
			case R.id.infosecond_bodyheight:
				try {
					// Height uses the numeric dialog keyed by its scope. The chosen text is mapped
					// to a number on continue.
					comNumDia.setDisplay(bodyheight, bodyheightsscope, InfoSecond.this);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// 月收入
			case R.id.infosecond_income:
				try {
					// Each status field opens the shared option dialog with its own scope key. The
					// confirm listener then stores the code by the view's id.
					commonDialog.setDisplay(incomstatus,
							incomstatusesscope, STATUS,InfoSecond.this);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				break;
			// 是否拥有婚姻
			case R.id.infosecond_maritalstate:
				try {
					commonDialog.setDisplay(marriagestatus,
							mariagestatusesscope, STATUS,InfoSecond.this);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				break;
			// 教育状况
			case R.id.infosecond_education:
				try {
					commonDialog.setDisplay(educationstatus,
							educationstatusesscope, STATUS,InfoSecond.this);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				break;
			// 是否有孩子
			case R.id.infosecond_children:
				try {
					commonDialog.setDisplay(children,
							childrenstatusscope, STATUS,InfoSecond.this);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				break;
			// 房产
			case R.id.infosecond_estate:
				try {
					commonDialog.setDisplay(eastestatus, eastesscope,
							STATUS,InfoSecond.this);
				} catch (JSONException e) {
					e.printStackTrace();
				}
	
				break;
			// 点击完成,发起信息完成请求
			case R.id.infosecond_infocontinue:
				// isfinished was refreshed at the top of this listener, so an incomplete form
				// reaches the message instead.
				if (isfinished == true) {
					// 基本地址信息,格式传递
					editor.putString("u_country", u_country_code);
					// Address values are the codes kept by the address confirm listener, not the
					// displayed names.
					editor.putString("u_province", u_province_code);
					editor.putString("u_city", u_city_code);
					// Joins the three displayed texts with hyphens and no padding. For example,
					// "1990", "5" and "8" become "1990-5-8".
					u_birthday = birthdayyear.getText().toString().trim()+"-"+birthdaymonth.getText().toString().trim()+"-"+birthdayday.getText().toString().trim();
					// 添加人物出生日期-借口给出的参数日期
					editor.putString("u_birthday",
							u_birthday);

					// 用户昵称
					u_name = nickname.getText().toString().trim();
					editor.putString("u_name", u_name);

					// 身高
					if (bodyheight.getText()
							.toString().trim().equals("145以下")) {
						// The two open-ended labels become numbers just outside the range: "145以下"
						// becomes "144" and "195以上" becomes "196". Any other label, such as "170",
						// is stored as shown.
						u_height = "144";
						editor.putString("u_height",
								u_height);
					} else if (bodyheight.getText()
							.toString().trim().equals("195以上")) {
						u_height = "196";
						editor.putString("u_height",
								u_height);
					} else {
						u_height = bodyheight.getText()
								.toString().trim();
						editor.putString("u_height",
								u_height);
					}

					// 婚姻
					editor.putString("u_marrige", u_marrige_code);

					// 教育
					editor.putString("u_degree", u_degree_code);

					// 收入
					editor.putString("u_income", u_income_code);

					// 有无小孩
					editor.putString("u_haveChildren", u_haveChildren_code);

					// 房产
					editor.putString("u_housing", u_housing_code);

					// 添加性别
					if (femaleButton.isChecked() == true) {
						// Female gives "0" and anything else gives "1". The value is kept on the
						// application object because InfoTask's routing reads it there.
						app.user_sex = "0";
						
					} else
						app.user_sex = "1";
					editor.putString("u_sex", app.user_sex);
					// commit writes synchronously, so every value is stored before the task is
					// started on the next line.
					editor.commit();
					
					// The activity is passed as the task parameter, but doInBackground does not
					// read its params.
					new InfoTask(InfoSecond.this).execute(InfoSecond.this);
				
				} else {
					new MessageDialog(InfoSecond.this, "请检查您的资料是否填写完毕")
							.show();
				}
				break;
			// 后退事件
			case R.id.game_menu_button_back:
				// Confirming starts the home page without finishing this activity. Dismissing the
				// dialog leaves the form as it is.
				BackHomePageDialog backHomePageDialog = new BackHomePageDialog(
						InfoSecond.this,
						getResources().getString(R.string.backhome_text),
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								startActivity(new Intent(InfoSecond.this,
										HomePageActivity.class));
							}
						});
				backHomePageDialog.show();
				break;

			default:
				break;
			}

		}

	};

	/**
	 * Sets all three date views. Setting the day view fires the text watcher and refreshes the
	 * continue button.
	 */
	private BirthdayDialog.OnConfirmListener birthdayOnConfirmListener = new BirthdayDialog.OnConfirmListener() {

		@Override
		public void confirm(String value1, TextView tv1, String value2,
				TextView tv2, String value3, TextView tv3) {
			tv1.setText(value1);
			tv2.setText(value2);
			tv3.setText(value3);
		}
	};

	/**
	 * Shows the three names and keeps the three codes for the preferences write on continue. A
	 * later confirm overwrites both.
	 */
	private AddressDialog.OnConfirmListener addressOnConfirmListener = new AddressDialog.OnConfirmListener() {

		@Override
		public void confirm(String value1, String value2, String value3,
				TextView et1, TextView et2, TextView et3,
				String countryCode, String provinceCode,
				String cityCode) {

			et1.setText(value1);
			et2.setText(value2);
			et3.setText(value3);
			u_country_code = countryCode;
			u_province_code = provinceCode;
			u_city_code = cityCode;

		}
	};

	/**
	 * The chosen text is shown before the code is checked. A code of "-1" leaves the stored code
	 * unchanged and shows a message whose button finishes the activity.
	 */
	private CommonDialog.OnConfirmListener commonDialogOnConfirmListener = new CommonDialog.OnConfirmListener() {

		@Override
		public void confirm(String value1, TextView tv1, String code) {
			tv1.setText(value1);
			switch (tv1.getId()) {
			// The marriage, education, income, children and estate branches follow the same
			// pattern, each storing into its own code field.
			case R.id.infosecond_maritalstate:
				if(!code.equals("-1")){
					u_marrige_code = code;
				} else {
					new MessageDialog(InfoSecond.this,
							getResources().getString(R.string.toast_text),
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									InfoSecond.this.finish();
								}
							}).show();
				
				}
				break;
			case R.id.infosecond_education:
				if(!code.equals("-1")){
					u_degree_code = code;
				} else {
					new MessageDialog(InfoSecond.this,
							getResources().getString(R.string.toast_text),
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									InfoSecond.this.finish();
								}
							}).show();
				
				}
				break;
			case R.id.infosecond_income:
				if(!code.equals("-1")){
					u_income_code = code;
				} else {
					new MessageDialog(InfoSecond.this,
							getResources().getString(R.string.toast_text),
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									InfoSecond.this.finish();
								}
							}).show();
				
				}
				break;

			case R.id.infosecond_children:
				if(!code.equals("-1")){
					u_haveChildren_code = code;
				} else {
					new MessageDialog(InfoSecond.this,
							getResources().getString(R.string.toast_text),
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									InfoSecond.this.finish();
								}
							}).show();
				
				}
				break;
			case R.id.infosecond_estate:
				if(!code.equals("-1")){
					u_housing_code = code;
				} else {
					new MessageDialog(InfoSecond.this,
							getResources().getString(R.string.toast_text),
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									InfoSecond.this.finish();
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
	 * Only sets the height text. The mapping to a number happens on continue.
	 */
	private CommonNumDialog.OnConfirmListener comNumDialogOnConfirmListener = new CommonNumDialog.OnConfirmListener() {

		@Override
		public void confirm(String value, TextView tv) {
			tv.setText(value);
		}
	};

	// 编辑框状态监听
	private TextWatcher textWatcherListener = new TextWatcher() {

		// Same enable and disable logic as the click listener. Setting the click listener again
		// each time only replaces it with the same one.
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// 编辑信息完成后，状态修改
			if (isFinishedFilled() == true) {
				infocontinue.setTextColor(Color.BLACK);
				infocontinue.setBackgroundResource(R.drawable.button_short);
				infocontinue.setClickable(true);
				infocontinue.setOnClickListener(onClicklistener);// 添加监听器
				isfinished = true;
			} else {
				infocontinue.setTextColor(getResources().getColor(
						R.color.button_disable));

				infocontinue
						.setBackgroundResource(R.drawable.button_shortnew);
				infocontinue.setClickable(false);// onClick事件不可用
				isfinished = false;
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Overridden without calling super, so the back key never closes this screen directly. It only
	 * offers the dialog that starts the home page.
	 */
	@Override
	public void onBackPressed() {
		BackHomePageDialog backHomePageDialog = new BackHomePageDialog(
				InfoSecond.this,
				getResources().getString(R.string.backhome_text),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(InfoSecond.this,
								HomePageActivity.class));
					}
				});
		backHomePageDialog.show();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Asks the runtime for a garbage collection after the activity is torn down.
		System.gc();
	}

	/**
	 * Assigns every view field used by the listeners and by isFinishedFilled. Any id missing from
	 * the layout would leave its field null.
	 */
	private void getView() {

		rootlayout = (RelativeLayout) findViewById(R.id.infosecond_rootlayut);
		nickname = (EditText) findViewById(R.id.infosecond_nickname);
		bodyheight = (TextView) findViewById(R.id.infosecond_bodyheight);
		birthdayyear = (TextView) findViewById(R.id.infosecond_birthdayyear);
		birthdaymonth = (TextView) findViewById(R.id.infosecond_birthdaymonth);
		birthdayday = (TextView) findViewById(R.id.infosecond_birthdayday);
		country = (TextView) findViewById(R.id.infosecond_addresscountry);
		province = (TextView) findViewById(R.id.infosecond_addressprovince);
		city = (TextView) findViewById(R.id.infosecond_addresscity);
		educationstatus = (TextView) findViewById(R.id.infosecond_education);
		marriagestatus = (TextView) findViewById(R.id.infosecond_maritalstate);
		incomstatus = (TextView) findViewById(R.id.infosecond_income);
		children = (TextView) findViewById(R.id.infosecond_children);
		infocontinue = (Button) findViewById(R.id.infosecond_infocontinue);

		eastestatus = (TextView) findViewById(R.id.infosecond_estate);
		femaleButton = (RadioButton) findViewById(R.id.infosecond_femalebutton);

	}

	// 判断所有必填项是否已填写
	public boolean isFinishedFilled() {
		// Twelve views must hold non-blank text after trimming, so a nickname of only spaces
		// fails. The sex radio button is not checked, because it always yields a value.
		return birthdayyear.getText().toString().trim() != null
				&& !"".equals(birthdayyear.getText().toString().trim())
				&& birthdaymonth.getText().toString().trim() != null
				&& !"".equals(birthdaymonth.getText().toString().trim())
				&& birthdayday.getText().toString().trim() != null
				&& !"".equals(birthdayday.getText().toString().trim())
				&& province.getText().toString().trim() != null
				&& !"".equals(province.getText().toString().trim())
				&& city.getText().toString().trim() != null
				&& !"".equals(city.getText().toString().trim())
				&& marriagestatus.getText().toString().trim() != null
				&& !"".equals(marriagestatus.getText().toString().trim())
				&& educationstatus.getText().toString().trim() != null
				&& !"".equals(educationstatus.getText().toString().trim())
				&& incomstatus.getText().toString().trim() != null
				&& !"".equals(incomstatus.getText().toString().trim())
				&& children.getText().toString().trim() != null
				&& !"".equals(children.getText().toString().trim())
				&& eastestatus.getText().toString().trim() != null
				&& !"".equals(eastestatus.getText().toString().trim())
				&& nickname.getText().toString().trim() != null
				&& !"".equals(nickname.getText().toString().trim())
				&& bodyheight.getText().toString().trim() != null
				&& !"".equals(bodyheight.getText().toString().trim());
	}

	/**
	 * Runs the profile request off the UI thread and routes on the reply. Errors and the "error"
	 * reply only show a message and leave the form open.
	 */
	public class InfoTask extends MyAsyncTask<Context, String, GameInfo> {
		/**
		 * Holds a user-facing message set in the background when a call fails. If it is non-null,
		 * it takes priority over any result in onPostExecute.
		 */
		String exception = null;

		public InfoTask(Activity context) {
			super(context, null, true, true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected GameInfo doInBackground(Context... params) {

			// Stays null when any of the three exceptions is caught.
			GameInfo basicReq = null;
			try {
				basicReq = GameLib.getInstance(InfoSecond.this).getBasicInfo(InfoSecond.this);
			} catch (HttpException e) {
				// HTTP and IO failures share the network message. JSON failures get their own
				// message.
				exception = getResources().getString(R.string.netexception_text);
				e.printStackTrace();
			} catch (IOException e) {
				exception = getResources().getString(R.string.netexception_text);
				e.printStackTrace();
			} catch (JSONException e) {
				exception = getResources().getString(R.string.jsonexception_text);
				e.printStackTrace();
			}

			return basicReq;
		}

		@Override
		protected void onPostExecute(GameInfo result) {

			if (exception != null) {
				new MessageDialog(InfoSecond.this, exception).show();
			} else if (result != null && result.result != null) {
				if (result.result.equals("suc")) {
					
					// Every reward entry is passed to app.addEncourage, and integral sums their
					// getMsg. For entries 5 then 10 the dialog shows 15.
					int integral = 0;
					ArrayList<Encourage> encoLists = result.encourage;
					// With rewards, navigation waits until the user taps the reward dialog. With
					// none, it happens at once in the else branch.
					if (encoLists.size() > 0) {

						for (int i = 0; i < encoLists.size(); i++) {
							app.addEncourage(encoLists.get(i));
							integral += encoLists.get(i).getMsg;

						}

						new MessageDialog(InfoSecond.this, "此操作完成奖励金币：" + integral,
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// A view of "guid" routes by step through onboarding
										// screens, and the user's sex picks the variant. Step 5
										// tests for "1", while the other steps test for "0".
										if (result.view.equals("guid")) {
											if (result.step.equals("2")) {
												if (app.user_sex.equals("0")) {
													startActivity(new Intent(
															InfoSecond.this,
															InfoMale.class));
												} else {
													startActivity(new Intent(
															InfoSecond.this,
															InfoFemale.class));
												}

											} else if (result.step.equals("3")) {
												if (app.user_sex.equals("0")) {
													startActivity(new Intent(
															InfoSecond.this,
															UploadPhoto01.class));
												} else {
													startActivity(new Intent(
															InfoSecond.this,
															UploadPhoto00.class));
												}
											} else if (result.step.equals("4")) {
												if (app.user_sex.equals("0")) {
													startActivity(new Intent(
															InfoSecond.this,
															Answer1.class));
												} else {
													startActivity(new Intent(
															InfoSecond.this,
															Answer0.class));
												}
												// For step 4 the activity is finished here and again
												// after the if chain.
												InfoSecond.this.finish();
											} else if (result.step.equals("1")) {
												startActivity(new Intent(
														InfoSecond.this,
														FillinformationActivity.class));
											} else if (result.step.equals("5")) {
												if (app.user_sex.equals("1")) {
													startActivity(new Intent(
															InfoSecond.this,
															GameStartHint0.class));
												} else {
													startActivity(new Intent(
															InfoSecond.this,
															GameStartHint1.class));
												}
											}
										} else if (result.view.equals("game")) {
											// A view of "game" first prepares the service with
											// person24 and the image loader. It then copies loveId
											// and successUser through their setters when they are
											// non-empty, and finally picks the game screen by
											// step.
											appService.perpare(result.person24,
													app.getAsyncImageLoader());
											if(app.getGameInfo().loveId != null && !app.getGameInfo().loveId.equals("")){
												app.getGameInfo().setHeartgirl(app.getGameInfo().loveId);
											}
											if(app.getGameInfo().successUser != null && !app.getGameInfo().successUser.equals("")){
												app.getGameInfo().setHandgirl(app.getGameInfo().successUser);
											}

											if (result.step.equals("2")) {
												GameBeginSplash1.launch(
														InfoSecond.this,
														Mode.Normal);
											} else if (result.step.equals("3")) {
												GameGirlsLightSplash.launch(
														InfoSecond.this,
														Mode.Normal);
											} else if (result.step.equals("4")) {
												Intent intent = new Intent(
														InfoSecond.this,
														GameGirlsLightActivity.class);
												// Steps 4 and 6 both open the same activity and
												// differ only in this int extra.
												intent.putExtra("step", 4);
												startActivity(intent);
											} else if (result.step.equals("5")) {
												GameFinalChooseSplash.launch(
														InfoSecond.this,
														Mode.Normal);
											} else if (result.step.equals("6")) {
												Intent intent = new Intent(
														InfoSecond.this,
														GameGirlsLightActivity.class);
												intent.putExtra("step", 6);
												startActivity(intent);
											} else if (result.step.equals("7")) {
												GameFailureSplash.launch(
														InfoSecond.this,
														Mode.Normal);
											} else if (result.step.equals("100")) {
												GameSendMessageActivity.launch(
														InfoSecond.this,
														Mode.Normal);
											}
										}
										// Runs for every view and step, including values that
										// match no branch. So the form closes even when no new
										// screen was started.
										InfoSecond.this.finish();
									}
								}).show();
					} else {

						// Same routing table as inside the reward dialog, run immediately because
						// there is nothing to show first.
						if (result.view.equals("guid")) {
							if (result.step.equals("2")) {
								if (app.user_sex.equals("0")) {
									startActivity(new Intent(InfoSecond.this,
											InfoMale.class));
								} else {
									startActivity(new Intent(InfoSecond.this,
											InfoFemale.class));
								}

							} else if (result.step.equals("3")) {
								if (app.user_sex.equals("0")) {
									startActivity(new Intent(InfoSecond.this,
											UploadPhoto01.class));
								} else {
									startActivity(new Intent(InfoSecond.this,
											UploadPhoto00.class));
								}
							} else if (result.step.equals("4")) {
								if (app.user_sex.equals("0")) {
									startActivity(new Intent(InfoSecond.this,
											Answer1.class));
								} else {
									startActivity(new Intent(InfoSecond.this,
											Answer0.class));
								}
								InfoSecond.this.finish();
							} else if (result.step.equals("1")) {
								startActivity(new Intent(InfoSecond.this,
										FillinformationActivity.class));
							} else if (result.step.equals("5")) {
								if (app.user_sex.equals("1")) {
									startActivity(new Intent(InfoSecond.this,
											GameStartHint0.class));
								} else {
									startActivity(new Intent(InfoSecond.this,
											GameStartHint1.class));
								}
							}
						} else if (result.view.equals("game")) {

							// Same preparation as the rewarded path before the step-based launch.
							appService.perpare(result.person24,
									app.getAsyncImageLoader());
							if(app.getGameInfo().loveId != null && !app.getGameInfo().loveId.equals("")){
								app.getGameInfo().setHeartgirl(app.getGameInfo().loveId);
							}
							if(app.getGameInfo().successUser != null && !app.getGameInfo().successUser.equals("")){
								app.getGameInfo().setHandgirl(app.getGameInfo().successUser);
							}
							
							if (result.step.equals("2")) {
								GameBeginSplash1.launch(InfoSecond.this,
										Mode.Normal);
							} else if (result.step.equals("3")) {
								GameGirlsLightSplash.launch(InfoSecond.this,
										Mode.Normal);
							} else if (result.step.equals("4")) {
								Intent intent = new Intent(InfoSecond.this,
										GameGirlsLightActivity.class);
								intent.putExtra("step", 4);
								startActivity(intent);
							} else if (result.step.equals("5")) {
								GameFinalChooseSplash.launch(InfoSecond.this,
										Mode.Normal);
							} else if (result.step.equals("6")) {
								Intent intent = new Intent(InfoSecond.this,
										GameGirlsLightActivity.class);
								intent.putExtra("step", 6);
								startActivity(intent);
							} else if (result.step.equals("7")) {
								GameFailureSplash.launch(InfoSecond.this,
										Mode.Normal);
							} else if (result.step.equals("100")) {
								GameSendMessageActivity.launch(InfoSecond.this,
										Mode.Normal);
							}
						}
						// Closes the form after routing, whatever step was returned.
						InfoSecond.this.finish();
					}
				} else if (result.result.equals("error")) {

					// An "error" reply shows the server's msg, and the form stays open for another
					// try.
					new MessageDialog(InfoSecond.this, result.msg).show();

				}
			}
			// Called last on every path, including the error and null cases.
			super.onPostExecute(result);
		}
	}

}
