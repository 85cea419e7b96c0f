/*
 * Collects a partner's requirements (age range, location, height range, marital, education,
 * income, housing and children status, plus nine "must match" checkboxes), stores them in private
 * preferences and then runs a background request whose reply decides the next screen. Picker
 * dialogs write their choices into the TextViews and codes into fields, and a shared TextWatcher
 * turns the continue button on once the required views are non-empty. On continue, the view texts
 * are turned into numeric bounds and a packed checkbox code, written to the "setfriendrequire"
 * preferences and committed, and only then is FriendInfoTask started. The task's result is stored
 * in the application object, any reward is summed and shown, and the activity moves on by the
 * returned view and step values.
 */
package com.lanbelia.sincere.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbelia.sincere.MyApplication;
import com.lanbelia.sincere.R;
import com.lanbelia.sincere.dialog.AddressDialog2;
import com.lanbelia.sincere.dialog.BackHomePageDialog;
import com.lanbelia.sincere.dialog.CommonDialogFriend;
import com.lanbelia.sincere.dialog.CommonDialogTo;
import com.lanbelia.sincere.dialog.CommonNumDialog;
import com.lanbelia.sincere.entity.Encourage;
import com.lanbelia.sincere.entity.GameInfo;
import com.lanbelia.sincere.network.GameLib;
import com.lanbelia.sincere.view.MessageDialog;
import com.lanbelia.sincere.view.MyAsyncTask;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;

import org.apache.http.HttpException;
import org.json.JSONException;

/**
 * Activity for the partner-requirement form; it relies on BaseGameActivity for initMenu, backBtn
 * and appService.
 */
public class InfoFriendRequire extends BaseGameActivity
{
	private RelativeLayout				rootlayout;
	private TextView							  tv_off;
	private Button													infocontinue;
	private TextView															agestart;
	private TextView															ageto;
	private TextView															 country;
	private TextView															province;
	private TextView																city;
	private TextView														   bodyheightstart;
	private TextView															bodyheightto;
	private TextView														  marriagestatus;
	private TextView														   educationstatus;
	private TextView															incomstatus;
	private TextView															 eastestatus;
	private TextView															    children;
	/**
	 * One checkbox per requirement; each becomes one bit of the condition code built in
	 * getConditionCode, with boxAge as the highest bit and boxAcceptHand as the lowest.
	 */
	CheckBox boxAcceptHand;
	CheckBox boxChild;
	CheckBox boxHouse;
	CheckBox boxIncome;
	CheckBox boxDegree;
	CheckBox boxMarrige;
	CheckBox boxHigh;
	CheckBox boxAddress;
	CheckBox boxAge;
	private AddressDialog2													  addressDialog;
	private CommonDialogFriend											   commonDialog;
	private CommonDialogTo												     commonDiaTo;
	private CommonNumDialog													 comNumDia;
	private SharedPreferences.Editor										   editor;
	private SharedPreferences												  setting;

	/**
	 * Reusable nine-character buffer for getConditionCode, one slot per checkbox, reset to '0' on
	 * every call.
	 */
	private char[] ch = new char[9];

	/**
	 * Codes taken from the dialogs' confirm callbacks rather than from the view texts, so they
	 * stay null until the matching dialog has been confirmed.
	 */
	private String  p_country_code;
	private String  p_province_code;
	private String  p_city_code;
	private String  p_marrige_code;
	private String  p_degree_code;
	private String  p_income_code;
	private String  p_housing_code;
	private String  p_haveChildren_code;
	/**
	 * Decimal string of the packed checkbox bits, filled by getFriendRequireEditor.
	 */
	private String  p_condition;
	/**
	 * Key strings passed as the scope argument to the dialogs' setDisplay calls; the height and
	 * age keys are shared by the start and end pickers.
	 */
	private final String        bodyheightsscope  ="bodyheightsscope";
	private final String	     incomstatusesscope   ="incomstatusesscope";
	private final String	     childrenstatusscope   ="childrenstatusscope";
	private final String	       eastesscope   ="eastesscope";
	private final String	       educationstatusesscope   ="educationstatusesscope";
			private final String	  mariagestatusesscope= "mariagefriendrequire";        
			private final String	        agescope                  ="agescope";                  

	/**
	 * Numeric bounds as strings, set in getFriendRequireEditor from the view texts; the range
	 * checks in onClick parse them with Integer.valueOf.
	 */
	private String  p_height_min;
	private String  p_height_max;
	private String  p_age_min;
	private String  p_age_max;
	/**
	 * True only while isFinishedFilled held at the last text change; the continue handler checks
	 * it before saving.
	 */
	private boolean	isfinished	    = false;

	/**
	 * Passed to every CommonDialogFriend.setDisplay call.
	 */
	private final String	STATUS	                  = "status";

	/**
	 * Name of the private preference file that holds the requirements written on continue.
	 */
	private final String	SETTING_INFO	          = "setfriendrequire";
	
	private MyApplication app;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Builds the menu, clears any requirements left from earlier, binds the views and dialogs
		// and attaches the shared listeners.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.infofriendrequire);
		app=(MyApplication)getApplication();
		initMenu();
		app.getJsonDataForApp();
		setting = getSharedPreferences(SETTING_INFO, Activity.MODE_PRIVATE);
		editor = setting.edit();
		// Every stored requirement is wiped each time the activity is created, so the form always
		// starts empty and nothing stale is saved until continue commits.
		editor.clear().commit();
		rootlayout = (RelativeLayout) this.findViewById(R.id.infofriendrequire_rootlayout);
		Drawable drawable = this.getResources().getDrawable(R.drawable.background_infofill);
		rootlayout.setBackgroundDrawable(drawable);

		tv_off = (TextView) findViewById(R.id.infofriendrequire_womanoff);
		// Picks the hint text by user_sex: "0" gets the first label and any other value gets the
		// second.
		if (app.user_sex.equals("0"))
		{
			tv_off.setText("当匹配会员不满足以下条件时，在“女生权利”环节自动灭灯。");
		}
		else
		{
			tv_off.setText("当匹配会员不满足以下条件时，在“男生权利”环节自动灭灯。");
		}
		// The continue button is not given a click listener here; the TextWatcher attaches
		// onClickListener once the form first counts as complete.
		infocontinue = (Button) findViewById(R.id.infofriendrequire_infocontinue);

		agestart = (TextView) findViewById(R.id.infofriendrequire_agestart);
		ageto = (TextView) findViewById(R.id.infofriendrequire_ageto);
		country = (TextView) findViewById(R.id.infofriendrequire_addresscountry);
		province = (TextView) findViewById(R.id.infofriendrequire_addressprovince);
		city = (TextView) findViewById(R.id.infofriendrequire_addresscity);
		bodyheightstart = (TextView) findViewById(R.id.infofriendrequire_bodyhighstart);
		bodyheightto = (TextView) findViewById(R.id.infofriendrequire_bodyhighto);
		marriagestatus = (TextView) findViewById(R.id.infofriendrequire_maritalstate);
		educationstatus = (TextView) findViewById(R.id.infofriendrequire_education);
		incomstatus = (TextView) findViewById(R.id.infofriendrequire_income);
		eastestatus = (TextView) findViewById(R.id.infofriendrequire_estate);
		children = (TextView) findViewById(R.id.infofriendrequire_children);
		boxAcceptHand=(CheckBox)findViewById(R.id.checkboxaccepthand);
		boxChild=(CheckBox)findViewById(R.id.checkboxchildren);
		boxHouse=(CheckBox)findViewById(R.id.checkboxestate);
		boxIncome=(CheckBox)findViewById(R.id.checkboxincome);
		boxDegree=(CheckBox)findViewById(R.id.checkboxeducation);
		boxMarrige=(CheckBox)findViewById(R.id.checkboxmaritalstate);
		boxHigh=(CheckBox)findViewById(R.id.checkboxbodyheight);
		boxAddress=(CheckBox)findViewById(R.id.checkboxaddress);
		boxAge=(CheckBox)findViewById(R.id.checkboxage);
		// A single listener serves the back button and every picker field, dispatching on the view
		// id.
		backBtn.setOnClickListener(onClickListener);
		agestart.setOnClickListener(onClickListener);
		ageto.setOnClickListener(onClickListener);
		country.setOnClickListener(onClickListener);
		province.setOnClickListener(onClickListener);
		city.setOnClickListener(onClickListener);
		bodyheightstart.setOnClickListener(onClickListener);
		bodyheightto.setOnClickListener(onClickListener);
		marriagestatus.setOnClickListener(onClickListener);
		educationstatus.setOnClickListener(onClickListener);
		incomstatus.setOnClickListener(onClickListener);
		eastestatus.setOnClickListener(onClickListener);
		children.setOnClickListener(onClickListener);
		// The address dialog fills country, province and city together; the chosen codes come back
		// through addressOnConfirmListener.
		addressDialog = new AddressDialog2(this, R.style.FullScreenDialog);
	addressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		addressDialog.setOnConfirmListener(addressOnConfirmListener);
		commonDialog = new CommonDialogFriend(this, R.style.FullScreenDialog);
	commonDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		commonDialog.setOnConfirmListener(commonDialogOnConfirmListener);
		// The "to" pickers (CommonDialogTo) and the single-number pickers (CommonNumDialog) only
		// set view text; their confirm listeners store no codes.
		commonDiaTo = new CommonDialogTo(this, R.style.FullScreenDialog);
		comNumDia = new CommonNumDialog(this, R.style.FullScreenDialog);
		commonDiaTo.setOnConfirmListener(commonDiaToOnConfirmListener);
		comNumDia.setOnConfirmListener(comNumDialogOnConfirmListener);
		// Country has no watcher, but the address dialog always sets it together with province and
		// city, which are watched, so a change of address still re-runs the completeness check.
		agestart.addTextChangedListener(textWatcherListener);
		ageto.addTextChangedListener(textWatcherListener);
		province.addTextChangedListener(textWatcherListener);
		city.addTextChangedListener(textWatcherListener);
		bodyheightstart.addTextChangedListener(textWatcherListener);
		bodyheightto.addTextChangedListener(textWatcherListener);
		marriagestatus.addTextChangedListener(textWatcherListener);
		educationstatus.addTextChangedListener(textWatcherListener);
		incomstatus.addTextChangedListener(textWatcherListener);
		eastestatus.addTextChangedListener(textWatcherListener);
		children.addTextChangedListener(textWatcherListener);
	}

	/**
	 * Routes clicks by view id to the right dialog, or on continue validates, saves and submits; a
	 * JSONException from any setDisplay call is caught and printed, so the click then does nothing
	 * further.
	 */
	private OnClickListener	 onClickListener = new OnClickListener()
										     {
													@Override
													public void onClick(View v)
													{
														try
              {
														switch (v.getId())
														{
														// The back button does not leave directly; it asks
														// first, and only the dialog's confirm button starts
														// HomePageActivity.
														case R.id.game_menu_button_back: {
															BackHomePageDialog dialog = new BackHomePageDialog(InfoFriendRequire.this,
																	getResources().getString(R.string.backhome_text),
																	new OnClickListener()
																	{

																		@Override
																		public void onClick(View v)
																		{
																			startActivity(new Intent(InfoFriendRequire.this, HomePageActivity.class));
																		}
																	});
															dialog.show();
														}
															break;
														// The age start uses the single-number picker, while
														// the age end uses the range picker, which is handed
														// both the start and end views.
														case (R.id.infofriendrequire_agestart) :
															comNumDia.setDisplay(agestart,agescope,InfoFriendRequire.this);
															break;
														case (R.id.infofriendrequire_ageto) :
														 
																commonDiaTo.setDisplay(agestart, ageto,agescope,InfoFriendRequire.this);
													 
															break;
														// Tapping any of the three address fields opens the
														// same dialog for all three views.
														case (R.id.infofriendrequire_addresscountry) :
														 
																addressDialog.setDisplay(InfoFriendRequire.this, country, province,
																		city);
													 
															break;
														case (R.id.infofriendrequire_addressprovince) :
														 
																addressDialog.setDisplay(InfoFriendRequire.this, country, province,
																		city);
													 
															break;
														case (R.id.infofriendrequire_addresscity) :
														 
																addressDialog.setDisplay(InfoFriendRequire.this, country, province,
																		city);
													 
															break;
														case (R.id.infofriendrequire_bodyhighstart) :
													 

																comNumDia.setDisplay(bodyheightstart,bodyheightsscope,InfoFriendRequire.this);
													 
															break;
														case (R.id.infofriendrequire_bodyhighto) :
														 
																commonDiaTo.setDisplay(bodyheightstart, bodyheightto,bodyheightsscope,InfoFriendRequire.this);
													 
															break;
														// Each status field opens the shared
														// CommonDialogFriend with its own scope key; the
														// chosen code comes back in
														// commonDialogOnConfirmListener, which tells the
														// fields apart by view id.
														case (R.id.infofriendrequire_maritalstate) :
														 
																commonDialog.setDisplay(marriagestatus,mariagestatusesscope,STATUS,InfoFriendRequire.this);
													 
															break;
														case (R.id.infofriendrequire_education) :
												 
																commonDialog.setDisplay(educationstatus,educationstatusesscope,STATUS,InfoFriendRequire.this);
											 
															break;
														case (R.id.infofriendrequire_income) :
												 
																commonDialog.setDisplay(incomstatus,incomstatusesscope,STATUS,InfoFriendRequire.this);
											 
															break;
														case (R.id.infofriendrequire_estate) :
										 
																commonDialog.setDisplay(eastestatus,eastesscope,STATUS,InfoFriendRequire.this);
											 
															break;
														case (R.id.infofriendrequire_children) :
												 
																commonDialog.setDisplay(children,childrenstatusscope,STATUS,InfoFriendRequire.this);
											 
															break;
														// Continue saves only when isfinished holds;
														// otherwise a message asks the user to finish the
														// form.
														case (R.id.infofriendrequire_infocontinue) : {
															if (isfinished)
															{
																try {
																	// This must run before the range checks, because it
																	// is what sets p_age_min/max and p_height_min/max
																	// from the current texts.
																	editor = getFriendRequireEditor();
																} catch (IOException e) {
																	e.printStackTrace();
																} catch (JSONException e) {
																	e.printStackTrace();
																}
																// Each reversed range shows its own message, so both
																// can appear. Example: age 30 to 25 shows the age
																// message, the combined check below fails, and
																// nothing is committed or sent.
																if (Integer.valueOf(p_age_max) < Integer.valueOf(p_age_min))
																{
																	new MessageDialog(InfoFriendRequire.this, "您的年龄范围输入有误请检查").show();
																}
																if (Integer.valueOf(p_height_max) < Integer.valueOf(p_height_min))
																{
																	new MessageDialog(InfoFriendRequire.this, "您的身高范围输入有误请检查").show();
																}
																// Saves and submits only when both ranges are in
																// order; equal bounds, such as 25 to 25, pass.
																if (Integer.valueOf(p_age_min) <= Integer.valueOf(p_age_max)
																		&& Integer.valueOf(p_height_min) <= Integer.valueOf(p_height_max))
																{
																	// The commit finishes before the request task is
																	// created, so the new requirements are written to
																	// the preference file first.
																	editor.commit();
																	new FriendInfoTask(InfoFriendRequire.this).execute(new String[]{});
																}

															}
															else
															{
																new MessageDialog(InfoFriendRequire.this, "请检查您的资料是否填写完毕").show();
															}
														}
															break;
														default:
															break;
														}
              } catch (JSONException e1) {
	e1.printStackTrace();
              }
													}
												};
	/**
	 * Writes the three names into the views the dialog was given and keeps the three codes for
	 * saving; the codes are replaced together.
	 */
	private AddressDialog2.OnConfirmListener addressOnConfirmListener = new AddressDialog2.OnConfirmListener()
		{
			@Override
			public void confirm(String countryName, String provinceName, String cityName, TextView etcountry, TextView etprovince,
					TextView etcity,String countrycode,String provincecode,String citycode)
			{
				etcountry.setText(countryName);
				etprovince.setText(provinceName);
				etcity.setText(cityName);
				p_country_code=countrycode;
				p_province_code=provincecode;
				p_city_code=citycode;
			}
	};
	/**
	 * Shows the chosen text, then keeps the code in the field that matches the view id.
	 */
	private CommonDialogFriend.OnConfirmListener commonDialogOnConfirmListener = new CommonDialogFriend.OnConfirmListener()
		{
			@Override
			public void confirm(String text, TextView view,String code)
			{
				view.setText(text);
				switch (view.getId())
				{
				case R.id.infofriendrequire_maritalstate:
					// A code of "-2" stores no code; instead a message is shown whose button
					// finishes the activity. The same rule holds for each of the five status
					// fields.
					if(code.equals("-2")){
						new MessageDialog(InfoFriendRequire.this, getResources().getString(R.string.toast_text),
								new OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								finish();
							}
						}).show();
					}else{
					p_marrige_code = code;
					}

					break;
				case R.id.infofriendrequire_education:
					if(code.equals("-2")){
						new MessageDialog(InfoFriendRequire.this, getResources().getString(R.string.toast_text),
								new OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								finish();
							}
						}).show();
					}else{
					p_degree_code = code;
					}

					break;
				case R.id.infofriendrequire_income:
					if(code.equals("-2")){
						new MessageDialog(InfoFriendRequire.this, getResources().getString(R.string.toast_text),
								new OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								finish();
							}
						}).show();
					}else{
					p_income_code = code;
					}

					break;
				case R.id.infofriendrequire_estate:
					if(code.equals("-2")){
						new MessageDialog(InfoFriendRequire.this, getResources().getString(R.string.toast_text),
								new OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								finish();
							}
						}).show();
					}else{
					p_housing_code = code;
					}

					break;
				case R.id.infofriendrequire_children:
					if(code.equals("-2")){
						new MessageDialog(InfoFriendRequire.this, getResources().getString(R.string.toast_text),
								new OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								finish();
							}
						}).show();
					}else{
					p_haveChildren_code = code;
					}

					break;
				} 
		    }    
    };
    
	/**
	 * Only copies the chosen text into the view; the numbers are read back from the view text in
	 * getFriendRequireEditor.
	 */
	private CommonDialogTo.OnConfirmListener commonDiaToOnConfirmListener = new CommonDialogTo.OnConfirmListener()
	{

		@Override
		public void confirm(String text, TextView view)
		{
			view.setText(text);

		}

	};
	private CommonNumDialog.OnConfirmListener comNumDialogOnConfirmListener = new CommonNumDialog.OnConfirmListener()
	{

		@Override
		public void confirm(String text, TextView view)
		{
			view.setText(text);

		}

	};
																								/**
																								 * Shared by all the watched fields, so any edit
																								 * re-runs the full completeness check and switches
																								 * the continue button's look, clickability and
																								 * isfinished together.
																								 */
																								private TextWatcher textWatcherListener = new TextWatcher()
															{

																@Override
																public void beforeTextChanged(CharSequence s, int start, int count, int after)
																{

																}

																@Override
																public void onTextChanged(CharSequence s, int start, int before, int count)
																{
																	// Every completeness check re-attaches the same
																	// onClickListener; the disabled branch below only
																	// clears clickability and leaves the listener in
																	// place.
																	if (isFinishedFilled())
																	{
																		isfinished = true;
																		infocontinue.setTextColor(Color.BLACK);
																				infocontinue.setBackgroundResource(R.drawable.button_short);
																				infocontinue.setClickable(true);
																				infocontinue.setOnClickListener(onClickListener);
																	}
																	else
																	{
																		 infocontinue.setTextColor(getResources().getColor(R.color.button_disable));
																				infocontinue.setBackgroundResource(R.drawable.button_shortnew);
																				infocontinue.setClickable(false);
																				isfinished = false;
																	}
																}

																@Override
																public void afterTextChanged(Editable s)
																{

																}
															};

														    	/**
														    	 * Overrides back without calling super, so the back
														    	 * key never closes the activity by itself; only
														    	 * confirming in the dialog moves to
														    	 * HomePageActivity.
														    	 */
														    	@Override
	public void onBackPressed()
	{
														    		BackHomePageDialog dialog = new BackHomePageDialog(InfoFriendRequire.this,
																										getResources().getString( R.string.backhome_text),
																										new OnClickListener()
																										{

																											@Override
																											public void onClick(View v)
																											{
									startActivity(new Intent(InfoFriendRequire.this, HomePageActivity.class));
																											}
																										});
														    		dialog.show();

	}

	@Override
	protected void onDestroy()
	{
														    		super.onDestroy();
														    		// Requests a garbage collection after teardown; the
														    		// runtime may ignore it.
														    		System.gc();
	}

														    		/**
														    		 * Turns the view texts into bounds and codes, stores
														    		 * them in the matching fields and fills a fresh
														    		 * editor; nothing is written until the caller
														    		 * commits.
														    		 */
														    		private SharedPreferences.Editor getFriendRequireEditor() throws IOException, JSONException
														    		{
														    			SharedPreferences.Editor editor = setting.edit();
														    			String heightTextStart = bodyheightstart.getText().toString().trim();
														    			String heightTextTo = bodyheightto.getText().toString().trim();
														    			String ageStartText = agestart.getText().toString().trim();
														    			String ageToText = ageto.getText().toString().trim();
														    			// The open-ended height labels become numbers just
														    			// outside the fixed range: "145以下" becomes "144" and
														    			// "195以上" becomes "196". Any other text is used as
														    			// is, so it must already be a number for the later
														    			// Integer.valueOf calls.
														    			if ((heightTextStart).equals("145以下"))
														    			{
														    				p_height_min = "144";
														    			}
														    			else if ((heightTextStart).equals("195以上"))
														    			{
														    				p_height_min = "196";
														    			}
														    			else
														    			{
														    				p_height_min = heightTextStart;
														    			}
														    			if ((heightTextTo).equals("145以下"))
														    			{
														    				p_height_max = "144";
														    			}
														    			else if ((heightTextTo).equals("195以上"))
														    			{
														    				p_height_max = "196";
														    			}
														    			else
														    			{
														    				p_height_max = heightTextTo;
														    			}
														    			// Age has only an upper open-ended label: "65以上"
														    			// becomes "66", and every other text passes through
														    			// unchanged.
														    			if ((ageStartText).equals("65以上"))
														    			{
														    				p_age_min = "66";
														    			}
														    			else
														    			{
														    				p_age_min = ageStartText;
														    			}
														    			if ((ageToText).equals("65以上"))
														    			{
														    				p_age_max = "66";
														    			}
														    			else
														    			{
														    				p_age_max = ageToText;
														    			}

														    			// Built from the checkbox states at the moment of
														    			// saving.
														    			p_condition = getConditionCode();
														    			// Codes from dialogs the user never confirmed are
														    			// still null here and are passed to putString as
														    			// null.
														    			editor.putString("p_country", p_country_code);
														    			editor.putString("p_province", p_province_code);
														    			editor.putString("p_city", p_city_code);
														    			editor.putString("p_marrige", p_marrige_code);
														    			editor.putString("p_degree", p_degree_code);
														    			editor.putString("p_income", p_income_code);
														    			editor.putString("p_housing", p_housing_code);
														    			editor.putString("p_haveChildren", p_haveChildren_code);
														    			editor.putString("p_condition", p_condition);
														    			editor.putString("p_height_max", p_height_max);
														    			editor.putString("p_height_min", p_height_min);
														    			editor.putString("p_age_max", p_age_max);
														    			editor.putString("p_age_min", p_age_min);
														    			return editor;
														    		}

														    		// Packs the nine checkbox states into a binary string and returns it as a decimal number
														    		private String getConditionCode()
														    		{
														    			// The buffer is shared, so every slot is reset to
														    			// '0' before the bits are set again.
														    			for (int i = 0; i < 9; i++)
														    			{
														    				ch[i] = '0';
														    			}

														    			if (boxAge.isChecked())
														    			{
														    				ch[0] = '1';
														    			}
														    			if (boxAddress.isChecked())
														    			{
														    				ch[1] = '1';
														    			}
														    			if (boxHigh.isChecked())
														    			{
														    				ch[2] = '1';
														    			}
														    			if (boxMarrige.isChecked())
														    			{
														    				ch[3] = '1';
														    			}
														    			if (boxDegree.isChecked())
														    			{
														    				ch[4] = '1';
														    			}
														    			if (boxIncome.isChecked())
														    			{
														    				ch[5] = '1';
														    			}
														    			if (boxHouse.isChecked())
														    			{
														    				ch[6] = '1';
														    			}
														    			if (boxChild.isChecked())
														    			{
														    				ch[7] = '1';
														    			}
														    			if (boxAcceptHand.isChecked())
														    			{
														    				ch[8] = '1';
														    			}
														    			String str = new String(ch);

														    			// Read as base 2, so ch[0] (age) has weight 256 and
														    			// ch[8] (accept hand) has weight 1.
														    			return new BigInteger(str, 2).toString();
														    		}

														    		/**
														    		 * True only when age start and end, city, marital,
														    		 * education, income, children, estate and both
														    		 * height texts are non-empty after trimming. Country
														    		 * and province are not tested on their own; they are
														    		 * set together with city by the address dialog.
														    		 */
														    		public boolean isFinishedFilled()
														    		{
														    			return (agestart.getText().toString().trim() != null && !"".equals(agestart.getText().toString()
														    					.trim())) && (city.getText().toString().trim() != null && !"".equals(city.getText().toString().trim())) && (ageto.getText().toString().trim() != null && !"".equals(ageto.getText().toString()
														    							.trim())) && (city.getText().toString().trim() != null && !"".equals(city.getText().toString().trim())) && (marriagestatus.getText().toString().trim() != null && !"".equals(marriagestatus.getText().toString()
														    									.trim())) && (educationstatus.getText().toString().trim() != null && !"".equals(educationstatus.getText().toString().trim())) && (incomstatus.getText().toString().trim() != null && !"".equals(incomstatus.getText().toString()
														    											.trim())) && (children.getText().toString().trim() != null && !"".equals(children.getText().toString().trim())) && (eastestatus.getText().toString().trim() != null && !"".equals(eastestatus.getText().toString()
														    													.trim())) && (bodyheightstart.getText().toString().trim() != null && !"".equals(bodyheightstart.getText().toString().trim())) && (bodyheightto.getText().toString().trim() != null && !"".equals(bodyheightto.getText().toString()
														    															.trim()));
														    		}

														    		/**
														    		 * Sends the saved requirements through GameLib off
														    		 * the main thread, then routes the user by the
														    		 * returned view and step.
														    		 */
														    		private class FriendInfoTask extends MyAsyncTask<String, String, GameInfo>
														    		{
														    			/**
														    			 * Holds a user-facing message when the request
														    			 * fails; onPostExecute checks it before looking at
														    			 * the result.
														    			 */
														    			String exception = null;

														    			public FriendInfoTask(Activity context)
														    			{
														    				super(context, null, true, true);
														    			}

														    			@Override
														    			protected void onPreExecute()
														    			{
														    				super.onPreExecute();
														    			}

														    			@Override
														    			protected GameInfo doInBackground(String... params)
														    			{
														    				GameInfo gameInfo = null;
														    				try
														    				{
														    					// GameLib is given this activity as the context for
														    					// the request.
														    					gameInfo = GameLib.getInstance(InfoFriendRequire.this).getFriendRequireInfo(InfoFriendRequire.this);
														    				}
														    				catch (JSONException e)
														    				{
														    					// A JSON error gets its own message; HTTP and IO
														    					// failures share the network message, and the method
														    					// still returns null.
														    					exception = getResources().getString(R.string.jsonexception_text);
														    					e.printStackTrace();
														    				}
														    				catch (HttpException e)
														    				{
														    					exception = getResources().getString(R.string.netexception_text);
														    					e.printStackTrace();
														    				}
														    				catch (IOException e)
														    				{
														    					exception = getResources().getString(R.string.netexception_text);
														    					e.printStackTrace();
														    				}

														    				return gameInfo;
														    			}

														    			@Override
														    	protected void onPostExecute(GameInfo result)
														    			{
														    				super.onPostExecute(result);
														    				// Reward total, built up from the encourage entries
														    				// in the loop below.
														    				int gold = 0;
														    				// A failure message takes priority; a null result or
														    				// a null result field with no exception shows
														    				// nothing at all.
														    				if (exception != null)
														    				{
														    					new MessageDialog(InfoFriendRequire.this, exception).show();
														    				}
														    				else if (result != null && null != result.result)
														    				{

														    					// A "suc" result is kept as the app's game info
														    					// before any navigation, so the screens opened next
														    					// can read it.
														    					if (result.result.equals("suc"))
														    					{
														    						app.setGameInfo(result);
														    						ArrayList<Encourage> er = result.encourage;
														    						// With rewards, navigation waits until the user
														    						// dismisses the gold dialog; without them, the same
														    						// routing runs at once.
														    						if (er.size() > 0)
														    						{
														    							for (int i = 0; i < er.size(); i++)
														    							{
														    								app.addEncourage(er.get(i));
														    								
														    								// gold sums the getMsg of every entry, and every
														    								// entry is passed to app.addEncourage.
														    								gold += er.get(i).getMsg;
														    							}

														    							new MessageDialog(InfoFriendRequire.this, "此操作完成奖励金币：" + gold,
														    									new OnClickListener()
														    							{

														    								@Override
														    								public void onClick(View v)
														    								{
														    									// In the "guid" view the step chooses the next setup
														    									// screen, and for steps 2 to 4 user_sex picks which
														    									// of a pair opens. A view or step not matched here
														    									// opens nothing, but the activity is still finished
														    									// below.
														    									if (result.view.equals("guid"))
														    									{
														    										if (result.step.equals("3"))
														    										{
														    											if (app.user_sex.equals("0"))
														    											{

														    												startActivity(new Intent(InfoFriendRequire.this, UploadPhoto01.class));

														    											}
														    											else
														    											{

														    												startActivity(new Intent(InfoFriendRequire.this, UploadPhoto00.class));
														    											}

														    										}
														    										else if (result.step.equals("4"))
														    										{
														    											if (app.user_sex.equals("0"))
														    											{

														    												startActivity(new Intent(InfoFriendRequire.this, Answer1.class));

														    											}
														    											else
														    											{

														    												startActivity(new Intent(InfoFriendRequire.this, Answer0.class));
														    											}

														    										}
														    										else if (result.step.equals("1"))
														    										{
														    											startActivity(new Intent(InfoFriendRequire.this, FillinformationActivity.class));

														    										}
														    										else if (result.step.equals("2"))
														    										{
														    											if (app.user_sex.equals("0"))
														    											{

														    												startActivity(new Intent(InfoFriendRequire.this, InfoMale.class));
														    											}
														    											else
														    											{

														    												startActivity(new Intent(InfoFriendRequire.this, InfoFemale.class));
														    											}
														    										}
														    										else if (result.step.equals("5"))
														    										{
														    											// Step "5" checks user_sex against "1", while the
														    											// other paired screens check it against "0".
														    											if (app.user_sex.equals("1"))
														    											{
														    												startActivity(new Intent(InfoFriendRequire.this, GameStartHint0.class));
														    											}
														    											else
														    											{
														    												startActivity(new Intent(InfoFriendRequire.this, GameStartHint1.class));
														    											}

														    										}

														    									}
														    									else if (result.view.equals("game"))
														    									{
														    	
														    										// Prepares person24 with the app's image loader
														    										// before any game screen is launched.
														    										appService.perpare(result.person24,app.getAsyncImageLoader());
														    										
														    										// The love id and success user are copied into the
														    										// heart and hand fields only when they are non-null
														    										// and non-empty, so empty values leave those fields
														    										// as they were.
														    										if (app.getGameInfo().loveId != null && !app.getGameInfo().loveId.equals(""))
														    								{
														    							app.getGameInfo().setHeartgirl(app.getGameInfo().loveId);
														    									}
														    											if (app.getGameInfo().successUser != null && !app.getGameInfo().successUser.equals(""))
														    								{
														    							app.getGameInfo().setHandgirl(app.getGameInfo().successUser);
														    									}
														    										
														    										if (result.step.equals("2"))
														    										{
														    											GameBeginSplash1.launch(InfoFriendRequire.this, MyApplication.Mode.Normal);
														    										}
														    										else if (result.step.equals("3"))
														    										{
														    											GameGirlsLightSplash.launch(InfoFriendRequire.this, MyApplication.Mode.Normal);
														    										}
														    										else if (result.step.equals("4"))
														    										{
														    											Intent intent = new Intent(InfoFriendRequire.this, GameGirlsLightActivity.class);
														    											intent.putExtra("step", 4);
														    											startActivity(intent);
														    										}
														    										else if (result.step.equals("5"))
														    										{
														    											GameFinalChooseSplash.launch(InfoFriendRequire.this, MyApplication.Mode.Normal);
														    										}
														    										else if (result.step.equals("6"))
														    										{
														    											Intent intent = new Intent(InfoFriendRequire.this, GameGirlsLightActivity.class);
														    											intent.putExtra("step", 6);
														    											startActivity(intent);
														    										}
														    										else if (result.step.equals("7"))
														    										{
														    											GameFailureSplash.launch(InfoFriendRequire.this, MyApplication.Mode.Normal);
														    										}
														    										else if (result.step.equals("100"))
														    										{
														    											GameSendMessageActivity.launch(InfoFriendRequire.this, MyApplication.Mode.Normal);
														    										}

														    									}
														    									// Runs on every path through the reward dialog's
														    									// button, whether or not a screen was launched.
														    									InfoFriendRequire.this.finish();
														    								}
														    							}).show();
														    						}
														    						else
														    						{														    	
														    							// Routes without a reward dialog using the same
														    							// view/step table as the reward path above.
														    							if (result.view.equals("guid"))
														    							{
														    								if (result.step.equals("3"))
														    								{
														    									if (app.user_sex.equals("0"))
														    									{

														    										startActivity(new Intent(InfoFriendRequire.this,UploadPhoto01.class));

														    									}
														    									else
														    									{

														    										startActivity(new Intent(InfoFriendRequire.this,UploadPhoto00.class));
														    									}

														    								}
														    								else if (result.step.equals("4"))
														    								{
														    									if (app.user_sex.equals("0"))
														    									{

														    										startActivity(new Intent(InfoFriendRequire.this,Answer1.class));

														    									}
														    									else
														    									{

														    										startActivity(new Intent(InfoFriendRequire.this,Answer0.class));
														    									}
														    // In the step "4" guide branch, finish is called
														    // here and then again after the routing block.
														    InfoFriendRequire.this.finish();
														    								}
														    								else if (result.step.equals("1"))
														    								{
														    									startActivity(new Intent(InfoFriendRequire.this, FillinformationActivity.class));
														    				
														    								}
														    								else if (result.step.equals("2"))
														    								{
														    									if (app.user_sex.equals("0"))
														    									{

														    										startActivity(new Intent(InfoFriendRequire.this, InfoMale.class));
														    									}
														    									else
														    									{
														    										startActivity(new Intent(InfoFriendRequire.this, InfoFemale.class));
														    									}
														    								}
														    								else if (result.step.equals("5"))
														    								{
														    									// The step "5" hint screen depends on user_sex, as on the
														    									// reward path above: "1" opens GameStartHint0 and any
														    									// other value opens GameStartHint1.
														    									if (app.user_sex.equals("1"))
														    									{
														    										startActivity(new Intent(InfoFriendRequire.this, GameStartHint0.class));
														    									}
														    									else
														    									{
														    										startActivity(new Intent(InfoFriendRequire.this,GameStartHint1.class));	
														    									}
														    						
														    								}

														    							} 
														    							else if (result.view.equals("game"))
														    							{
														    								// Same game-view preparation as the reward path:
														    								// person24 is prepared, then the love id and success
														    								// user are copied when present.
														    								appService.perpare(result.person24,app.getAsyncImageLoader());
														    							
														    								if (app.getGameInfo().loveId != null && !app.getGameInfo().loveId.equals(""))
														    								{
														    									app.getGameInfo().setHeartgirl(app.getGameInfo().loveId);
														    								}
														    								if (app.getGameInfo().successUser != null && !app.getGameInfo().successUser.equals(""))
														    								{
														    									app.getGameInfo().setHandgirl(app.getGameInfo().successUser);
														    								}
														    								if (result.step.equals("2"))
														    								{
														    									GameBeginSplash1.launch(InfoFriendRequire.this, MyApplication.Mode.Normal);
														    								}
														    								else if (result.step.equals("3"))
														    								{
														    									GameGirlsLightSplash.launch(InfoFriendRequire.this, MyApplication.Mode.Normal);
														    								}
														    								else if (result.step.equals("4"))
														    								{
														    									Intent intent = new Intent(InfoFriendRequire.this, GameGirlsLightActivity.class);
														    									intent.putExtra("step", 4);
														    									startActivity(intent);
														    								}
														    								else if (result.step.equals("5"))
														    								{
														    									GameFinalChooseSplash.launch(InfoFriendRequire.this, MyApplication.Mode.Normal);
														    								}
														    								else if (result.step.equals("6"))
														    								{
														    									Intent intent = new Intent(InfoFriendRequire.this, GameGirlsLightActivity.class);
														    									intent.putExtra("step", 6);
														    									startActivity(intent);
														    								}
														    								else if (result.step.equals("7"))
														    								{
														    									GameFailureSplash.launch(InfoFriendRequire.this, MyApplication.Mode.Normal);
														    								}
														    								else if (result.step.equals("100"))
														    								{
														    									GameSendMessageActivity.launch(InfoFriendRequire.this, MyApplication.Mode.Normal);
														    								}
														    							}
														    						// Closes the form once routing has started, or even
														    						// when no view or step matched.
														    						InfoFriendRequire.this.finish();
														    						
														    						}

														    					}
														    					else if (result.result.equals("error"))
														    					{
														    						new MessageDialog(InfoFriendRequire.this, result.msg).show();
														    					}

														    				}

														    		
														    			}

														    		}

														    	}
