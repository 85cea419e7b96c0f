/*
 * Builds a questionnaire screen from the memberQuestion list in the application's game info, one
 * card per question with a RadioGroup whose id is the question id and RadioButtons whose ids are
 * the option keys. Each selection stores group id to option id in answerMap and updates an
 * answered counter; after two groups have been answered, the continue button gets the shared click
 * listener. Continue runs AnswerQuestionTask, which posts answerMap through GameLib off the UI
 * thread. On success it stores the returned GameInfo, totals any reward gold and routes by view
 * and step to the next screen. onDestroy detaches background drawables and empties the view tree.
 */
package com.lanbelia.sincere.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.LayoutParams;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbelia.sincere.MyApplication;
import com.lanbelia.sincere.R;
import com.lanbelia.sincere.dialog.BackHomePageDialog;
import com.lanbelia.sincere.entity.Encourage;
import com.lanbelia.sincere.entity.GameInfo;
import com.lanbelia.sincere.entity.Question;
import com.lanbelia.sincere.network.GameLib;
import com.lanbelia.sincere.view.MessageDialog;
import com.lanbelia.sincere.view.MyAsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpException;
import org.json.JSONException;

public class Answer2 extends BaseGameActivity {
	private RelativeLayout rootlayout;
	private Button infocontinue;
	private LinearLayout textLayout;
	private LinearLayout answerLayout;
	private LinearLayout answerRootLayout;
	private TextView numberText;
	private TextView titleText;
	private RadioGroup radioGroup;
	private MyApplication app;
	private Question question;
	/**
	 * Number of question groups that have had a first selection; it drives the counter text and
	 * the two-answer threshold in getListener.
	 */
	private int answernum = 0;
	private TextView answeredNum;

	/**
	 * Reassigned in onCreate to the list held by the application's game info, so setQuestion and
	 * the counter both read that list.
	 */
	private ArrayList<Question> questionList = new ArrayList<Question>();

	/**
	 * Key is a RadioGroup id (the question id) as a decimal string, and the value is the checked
	 * RadioButton id (the option key). A later choice in the same group overwrites the earlier
	 * one, so the map holds one answer per question.
	 */
	private HashMap<String, String> answerMap = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_answer2);
		app = (MyApplication) getApplication();
		// Must be set before the counter text and setQuestion, which both read its size.
		questionList = app.getGameInfo().memberQuestion;
		// the top menu.
		initMenu();
		// Routes the menu back button through clickListener, whose game_menu_button_back case
		// shows the return-home dialog.
		backBtn.setOnClickListener(clickListener);
		rootlayout = (RelativeLayout) findViewById(R.id.answer2_rootlayout);
		Drawable drawable = getResources().getDrawable(
				R.drawable.background_infofill);
		rootlayout.setBackgroundDrawable(drawable);

		answerRootLayout = (LinearLayout) findViewById(R.id.answerlayout);
		infocontinue = (Button) findViewById(R.id.answer2_infocontinue);
		answeredNum = (TextView) findViewById(R.id.answer2_answerednum);
		// The counter starts at zero over the question count, for example "0/6" for six questions.
		answeredNum.setText("0/" + questionList.size());

		// Runs after answerRootLayout is found, because every question card is appended to it.
		setQuestion();

	}

	public HashMap<String, String> getAnswerMap() {
		return answerMap;
	}

	/**
	 * A new listener is made for each RadioGroup, each with its own checked field, so answernum
	 * rises once per group. Example: picking in group A gives 1/6, changing A's answer stays at
	 * 1/6, and a first pick in group B gives 2/6 and enables continue.
	 */
	public OnCheckedChangeListener getListener() {
		return new OnCheckedChangeListener() {
			private int checked = 0;

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checked == 0) {
					checked = checkedId;
					answernum++;
					answeredNum.setText(answernum + "/" + questionList.size());
				}						
				// The threshold is two answered groups whatever the question count, and it is
				// checked again on every later selection.
				if (answernum >= 2) {
					infocontinue.setTextColor(Color.BLACK);
					infocontinue.setBackgroundResource(R.drawable.button_short);
					infocontinue.setOnClickListener(clickListener);
				}				
				// Runs on every change, so the stored answer is always the latest choice in that
				// group.
				answerMap.put(String.valueOf(group.getId()),
						String.valueOf(checkedId));
			}
		};
	}

	/**
	 * Shared by the back button and, once enabled, the continue button; it dispatches on the
	 * clicked view's id.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.game_menu_button_back:
				BackHomePageDialog dialog = new BackHomePageDialog(Answer2.this,getResources().getString(R.string.backhome_text),
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Confirming opens HomePageActivity; this activity is not finished
								// here.
								startActivity(new Intent(Answer2.this,HomePageActivity.class));
							}
						});
				dialog.show();
				break;

			case R.id.answer2_infocontinue:
				// A fresh task per tap, since an AsyncTask instance can be executed only once.
				new AnswerQuestionTask(Answer2.this).execute();
				break;
			}
		}
	};

	/**
	 * Does not call super, so the system back key does not close the activity; it shows the same
	 * return-home dialog as the menu button.
	 */
	@Override
	public void onBackPressed() {

		BackHomePageDialog dialog = new BackHomePageDialog(Answer2.this,getResources().getString(R.string.backhome_text),
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(Answer2.this,HomePageActivity.class));
					}
				});
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Starts from the root layout so every dynamically added card is included.
		unbindDrawables(findViewById(R.id.answer2_rootlayout));
		System.gc();
	}

	// 根据题库给出的题目数目动态生成，每一道题有自己的ID值，结果表里设置为ID值。如果是六道题就会生成六个layout
	private void setQuestion() {

		// The view fields are overwritten on each pass, so after the loop they refer to the last
		// question's views.
		for (int i = 0; i < questionList.size(); i++) {
			question = questionList.get(i);
			answerLayout = new LinearLayout(this);
			answerLayout.setOrientation(LinearLayout.VERTICAL);
			answerLayout.setBackgroundResource(R.drawable.shape_edittext1);
			LinearLayout.LayoutParams answerLayoutParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// setMargins takes pixels, not density-independent units.
			answerLayoutParams.setMargins(12, 8, 0, 8);
			answerLayout.setLayoutParams(answerLayoutParams);
			textLayout = new LinearLayout(this);
			textLayout.setOrientation(LinearLayout.HORIZONTAL);

			LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			textLayout.setLayoutParams(textParams);
			textLayout.setPadding(15, 10, 0, 0);

			numberText = new TextView(this);
			// i + 1 is added as integers before the string is joined, so i = 0 shows "1.".
			numberText.setText(i + 1 + ".");
			numberText.setTextColor(getResources().getColor(R.color.color_black));
			numberText.setTextSize(16);
			numberText.setPadding(2, 2, 2, 2);
			numberText.setTypeface(null, Typeface.BOLD);

			titleText = new TextView(this);
			titleText.setText(question.question_title);
			titleText.setTextColor(getResources().getColor(R.color.color_black));
			titleText.setTextSize(16);
			titleText.setPadding(5, 0, 10, 0);
			titleText.setTypeface(null, Typeface.BOLD);
			textLayout.addView(numberText);
			textLayout.addView(titleText);

			LayoutParams radioParams = new RadioGroup.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			radioParams.setMargins(0, 5, 0, 15);
			radioGroup = new RadioGroup(this);
			radioGroup.setLayoutParams(radioParams);
			radioGroup.setPadding(15, 0, 0, 0);

			// Integer.parseInt throws NumberFormatException unless the id is a decimal integer;
			// this id becomes the answerMap key.
			radioGroup.setId(Integer.parseInt(question.id));
			// Options appear in the key iteration order of optionMap.
			for (String key : question.optionMap.keySet()) {
				LayoutParams radiobuttonParams = new RadioGroup.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

				RadioButton radio = new RadioButton(this);
				// The option key becomes the button id, which is the value sent to the server; key
				// "12" is stored as "12".
				radio.setId(Integer.parseInt(key));
				String text = question.optionMap.get(key);
				radio.setText(text);
				radio.setTextSize(15);
				radio.setTextColor(getResources().getColor(R.color.color_black));

				radio.setButtonDrawable(R.drawable.answer_button);

				radioGroup.addView(radio, radiobuttonParams);
			}

			answerLayout.addView(textLayout);
			answerLayout.addView(radioGroup);
			answerRootLayout.addView(answerLayout);

			// Attached after the buttons are added, so building the group does not trigger it.
			radioGroup.setOnCheckedChangeListener(getListener());

		}

	}

	private class AnswerQuestionTask extends
			MyAsyncTask<String, String, GameInfo> {
		/**
		 * Set only in doInBackground and read in onPostExecute, where a non-null value takes
		 * priority over any result.
		 */
		String exception = null;
		public AnswerQuestionTask(Activity context) {
			super(context, null, true, true);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected GameInfo doInBackground(String... params) {
			GameInfo gameInfo = null;

			try {
				// Runs on the background thread and reads answerMap as it stands when the task
				// runs.
				gameInfo = GameLib.getInstance(Answer2.this)
						.getAnswerQuestionInfo(getAnswerMap());
			} catch (HttpException e) {
				// HttpException and IOException share the network-error message, JSONException
				// gets the parse message, and gameInfo stays null in all three cases.
				exception ="网络错误，请检查您的网络！";
				e.printStackTrace();
			} catch (IOException e) {
				exception ="网络错误，请检查您的网络！";
				e.printStackTrace();
			} catch (JSONException e) {
				exception ="解析异常";
				e.printStackTrace();
			}
			return gameInfo;
		}
		@Override
		protected void onPostExecute(final GameInfo result) {
			super.onPostExecute(result);
			// A failed request keeps the application's game info. In the "game" branches below,
			// app.getGameInfo() is this same result.
			if(result!=null) app.setGameInfo(result);
			// An error message is shown instead of routing; nothing else happens on this path.
			if(exception!=null){
				MessageDialog dialog = new MessageDialog(Answer2.this,exception);
				dialog.show();
			}
			else if(result!=null ){
				// Only "suc" and "error" are handled; any other result value, or a null one,
				// leaves the screen as it is.
				if(result.result!=null){
					if(result.result.equals("suc")){
						// Set before routing because every branch below chooses screens by
						// app.user_sex.
						app.user_sex = result.myInfo.u_sex;	
						ArrayList<Encourage> encourages = result.encourage;
						int gold =0;
						// Every reward entry is registered with the application. The dialog shows
						// the sum of getMsg: entries of 10 and 20 show 30.
						if(encourages.size()>0){
							for(int i =0;i<encourages.size();i++){
								gold += encourages.get(i).getMsg;
								app.addEncourage(encourages.get(i));
							}
							// With rewards, navigation waits for the dialog's click; the routing
							// inside is the same as in the no-reward path below.
							MessageDialog dialog = new MessageDialog(Answer2.this,"此操作完成奖励金币："+gold,
									new OnClickListener(){
									@Override
									public void onClick(View arg0) {
										// For "guid", step picks a setup screen and user_sex picks
										// the variant; step 5 tests for "1", while steps 2, 3 and
										// 4 test for "0".
										if(result.view.equals("guid")){
											 if(result.step.equals("5")){
												 if(app.user_sex.equals("1")){
					    			    			   startActivity(new Intent(Answer2.this, GameStartHint0.class));
					    			    		 }else{
					    			    			   startActivity(new Intent(Answer2.this, GameStartHint1.class));
					    			    		 }
											 }
											 else if(result.step.equals("2")){
												 if(app.user_sex.equals("0")){
					    			    			 startActivity(new Intent(Answer2.this, InfoMale.class));
					    			    		 }else{
					    			    			 startActivity(new Intent(Answer2.this, InfoFemale.class));
					    			    		 }
											 }
											 else if(result.step.equals("3")){
												 if(app.user_sex.equals("0")){
					    			    			 startActivity(new Intent(Answer2.this, UploadPhoto01.class));
					    			    		 }else{
					    			    			 startActivity(new Intent(Answer2.this, UploadPhoto00.class));
					    			    		 }
											 }
											 else if(result.step.equals("4")){
												 if(app.user_sex.equals("0")){
					    			    			 startActivity(new Intent(Answer2.this, Answer1.class));
					    			    		 }else{
					    			    			 startActivity(new Intent(Answer2.this, Answer0.class));
					    			    		 }
												 finish();
											 }
											 else if(result.step.equals("1")){
					    			    			 startActivity(new Intent(Answer2.this, FillinformationActivity.class));
											 }
										}else if(result.view.equals("game") ){
											// The "game" path prepares data from person24 and
											// copies a non-empty loveId and successUser into the
											// heartgirl and handgirl setters before choosing a
											// screen by step.
											appService.perpare(result.person24,app.getAsyncImageLoader());
												if(app.getGameInfo().loveId!=null && !app.getGameInfo().loveId.equals("")){
													app.getGameInfo().setHeartgirl(app.getGameInfo().loveId);	
												}
												if(app.getGameInfo().successUser!=null && !app.getGameInfo().successUser.equals("")){
													app.getGameInfo().setHandgirl(app.getGameInfo().successUser);
												}
												// Steps 4 and 6 both open GameGirlsLightActivity and
												// pass the step as an int extra so it can tell them
												// apart.
												if(result.step.equals("2")){
													//男女过度页
							    				     GameBeginSplash1.launch(Answer2.this, MyApplication.Mode.Normal);
												 }else if(result.step.equals("3")){
													 //进入女嘉宾搜索页（灯光）
												     GameGirlsLightSplash.launch(Answer2.this, MyApplication.Mode.Normal);
												 }else if(result.step.equals("4")){
													 //进入女嘉宾搜索页（灯光）
													 Intent intent = new Intent(Answer2.this, GameGirlsLightActivity.class);
									 					intent.putExtra("step", 4);
									 					startActivity(intent);
												 }else if(result.step.equals("5")){
													 //进入女嘉宾心动信息选择页
									 					GameFinalChooseSplash.launch(Answer2.this, MyApplication.Mode.Normal);
												 }else if(result.step.equals("6")){
													 //进入4人牵手页
									 					Intent intent = new Intent(Answer2.this, GameGirlsLightActivity.class);
									 					intent.putExtra("step", 6);
									 					startActivity(intent);
												 }else if(result.step.equals("7")){
													 //进入失败页
									 					GameFailureSplash.launch(Answer2.this, MyApplication.Mode.Normal);
												 }else if(result.step.equals("100")){
													 //进入留言界面
									 					GameSendMessageActivity.launch(Answer2.this, MyApplication.Mode.Normal);
												 }
										}
										// Reached for any view or step value, including ones no
										// branch matches, so the activity closes after the dialog
										// click.
										finish();
										
									}
							});
							dialog.show();
						}
						else{
							// No rewards: the same routing runs at once without a dialog.
							if(result.view.equals("guid")){
								  if(result.step.equals("5")){
		    			    		 if(app.user_sex.equals("1")){
		    			    			   startActivity(new Intent(Answer2.this, GameStartHint0.class));
		    			    		 }else{
		    			    			   startActivity(new Intent(Answer2.this, GameStartHint1.class));
		    			    		 }
									 }
									 else if(result.step.equals("2")){
										 if(app.user_sex.equals("0")){
			    			    			 startActivity(new Intent(Answer2.this, InfoMale.class));
			    			    		 }else{
			    			    			 startActivity(new Intent(Answer2.this, InfoFemale.class));
			    			    		 }
									 }
									 else if(result.step.equals("3")){
										 if(app.user_sex.equals("0")){
			    			    			 startActivity(new Intent(Answer2.this, UploadPhoto01.class));
			    			    		 }else{
			    			    			 startActivity(new Intent(Answer2.this, UploadPhoto00.class));
			    			    		 }
									 }
									 else if(result.step.equals("4")){
										 if(app.user_sex.equals("0")){
			    			    			 startActivity(new Intent(Answer2.this, Answer1.class));
			    			    		 }else{
			    			    			 startActivity(new Intent(Answer2.this, Answer0.class));
			    			    		 }
										 finish();
									 }
									 else if(result.step.equals("1")){
			    			    			 startActivity(new Intent(Answer2.this, FillinformationActivity.class));
									 }
								
							}else if(result.view.equals("game") ){
								appService.perpare(result.person24,app.getAsyncImageLoader());
									if(app.getGameInfo().loveId!=null && !app.getGameInfo().loveId.equals("")){
										app.getGameInfo().setHeartgirl(app.getGameInfo().loveId);	
									}
									if(app.getGameInfo().successUser!=null && !app.getGameInfo().successUser.equals("")){
										app.getGameInfo().setHandgirl(app.getGameInfo().successUser);
									}
									if(result.step.equals("2")){
										//男女过度页
				    				     GameBeginSplash1.launch(Answer2.this, MyApplication.Mode.Normal);
									 }else if(result.step.equals("3")){
										 //进入女嘉宾搜索页（灯光）
									     GameGirlsLightSplash.launch(Answer2.this, MyApplication.Mode.Normal);
									 }else if(result.step.equals("4")){
										 //进入女嘉宾搜索页（灯光）
										 Intent intent = new Intent(Answer2.this, GameGirlsLightActivity.class);
						 					intent.putExtra("step", 4);
						 					startActivity(intent);
									 }else if(result.step.equals("5")){
										 //进入女嘉宾心动信息选择页
						 					GameFinalChooseSplash.launch(Answer2.this, MyApplication.Mode.Normal);
									 }else if(result.step.equals("6")){
										 //进入4人牵手页
						 					Intent intent = new Intent(Answer2.this, GameGirlsLightActivity.class);
						 					intent.putExtra("step", 6);
						 					startActivity(intent);
									 }else if(result.step.equals("7")){
										 //进入失败页
						 					GameFailureSplash.launch(Answer2.this, MyApplication.Mode.Normal);
									 }else if(result.step.equals("100")){
										 //进入留言界面
						 					GameSendMessageActivity.launch(Answer2.this, MyApplication.Mode.Normal);
									 }
							}
							// The activity closes after routing even when no branch matched.
							finish();
						}
						
					}
					else if(result.result.equals("error")){
						// The server's msg is shown and the activity stays open, so the user can
						// change answers and tap continue again.
						MessageDialog dialog = new MessageDialog(Answer2.this,result.msg);
						dialog.show();
					}
					
				}
				
			}
			
			
		}
		
	}
	
	/**
	 * Clears the drawable callback so the drawable no longer refers to its view, recursing into
	 * children before removeAllViews detaches them.
	 */
	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}
}
