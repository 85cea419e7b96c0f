/*
 * Shows the end-of-game failure screen: it lists each encourage entry from the application as a
 * reason and coin row, adds up their coin values into a total, and reveals the screen's layouts
 * one second after the first layout pass. Leaving the screen by the on-screen back button, the
 * menu back button or the system back key all run OutGameTask. That task calls the server's
 * gameOver in the background. It then saves the round to the local database, clears the
 * application's encourage list and game info, stops the music and returns to the home page.
 */
package com.lanbelia.sincere.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbelia.sincere.MyApplication;
import com.lanbelia.sincere.MyApplication.Mode;
import com.lanbelia.sincere.R;
import com.lanbelia.sincere.entity.Encourage;
import com.lanbelia.sincere.entity.GameInfo;
import com.lanbelia.sincere.network.GameLib;
import com.lanbelia.sincere.storage.DBUtil;
import com.lanbelia.sincere.utils.AnimUtils;
import com.lanbelia.sincere.view.MyAsyncTask;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpException;
import org.json.JSONException;

public class GameFailureSplash extends BaseGameActivity {

	private MyApplication app;
	/**
	 * Set once the first layout pass has posted the reveal message; the global layout listener
	 * stays registered and fires on every pass, so without this flag each relayout would queue
	 * another reveal.
	 */
	private boolean init_dialog;
	private LinearLayout layout_content, layout_failure, layout_button;
	private RelativeLayout layout_total;
	private TextView textView_total;
	private Button button_back;

	/**
	 * Message 2 reveals the failure, content, total and button layouts together; message 1 opens
	 * the normal-mode begin splash and closes this screen.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				GameBeginSplash2.launch(GameFailureSplash.this, Mode.Normal);
				finish();
				break;
			case 2:
				AnimUtils.showViews(View.VISIBLE,
						layout_failure, layout_content, layout_total,
						layout_button);
				break;
			}
		}
	};

	public static void launch(Context c, Mode mode) {
		Intent intent = new Intent(c, GameFailureSplash.class);
		intent.putExtra("mode", mode);
		c.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_failure_splash);
		app = (MyApplication) getApplication();
		// initView must run before setData and setListener, since both dereference the view fields
		// it fills.
		initMenu();
		initView();
		setData();
		setListener();
	}

	private void initView() {
		layout_content = (LinearLayout) findViewById(R.id.game_failure_layout_content);
		layout_failure = (LinearLayout) findViewById(R.id.game_failure_layout_failure);
		layout_total = (RelativeLayout) findViewById(R.id.game_failure_layout_total);
		layout_button = (LinearLayout) findViewById(R.id.game_failure_layout_button);
		button_back = (Button) findViewById(R.id.game_failure_button_back);
		textView_total = (TextView) findViewById(R.id.game_failure_textView_total);
	}

	/**
	 * Both children ask for full width with weight 1 in a horizontal LinearLayout, so each is
	 * shrunk to half the row: the reason on the left, the coin amount with the 金币 suffix on the
	 * right.
	 */
	private View getItemView(Encourage encourage) {
		LinearLayout layout = new LinearLayout(this);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 2, 0, 0);
		layout.setLayoutParams(params);

		// 原因
		TextView textView_reason = new TextView(this);
		textView_reason.setText(encourage.reason);
		textView_reason.setTextSize(12);
		textView_reason.setTextColor(getResources().getColor(R.color.color_white));
		textView_reason.setGravity(Gravity.LEFT);
		LayoutParams reason_params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		reason_params.weight = 1;
		layout.addView(textView_reason, reason_params);
		// 金币
		TextView textView_getMsg = new TextView(this);
		textView_getMsg.setText(encourage.getMsg + "金币");
		textView_getMsg.setTextSize(12);
		textView_getMsg.setTextColor(getResources().getColor(R.color.color_blue));
		textView_getMsg.setGravity(Gravity.RIGHT);
		LayoutParams getMsg_params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		getMsg_params.weight = 1;
		layout.addView(textView_getMsg, getMsg_params);
		return layout;
	}

	/**
	 * Adds rows in list order and sums getMsg; for example, entries of 5 and 10 give rows "5金币"
	 * and "10金币" and a total of "15". With an empty list no rows are added and textView_total
	 * keeps the text from the layout.
	 */
	private void setData() {
		ArrayList<Encourage> encourageList = app.getEncourageList();
		if (encourageList.size() > 0) {
			int sum = 0;
			for (Encourage encourage : encourageList) {
				layout_content.addView(getItemView(encourage));
				sum += encourage.getMsg;
			}
			textView_total.setText(sum + "");
		}
	}

	private void setListener() {
		ViewTreeObserver vto = layout_total.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (!init_dialog) {
					handler.sendEmptyMessageDelayed(2, 1000);
					init_dialog = true;
				}
			}
		});
		// The screen's own back button and the inherited menu back button share one listener,
		// which ends the game the same way as the system back key.
		button_back.setOnClickListener(clickListener);
		backBtn.setOnClickListener(clickListener);
	}

	private OnClickListener clickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.game_menu_button_back:// 返回
				new OutGameTask(GameFailureSplash.this).execute();
				break;
			case R.id.game_failure_button_back:// 返回
				new OutGameTask(GameFailureSplash.this).execute();
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// super is not called, so the screen closes only when OutGameTask finishes, after the
		// server call returns.
		new OutGameTask(this).execute();
	}

	// 退出游戏
	private class OutGameTask extends MyAsyncTask<String, String, GameInfo> {
		public OutGameTask(Activity context) {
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
				// Failures are only logged and gameInfo stays null; onPostExecute never examines
				// the result, so the local save and reset run either way.
				gameInfo = GameLib.getInstance(GameFailureSplash.this).gameOver();
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return gameInfo;
		}

		@Override
		protected void onPostExecute(GameInfo result) {
			super.onPostExecute(result);
			// A second exit (a double tap, or a tap then back) finds the game already left.
			if (isFinishing()) {
				return;
			}
			// 记录这次游戏的数据
			DBUtil.addGameInfo(GameFailureSplash.this, app.getGameInfo().person24,
					app.getEncourageList());
			app.clearEncourage();
			app.setGameInfo(null);
			// 退出游戏后在回来 背景音乐将会停止
			appService.stopMusic();

			// 游戏结束 返回到主页面
			startActivity(new Intent(GameFailureSplash.this,
					HomePageActivity.class));
			if (HomePageActivity.instance != null) {
				HomePageActivity.instance.ticketTime = -1;
			}
			finish();
		}
	}
}
