/*
 * Handles the final choice when exactly one person kept the light on. The screen shows that
 * person, and tapping them fetches their details to open the detail screen. The OK and cancel
 * buttons send the choice to the server through HandsOnlyOneTask along with the application's
 * heart-girl id. The server's result then leads to the failure splash, to the message screen after
 * the encourage entries are banked, or to the seat-expansion screen when the box is full. Both
 * tasks keep a readable error message from any thrown exception and show it in a dialog instead of
 * the result.
 */
package com.lanbelia.sincere.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.lanbelia.sincere.MyApplication;
import com.lanbelia.sincere.MyApplication.Mode;
import com.lanbelia.sincere.R;
import com.lanbelia.sincere.entity.GameInfo;
import com.lanbelia.sincere.entity.PersonDetailInfo;
import com.lanbelia.sincere.entity.PersonInfo;
import com.lanbelia.sincere.network.GameLib;
import com.lanbelia.sincere.view.GirlsShowView;
import com.lanbelia.sincere.view.GirlsShowView.OnCheckListener;
import com.lanbelia.sincere.view.MessageDialog;
import com.lanbelia.sincere.view.MyAsyncTask;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpException;
import org.json.JSONException;

/**
 * 只有一个女生选择留灯
 */
public class GameFinalChooseOneActivity extends BaseGameActivity {

	/**
	 * The single kept-light person, set only when keepLightList holds exactly one id; it stays
	 * null otherwise.
	 */
	private PersonInfo girl;
	private MyApplication app;
	private Button button_cancel, button_ok;
	private RelativeLayout layout_middle;
	private View viewForDialog;

	public static void launch(Context c, Mode mode) {
		Intent intent = new Intent(c, GameFinalChooseOneActivity.class);
		intent.putExtra("mode", mode);
		c.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.final_choose_one);
		app = (MyApplication) getApplication();
		initMenu();
		layout_middle = (RelativeLayout) findViewById(R.id.final_one_layout_middle);
		button_ok = (Button) findViewById(R.id.final_one_button_ok);
		button_cancel = (Button) findViewById(R.id.final_one_button_cancel);
		viewForDialog = findViewById(R.id.view_forShowDialog);

		// 女生组
		ArrayList<String> list = app.getGameInfo().keepLightList;
		// Any count other than one closes the screen. finish() does not return from onCreate, so
		// the button listeners below are still attached.
		if(list.size()==1){
			girl = app.getGameInfo().getPersonInfoById(list.get(0));
	
			// 显示
			GirlsShowView girlsView = new GirlsShowView(this, girl);
			girlsView.setOnCheckListener(new OnCheckListener() {
				@Override
				public void onCheck(PersonInfo girlInfo) {
					// Fetches the tapped person's details by sex and member id; on success the
					// detail screen opens.
					new GetDetailInfoTask(GameFinalChooseOneActivity.this).execute(girlInfo.u_sex, girlInfo.member_id);
				}
			});
			layout_middle.addView(girlsView);
		}else{
			//出现bug
			finish();
		}

		button_ok.setOnClickListener(clickListener);
		button_cancel.setOnClickListener(clickListener);
	}
	
	/**
	 * viewForDialog is visible only while this activity is paused and is hidden again whenever it
	 * resumes.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		viewForDialog.setVisibility(View.INVISIBLE);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		viewForDialog.setVisibility(View.VISIBLE);
	}

	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// loveUid is read from the application's heart-girl on every click and sent by both
			// buttons: OK sends "1" with the kept person's id, cancel sends "0" with an empty id.
			String loveUid = app.getGameInfo().getHeartgirl().member_id;
			switch (v.getId()) {
			case R.id.final_one_button_ok:// 好
				new HandsOnlyOneTask(GameFinalChooseOneActivity.this).execute("1", girl.member_id,loveUid);
				break;
			case R.id.final_one_button_cancel:// 不好
				new HandsOnlyOneTask(GameFinalChooseOneActivity.this).execute("0","",loveUid);
				break;
			}
		}
	};

	// 获取详细信息
	private class GetDetailInfoTask extends MyAsyncTask<String, String, PersonDetailInfo> {
		/**
		 * Holds a user-facing message when the request throws; onPostExecute shows this message in
		 * place of the result.
		 */
		String exception = null;

		public GetDetailInfoTask(Activity context) {
			super(context, null, true, true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected PersonDetailInfo doInBackground(String... params) {
			PersonDetailInfo detailInfo = null;
			try {
				detailInfo = GameLib.getInstance(GameFinalChooseOneActivity.this).getPersonDetailInfo(params[0], params[1]);
			} catch (HttpException e) {
				// Network failures (HTTP or IO) share one message string, and JSON failures get a
				// separate one.
				exception = getResources().getString(R.string.netexception_text);
				e.printStackTrace();
			} catch (IOException e) {
				exception = getResources().getString(R.string.netexception_text);
				e.printStackTrace();
			} catch (JSONException e) {
				exception = getResources().getString(R.string.jsonexception_text);
				e.printStackTrace();
			}
			return detailInfo;
		}

		@Override
		protected void onPostExecute(PersonDetailInfo result) {
			super.onPostExecute(result);
			if (exception != null) {
				new MessageDialog(GameFinalChooseOneActivity.this, exception).show();
			} else {
				// Only "suc" and "error" get a response; a null result, a null result field or any
				// other value leaves the screen unchanged.
				if (result != null && result.result != null) {
					if (result.result.equals("suc")) {
						Intent intent = new Intent(GameFinalChooseOneActivity.this, PersonInfoDetailActivity.class);
						intent.putExtra("person", result.personInfo);
						startActivity(intent);

					} else if (result.result.equals("error")) {
						new MessageDialog(GameFinalChooseOneActivity.this, "出错了").show();
					}
				}
			}
		}
	}
	
	// 轮到男生选择 招之即来 来之能战
	private class HandsOnlyOneTask extends MyAsyncTask<String, String, GameInfo> {

		/**
		 * Holds the error message from doInBackground; when it is set, the dialog replaces any
		 * handling of the server result.
		 */
		String exception = null;

		public HandsOnlyOneTask(Activity context) {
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
				gameInfo = GameLib.getInstance(GameFinalChooseOneActivity.this).gameHandsOnlyOne(params[0], params[1], params[2]);
			} catch (HttpException e) {
				exception = getResources().getString(R.string.netexception_text);
				e.printStackTrace();
			} catch (IOException e) {
				exception = getResources().getString(R.string.netexception_text);
				e.printStackTrace();
			} catch (JSONException e) {
				exception = "解析异常";
				e.printStackTrace();
			}
			return gameInfo;
		}

		@Override
		protected void onPostExecute(GameInfo result) {
			super.onPostExecute(result);
			if (exception != null) {
				new MessageDialog(GameFinalChooseOneActivity.this, exception).show();
			} else {
				if (result != null && result.result != null) {
					if (result.result.equals("suc")) {
						// Step "7" opens the failure splash. Step "100" banks any encourage
						// entries, stores the kept person's id as the hand-holding choice in the
						// shared game info and moves on to the message screen. Any other step with
						// "suc" does nothing.
						if ("7".equals(result.step)) {
							GameFailureSplash.launch(GameFinalChooseOneActivity.this, Mode.Normal);
							finish();
						}else if("100".equals(result.step)){
							// 收取爱心值
							if(result.encourage!= null && result.encourage.size()>0){
								app.addAllEncourage(result.encourage);
							}
							
							app.getGameInfo().setHandgirl(girl.member_id);
							// 选中一个 就恋爱啦
							GameSendMessageActivity.launch(GameFinalChooseOneActivity.this, Mode.Normal);
							finish();
						}
					}else if (result.result.equals("error")) {
						// 包包满了 提示玩家 花钱买包包 扩容
						if (result.errCode.equals("boxFull")) {
							new MessageDialog(GameFinalChooseOneActivity.this, result.msg,
																						new OnClickListener() {
																							@Override
																							public void onClick(View v) {
																								Intent intent = new Intent(
																										GameFinalChooseOneActivity.this,
																										ExpandSeatActivity.class);
																								intent.putExtra("handperson", girl);
																								intent.putExtra("from", 1);
																								startActivity(intent);
																								finish();
																							}
																						}).show();
						} else {
							new MessageDialog(GameFinalChooseOneActivity.this, result.msg).show();
						}
					}
				}
			}
		}
	}
}
