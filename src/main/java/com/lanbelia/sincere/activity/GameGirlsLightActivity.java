/*
 * Runs the round where 24 member cards, spread over ViewFlow pages, have their lights turned off,
 * followed by a question round and a pick-one-to-turn-off round. The main Handler is a state
 * machine: START_OFFLIGHT leads to OFFLIGHT_ONE once per card, OFFLIGHT_PAGE at each page end, and
 * finally OFFLIGHT_END, which asks the server through OffLightTask what step comes next. The
 * question round goes GO_QUESTION, then the question splash result, START_QUESTION, QUESTION_ONE
 * once per member, and QUESTION_END, which posts the still-lit ids through QuestionTask. Child
 * activity results feed back into this chain through onActivityResult. The counter num,
 * offLightList, question_index and the application's GameInfo keepLightList are shared by all
 * these steps.
 */
package com.lanbelia.sincere.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.lanbelia.sincere.MyApplication;
import com.lanbelia.sincere.R;
import com.lanbelia.sincere.adapter.GirlsLightAdapter;
import com.lanbelia.sincere.entity.GameInfo;
import com.lanbelia.sincere.entity.PersonInfo;
import com.lanbelia.sincere.entity.Question;
import com.lanbelia.sincere.network.GameLib;
import com.lanbelia.sincere.view.CircleFlowIndicator;
import com.lanbelia.sincere.view.ControlEventView;
import com.lanbelia.sincere.view.FixedGridLayout;
import com.lanbelia.sincere.view.GirlsItemView;
import com.lanbelia.sincere.view.MessageDialog;
import com.lanbelia.sincere.view.MyAsyncTask;
import com.lanbelia.sincere.view.ViewFlow;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpException;
import org.json.JSONException;

public class GameGirlsLightActivity extends BaseGameActivity{
	
	/**
	 * Handler message codes; each handled step posts the next one with a delay.
	 */
	public static final int START_OFFLIGHT = 1;
	public static final int OFFLIGHT_ONE = 2;
	public static final int OFFLIGHT_PAGE = 3;
	public static final int OFFLIGHT_END = 4;
	public static final int GO_QUESTION = 5;
	public static final int START_QUESTION = 6;
	public static final int QUESTION_ONE = 7;
	public static final int QUESTION_END = 8;
	public static final int FINISH_GO_FINAL_CHOSE = 9;
	
	private ViewFlow viewFlow;
	private GirlsLightAdapter adapter;
	private MyApplication app;
	private TextView textView_num;
	private ArrayList<String> offLightList;
	private ArrayList<String> questionMemberList;
	private ControlEventView controlView;
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at this instance.
	 */
	public static GameGirlsLightActivity instance;
	private View viewForDialog;
	
	/**
	 * Count of members still lit, always shown as "num/24".
	 */
	private int num = 24;
	
	/**
	 * Guards the global layout listener, which stays registered and fires on every layout pass, so
	 * the off-light sequence starts only once.
	 */
	private boolean init ;
	private TextView textView_title;
	/**
	 * startActivityForResult用到的requestCode
	 */
	private final int REQUEST_CODE_QUESTION = 1;
	private final int REQUEST_CODE_ANSWER = 2;
	private final int REQUEST_CODE_MEN = 3;
	private final int REQUEST_CODE_MEN_OFFLIGHT_ONE = 4;
	private final int REQUEST_CODE_QUESTION_SPLASH = 5;
	
	/**
	 * While true, onResume leaves canClickback as it is.
	 */
	public boolean isAutoDo;
	
	/**
	 * Sets no "step" extra, so onCreate takes the default step 3.
	 */
	public static void launch(Context c, MyApplication.Mode mode) {
		Intent intent = new Intent(c, GameGirlsLightActivity.class);
		intent.putExtra("mode", mode);
		c.startActivity(intent);
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.girls_light);

		initMenu();
		// The animation flag and counter survive recreation, so a finished animation is not
		// replayed.
		if(savedInstanceState != null){
		isAnimShow = savedInstanceState.getBoolean("isAnimShow");
		num = savedInstanceState.getInt("num");
		}
		app = (MyApplication) getApplication();
		instance= this;
		initView();
		
		// Step 3 plays the light-off animation, 4 resumes at the question round and 6 at the men's
		// round; any other value only builds the views.
		int step = this.getIntent().getIntExtra("step", 3); 
	
		switch(step){
		case 3:
			if(!isAnimShow){
				// An unfinished animation starts again from the full count.
				num = 24;
				// startLight reads the card views inside viewFlow's pages, which exist only after
				// layout, so the sequence waits for the first layout.
				ViewTreeObserver vto = viewFlow.getViewTreeObserver();  
				   
				vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {  
				  
				    @SuppressWarnings("deprecation")  
				    public void onGlobalLayout() {  
				    	if(!init){
				    		viewFlow.setEnabled(false);
				    		isAutoDo = true;
				    		handler.sendEmptyMessageDelayed(START_OFFLIGHT, 1000);
				    		init = true;
				    	}
				    }  
				});  
				controlView.forbidClick();
				controlView.forbidScroll();
			}else{
				// The animation already ran, so only the counter label is restored.
				textView_num.setText(num + "/24");
			}
			break;
		case 4:// 开始问答题
			offLightList = app.getGameInfo().getOffLightList();
			for (String member_id : offLightList) {
				this.adapter.offLight(member_id);
			}
			// For example, with 5 ids off the label shows 19/24.
			num = 24 - offLightList.size();
			textView_num.setText(num + "/24");
			isAutoDo = true;
			handler.sendEmptyMessageDelayed(GO_QUESTION,1300);
			break;
		case 6:// 开始select男生灭灯
			offLightList = app.getGameInfo().getOffLightList();
			for (String member_id : offLightList) {
				this.adapter.offLight(member_id);
			}
			num = 24 - offLightList.size();
			textView_num.setText(num + "/24");
			adapter.sortInfo();
			// With 2 or fewer members left, the men's round is skipped and the final choice opens
			// after 1.5 s.
			if(num>2){
				isAutoDo = true;
				startMenLight();
			}else{
				handler.sendEmptyMessageDelayed(FINISH_GO_FINAL_CHOSE,1500);
			}
			break;
		}
	}

	/**
	 * 逐个灭灯，处理完当前页的最后一个后翻到下一页
	 */
	public void startLight(int childIndex, int pageIndex) {
		// pageIndex must name a loaded ViewFlow child whose children are GirlsItemView cards
		// tagged with PersonInfo.
		FixedGridLayout view = (FixedGridLayout) viewFlow.getChildAt(pageIndex);
		int count = view.getChildCount();
		// An index outside the page posts nothing, which ends the chain.
		if (childIndex >= 0 && childIndex < count) {
			GirlsItemView girlsItemView = (GirlsItemView) view.getChildAt(childIndex);
			PersonInfo person = (PersonInfo) girlsItemView.getTag();
			// Only ids in offLightList go dark and lower num; every other card still advances the
			// chain.
			if (offLightList.contains(person.member_id)) {
				appService.soundLight();
				adapter.offLight(person.member_id);
				num--;
				textView_num.setText(num + "/24");
			}
			// On a page's last card, either the whole sequence ends after 1 s, or the next page
			// starts at child 0 after 1 s.
			if (childIndex == count - 1) {
				if (pageIndex == viewFlow.getChildCount() - 1) {
					handler.sendEmptyMessageDelayed(OFFLIGHT_END, 1000);
				} else {
					Message msg = new Message();
					msg.what = OFFLIGHT_PAGE;
					msg.arg1 = 0;
					msg.arg2 = pageIndex + 1;
					handler.sendMessageDelayed(msg, 1000);
				}
			} else {
				// arg1 carries the child index and arg2 the page, matching how OFFLIGHT_ONE reads
				// them.
				Message msg = new Message();
				msg.what = OFFLIGHT_ONE;
				msg.arg1 = childIndex + 1;
				msg.arg2 = pageIndex;
				handler.sendMessageDelayed(msg, 300);
			}
		}
	}

	/**
	 * 开始男孩灭灯
	 */
	public void startMenLight() {
		// The splash's RESULT_OK comes back as REQUEST_CODE_MEN, which makes the lit cards
		// tappable.
		Intent intent = new Intent(GameGirlsLightActivity.this,
				GameOffLightSplash.class);
		startActivityForResult(intent, REQUEST_CODE_MEN);
	}
	
	/**
	 * Finishes this screen once the final-choice splash is launched.
	 */
	public void startFinalChoose() {
		GameFinalChooseSplash.launch(this, MyApplication.Mode.Normal);
		finish();
	}

	/**
	 * Only cards that GameInfo reports as lit get a listener; a tap opens GameOffLightOneActivity
	 * with the PersonInfo captured from the card tag, not the callback argument.
	 */
	public void registerGirlsItemViewListener() {
		int length = viewFlow.getChildCount();
		for (int i = 0; i < length; i++) {
			FixedGridLayout view = (FixedGridLayout) viewFlow.getChildAt(i);
			int count = view.getChildCount();
			for (int j = 0; j < count; j++) {
				GirlsItemView girlsItemView = (GirlsItemView) view.getChildAt(j);
				final PersonInfo girl = (PersonInfo) girlsItemView.getTag();
				if(this.app.getGameInfo().isLight(girl.member_id)){
					girlsItemView.setOnCheckListener(new GirlsItemView.OnCheckListener() {
						@Override
						public void onCheck(PersonInfo girlInfo) {
							Intent intent = new Intent(GameGirlsLightActivity.this,GameOffLightOneActivity.class);
							intent.putExtra("girl", girl);
							startActivityForResult(intent, REQUEST_CODE_MEN_OFFLIGHT_ONE);
						}
					});
				}
			}
		}
	}

	/**
	 * Clears the listener from every card on every page, lit or not.
	 */
	public void unRegisterGirlsItemViewListener() {
		int length = viewFlow.getChildCount();
		for (int i = 0; i < length; i++) {
			FixedGridLayout view = (FixedGridLayout) viewFlow.getChildAt(i);
			int count = view.getChildCount();
			for (int j = 0; j < count; j++) {
				GirlsItemView girlsItemView = (GirlsItemView) view.getChildAt(j);
				girlsItemView.setOnCheckListener(null);
			}
		}
	}

	/**
	 * Only RESULT_OK results advance the game; any other result code goes only to super.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// A finished question opens the result splash, passing on its answer, right and
			// showNum extras.
			if (requestCode == REQUEST_CODE_QUESTION) {
				boolean answer = data.getBooleanExtra("answer", false);
				String showNum = data.getStringExtra("showNum");
				Intent intent = new Intent(GameGirlsLightActivity.this,GameQuestionResultSplash.class);
				intent.putExtra("right", data.getStringExtra("right"));
				intent.putExtra("answer", answer);
				intent.putExtra("showNum", showNum);
				startActivityForResult(intent, REQUEST_CODE_ANSWER);
			}else if(requestCode == REQUEST_CODE_ANSWER){
				boolean answer = data.getBooleanExtra("answer", false);
				if(!answer){//答错男生应灭灯
					appService.soundLight();
					String member_id = questionMemberList.get(question_index);
					// Recorded so QUESTION_END removes it from keepLightList once more before
					// reporting.
					offLightMemberList.add(member_id);
					adapter.offLight(member_id);
					app.getGameInfo().keepLightList.remove(member_id);
					num = this.app.getGameInfo().keepLightList.size(); 
					textView_num.setText(num + "/24");
					
				}
				// Questions run from the last index down; at -1 QUESTION_ONE posts QUESTION_END.
				question_index --;
				handler.sendEmptyMessageDelayed(QUESTION_ONE, 300);
			} else if (requestCode == REQUEST_CODE_MEN) {
				registerGirlsItemViewListener();
			}else if (requestCode == REQUEST_CODE_MEN_OFFLIGHT_ONE) {
					appService.soundLight();
					String member_id = data.getStringExtra("member_id");
					this.adapter.offLight(member_id);
					app.getGameInfo().keepLightList.remove(member_id);
					num = this.app.getGameInfo().keepLightList.size(); 
					textView_num.setText(num + "/24");
					
					int lightSize = this.app.getGameInfo().keepLightList.size();
					// 如果剩下两个则直接跳最后哪一位
					if(lightSize == 2) {
						unRegisterGirlsItemViewListener();
						startFinalChoose(); 
					} else {
						registerGirlsItemViewListener();
					}
			} else if (requestCode == REQUEST_CODE_QUESTION_SPLASH) {
				handler.sendEmptyMessageDelayed(START_QUESTION, 300);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Set at OFFLIGHT_END and saved in onSaveInstanceState.
	 */
	private boolean isAnimShow;
	/**
	 * -1 means no question is pending.
	 */
	private int question_index = -1;
	private ArrayList<String> offLightMemberList = new ArrayList<String>();
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case START_OFFLIGHT:
				// Cleared while the automatic sequence runs; onResume and QUESTION_END set it
				// again.
				canClickback = false;
				// The ids to turn off are read fresh from GameInfo before the first card.
				offLightList = app.getGameInfo().getOffLightList();
				Message mess = new Message();
				mess.arg1 = 0;
				mess.arg2 = 0;
				mess.what = OFFLIGHT_ONE;
				sendMessageDelayed(mess, 1000);
				break;
			case OFFLIGHT_ONE:
				int pageIndex = msg.arg2;
				int childIndex = msg.arg1;
				startLight(childIndex, pageIndex);
				break;
			case OFFLIGHT_PAGE:
				// A page index outside the ViewFlow stops the sequence here.
				if(msg.arg2 < 0 || msg.arg2 >= viewFlow.getChildCount())break;
				// Moves one screen forward from the current one, so this assumes arg2 is the page
				// after the one on screen.
				viewFlow.snapToScreen(viewFlow.getCurrentScreen() +1);//为了让该页自然显示在居中位置
				Message mes = new Message();
	            mes.what = OFFLIGHT_ONE;
	            mes.arg1 = msg.arg1;
	            mes.arg2 = msg.arg2;
	            // Waits 1 s for the page snap before handling the page's first card.
	            sendMessageDelayed(mes, 1000);
	            break;
			case OFFLIGHT_END:
				/**
				 * 灭灯结束后请求服务器决定下一步
				 */
				viewFlow.setSelection(0);
				adapter.sortInfo();
				new OffLightTask(GameGirlsLightActivity.this).execute();
				controlView.enableClick();
				controlView.enableScroll();
				isAnimShow = true;
				break;
			case GO_QUESTION:
				Intent intent_question = new Intent(GameGirlsLightActivity.this,
						GameGirlsQuestionSplash.class);
				startActivityForResult(intent_question,
						REQUEST_CODE_QUESTION_SPLASH);
				break;
			case START_QUESTION:
				canClickback = false;
				// question_index starts at the last entry; an empty list goes straight to
				// QUESTION_END.
				questionMemberList = app.getGameInfo().getQuestionMemberList();
				if(questionMemberList.size()>0){
					question_index = questionMemberList.size() - 1;
					sendEmptyMessageDelayed(QUESTION_ONE, 300);
				}else{
					sendEmptyMessageDelayed(QUESTION_END,300);
				}
				break;
			case QUESTION_ONE:
				canClickback = false;
				if(question_index >=0){
					Intent intent = new Intent(GameGirlsLightActivity.this,GameGirlsQuestionActivity.class);
					String member_id = questionMemberList.get(question_index);
					// Each member's question is looked up by member id in GameInfo's
					// keepLightquestion.
					Question question = app.getGameInfo().keepLightquestion.get(member_id);
					PersonInfo personInfo = app.getGameInfo().getPersonInfoById(member_id);
					intent.putExtra("question", question);
					intent.putExtra("girl", personInfo);
					startActivityForResult(intent, REQUEST_CODE_QUESTION);				
				}else{
					sendEmptyMessageDelayed(QUESTION_END, 300); 
				}
				break;
			case QUESTION_END:
				// Wrong-answer ids were already removed in onActivityResult; removing them again
				// leaves keepLightList unchanged.
				for(String member : offLightMemberList){
					app.getGameInfo().keepLightList.remove(member);
				}
				adapter.sortInfo();
				// Reports the still-lit ids to the server, which decides the next step.
				new QuestionTask(GameGirlsLightActivity.this).execute();
				canClickback = true;
				break;
			case FINISH_GO_FINAL_CHOSE: {
				startFinalChoose();
				break;
			}
			}
		};
	};

	protected void onResume() {
		super.onResume();
		// viewForDialog is shown while paused and hidden again on resume.
		viewForDialog.setVisibility(View.INVISIBLE);
		if(!isAutoDo)
		canClickback = true;
	}
	protected void onPause() {
		super.onPause();
		viewForDialog.setVisibility(View.VISIBLE);
	}
	/**
	 * Needs app to be assigned first, because the adapter is built from its GameInfo person24
	 * list.
	 */
	private void initView() {
		viewFlow = (ViewFlow) findViewById(R.id.girls_light_viewflow);
		CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.girls_light_circleFlowIndicator);
		viewFlow.setFlowIndicator(indic);
		adapter = new GirlsLightAdapter(this, app.getGameInfo().person24);
		viewFlow.setAdapter(adapter);
		textView_num = (TextView) findViewById(R.id.girls_light_textView_num);
		controlView = (ControlEventView) findViewById(R.id.girls_light_layout_main);
		textView_title = (TextView) findViewById(R.id.girls_light_textView_title);
		// A user_sex of "0" gets the title for 24 men; any other value gets the one for 24 women.
		if (app.user_sex.equals("0")) {
			textView_title.setText("24位男生");
		} else {
			textView_title.setText("24位女生");
		}
		viewForDialog = findViewById(R.id.view_forShowDialog);
	}

	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("isAnimShow", isAnimShow);
		outState.putInt("num", num);
		super.onSaveInstanceState(outState);
	}

	protected void onDestroy() {
		super.onDestroy();
		// Leaves the static reference alone if a newer instance has already replaced it.
		if (instance == this) {
			instance = null;
		}
	}
	
	 /**
	  * Fetches the next step after the light-off animation on a background thread; any failure is
	  * kept as a message string for onPostExecute.
	  */
	 private class OffLightTask extends MyAsyncTask<String, String, GameInfo> {
		 private String exception = null;

		public OffLightTask(Activity context) {
			super(context, null, false, false);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected GameInfo doInBackground(String... params) {
			GameInfo gameInfo = null;
			try {
				gameInfo = GameLib.getInstance(GameGirlsLightActivity.this).gameOffLight();
			} catch (HttpException e) {
				exception = getResources().getString(
						R.string.netexception_text);
				e.printStackTrace();
			}catch (IOException e) {
				exception = getResources().getString(
						R.string.netexception_text);
				e.printStackTrace();
			}catch (JSONException e) {
				exception = getResources().getString(
						R.string.jsonexception_text);
				e.printStackTrace();
			}
			return gameInfo;
		}
		
		@Override
		protected void onPostExecute(GameInfo result) {
			super.onPostExecute(result);
			// A stored error shows a dialog that finishes the activity on click; a null result or
			// a null result field does nothing.
			if (this.exception != null) {
				new MessageDialog(GameGirlsLightActivity.this, exception, new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				}).show();
			} else if (result != null && result.result != null) {
				if (result.result.equals("suc")) {
					if(result.encourage != null && result.encourage.size() > 0)
					app.addAllEncourage(result.encourage);
					// Step "4" starts questions, "5" the final choice, "6" the men's round, and
					// "7" the failure screen.
					if (result.step.equals("4")) {
						isAutoDo = true;
						handler.sendEmptyMessageDelayed(GO_QUESTION,300);
					} 
					else if (result.step.equals("5")) {
						startFinalChoose();
					} 
					else if (result.step.equals("6")) {
						// This local num shadows the field; at 3 or more lit members the men's
						// round starts, at exactly 2 the final choice opens, and below 2 nothing
						// happens.
						int num = app.getGameInfo().keepLightList.size();
						if(num>=3){
							isAutoDo = true;
							startMenLight();
						}else if(num == 2){
							startFinalChoose();
						}
					}
					else if(result.step.equals("7")){
						GameFailureSplash.launch(GameGirlsLightActivity.this,MyApplication.Mode.Normal);
						finish();
					}
				} else if (result.result.equals("error")) {
					new MessageDialog(GameGirlsLightActivity.this, result.msg, new View.OnClickListener() {
						public void onClick(View v) {
							finish();
						}
					}).show();
				}

			}
		}
	 }
	 
	 /**
	  * Sends the still-lit member ids after the question round and acts on the step the server
	  * returns.
	  */
	 private class QuestionTask extends MyAsyncTask<String, String, GameInfo> {
		 private String exception = null;

		public QuestionTask(Activity context) {
			super(context, null, false, false);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected GameInfo doInBackground(String... params) {
			GameInfo gameInfo = null;
			try {
				// 将仍亮灯的成员id用逗号拼接
				StringBuilder sb = new StringBuilder();
				// For example, ids a and b build "a,b,", and the trailing comma is then dropped to
				// give "a,b".
				if (app.getGameInfo().keepLightList.size() > 0) {
					for(String member:app.getGameInfo().keepLightList){
						sb.append(member + ",");
					}
					sb.deleteCharAt(sb.length() - 1);
				} else {
					sb.append("");
				}
				gameInfo = GameLib.getInstance(GameGirlsLightActivity.this).gameQuestion(sb.toString());
			} catch (HttpException e) {
				exception = getResources().getString(
						R.string.netexception_text);
				e.printStackTrace();
			}catch (IOException e) {
				exception = getResources().getString(
						R.string.netexception_text);
				e.printStackTrace();
			}catch (JSONException e) {
				exception = getResources().getString(
						R.string.jsonexception_text);
				e.printStackTrace();
			}
			return gameInfo;
		}
		
		@Override
		protected void onPostExecute(GameInfo result) {
			super.onPostExecute(result);
			if (this.exception != null) {
				new MessageDialog(GameGirlsLightActivity.this, exception, new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				}).show();
			} else if (result != null && result.result != null) {
				if (result.result.equals("suc")) {
					if(result.encourage != null && result.encourage.size() > 0)
						app.addAllEncourage(result.encourage);
					// The same steps as OffLightTask except "4"; these branches also clear
					// isAutoDo.
					if (result.step.equals("5")) {
						startFinalChoose();
						isAutoDo = false;
					} 
					else if (result.step.equals("6")) {
						int num = app.getGameInfo().keepLightList.size();
						if(num>=3){
							isAutoDo = true;
							startMenLight();
						}else if(num == 2){
							startFinalChoose();
							isAutoDo = false;
						}
					}
					else if(result.step.equals("7")){
						GameFailureSplash.launch(GameGirlsLightActivity.this,MyApplication.Mode.Normal);
						finish();
						isAutoDo = false;
					}
				} else if (result.result.equals("error")) {
					new MessageDialog(GameGirlsLightActivity.this, result.msg, new View.OnClickListener() {
						public void onClick(View v) {
							finish();
						}
					}).show();
				}

			}
		}
	 }
}
