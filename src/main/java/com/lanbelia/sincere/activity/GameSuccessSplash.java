/*
 * Shows the success screen after a won game: the partner's photo, one row per reward with the coin
 * total, and a success sound, with the panels revealed and the heart shaken one second after the
 * first layout. The back button and the message and info buttons each record a choice in checked
 * and run OutGameTask. That task ends the game on the server, and for the info choice also
 * refreshes the game info. It then saves the game locally, clears the shared game state, stops the
 * music, opens the chosen screen, flags the home page and finishes.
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
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbelia.sincere.MyApplication;
import com.lanbelia.sincere.R;
import com.lanbelia.sincere.entity.Encourage;
import com.lanbelia.sincere.entity.GameInfo;
import com.lanbelia.sincere.entity.Paper;
import com.lanbelia.sincere.entity.PersonInfo;
import com.lanbelia.sincere.network.GameLib;
import com.lanbelia.sincere.storage.DBUtil;
import com.lanbelia.sincere.utils.AnimUtils;
import com.lanbelia.sincere.view.GirlsItemView;
import com.lanbelia.sincere.view.MyAsyncTask;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpException;
import org.json.JSONException;

public class GameSuccessSplash extends BaseGameActivity {
	private MyApplication app;
	/**
	 * Starts at -1. It is written on the main thread and read in both doInBackground and
	 * onPostExecute. The back key does not change it, and both -1 and CHECK_BACK leave the game
	 * without opening another screen.
	 */
	private int checked = -1;// 退出游戏后是否直接跳转，用来判断每个button
	private final int CHECK_BACK = 0;// 返回按钮，退出游戏
	private final int CHECK_MESSAGE = 1;// 退出游戏后跳到信纸界面
	private final int CHECK_INFO = 2;// 退出游戏后跳到个人资料界面

	private boolean init_dialog;
	private LinearLayout layout_content;// 金币明细的内容部分
	private LinearLayout layout_success;// 成功板块
	private LinearLayout layout_photo;// 成功板块的头像
	private RelativeLayout layout_total;// 总金币部分
	private LinearLayout layout_button;// 按钮部分

	private ImageView imageView_heart;
	private Button button_message;
	private Button button_info;
	private TextView textView_total;
	
	public static void launch(Context context, MyApplication.Mode mode) {
		Intent intent = new Intent(context, GameSuccessSplash.class);
		intent.putExtra("mode", mode);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_success_splash);
		app = (MyApplication) this.getApplication();
		initMenu();
		initView();
		setData();
		setListener();

	}
	
	private void initView() {
		layout_content = (LinearLayout) findViewById(R.id.game_success_layout_content);
		layout_success = (LinearLayout) findViewById(R.id.game_success_layout_success);
		layout_photo = (LinearLayout) findViewById(R.id.game_success_layout_photo);
		layout_total = (RelativeLayout) findViewById(R.id.game_success_layout_total);
		layout_button = (LinearLayout) findViewById(R.id.game_success_layout_button);

		imageView_heart = (ImageView) findViewById(R.id.game_success_imageView_heart);
		button_message = (Button) findViewById(R.id.game_success_button_message);
		button_info = (Button) findViewById(R.id.game_success_button_info);
		textView_total = (TextView) findViewById(R.id.game_success_textView_total);
	}

	/**
	 * 生成一行奖励明细：原因和金币数
	 */
	private View getItemView(Encourage encourage) {
		// The reason and amount views each use FILL_PARENT width with weight 1, so the row is
		// split equally, with the reason aligned left and the amount aligned right.
		LinearLayout layout = new LinearLayout(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 2, 0, 0);
		layout.setLayoutParams(params);

		TextView textView_reason = new TextView(this);
		textView_reason.setText(encourage.reason);
		textView_reason.setTextSize(12);
		textView_reason.setTextColor(getResources().getColor(R.color.color_white));
		textView_reason.setGravity(Gravity.LEFT);

		LinearLayout.LayoutParams reason_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		reason_params.weight = 1;
		layout.addView(textView_reason, reason_params);

		TextView textView_getMsg = new TextView(this);
		textView_getMsg.setText(encourage.getMsg + "金币");
		textView_getMsg.setTextSize(12);
		textView_getMsg.setTextColor(getResources().getColor(R.color.color_blue));
		textView_getMsg.setGravity(Gravity.RIGHT);

		LinearLayout.LayoutParams getMsg_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		getMsg_params.weight = 1;
		layout.addView(textView_getMsg, getMsg_params);

		return layout;
	}

	private void setData() {
		// The hand selection is the one GameStartHint1 copied from successUser before the game
		// screens started.
		PersonInfo girl = app.getGameInfo().getHandgirl();
		GirlsItemView view = new GirlsItemView(GameSuccessSplash.this, girl);
		layout_photo.addView(view);

		ArrayList<Encourage> encourageList = app.getEncourageList();
		// With an empty list no rows are added and textView_total keeps the text from its layout.
		// Example: rewards of 10 and 5 give two rows and a total of "15".
		if (encourageList.size() > 0) {
			int sum = 0;
			for (Encourage encourage : encourageList) {
				layout_content.addView(getItemView(encourage));
				sum += encourage.getMsg;
			}
			textView_total.setText(sum+"");
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.game_menu_button_back:
				checked = CHECK_BACK;
				new OutGameTask(GameSuccessSplash.this).execute();
				break;
			case R.id.game_success_button_message:
				checked = CHECK_MESSAGE;
				new OutGameTask(GameSuccessSplash.this).execute();
				break;
			case R.id.game_success_button_info:
				checked = CHECK_INFO;
				new OutGameTask(GameSuccessSplash.this).execute();
				break;
			}
		}
	};
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				GameBeginSplash2.launch(GameSuccessSplash.this,
						MyApplication.Mode.Normal);
				finish();
				break;

			case 2:
				// Message 2, posted one second after the first layout, reveals the reward panels
				// and shakes the heart image.
				AnimUtils.showViews(View.VISIBLE, layout_success,
						layout_content, layout_total, layout_button);
				AnimUtils.applyShakeAnim(imageView_heart);
				break;
			}
		}
	};

	/**
	 * 添加监听
	 */
	private void setListener() {
		// Runs only on the first layout of the total panel, because of init_dialog: it plays the
		// success sound, then schedules the reveal one second later.
		ViewTreeObserver vto = layout_total.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (!init_dialog) {
					appService.soundSuccess();
					handler.sendEmptyMessageDelayed(2, 1000);
					init_dialog = true;
				}
			}
		});
		button_message.setOnClickListener(clickListener);
		button_info.setOnClickListener(clickListener);
		backBtn.setOnClickListener(clickListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The back key runs the exit task with whatever choice checked already holds.
		new OutGameTask(this).execute();
	}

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

			// Exceptions are only logged, and onPostExecute still clears the game and navigates.
			// If gameOver succeeds but checkGameInfo throws, the gameOver reply is returned.
			GameInfo gameInfo = null;
			try {
				gameInfo = GameLib.getInstance(GameSuccessSplash.this)
					.gameOver();
				if (checked == CHECK_INFO) {// 如果选中自己的详细资料，则跳转到个人资料界面之前要刷新资料
					gameInfo = GameLib.getInstance(GameSuccessSplash.this)
							.checkGameInfo();
				}
				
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
			// The game record is saved from the shared game info before setGameInfo(null) below,
			// so the later calls cannot read it after it is cleared.
			DBUtil.addGameInfo(
					GameSuccessSplash.this,
					app.getGameInfo().person24,
					app.getEncourageList());
			// 清空游戏信息前先取出牵手对象
			PersonInfo handgirl = app.getGameInfo().getHandgirl();
			app.clearEncourage();
			app.setGameInfo(null);
			appService.stopMusic();
			switch (checked) {
			case CHECK_MESSAGE:// 跳转到信纸界面
				Paper paper = new Paper();
				// For the message choice, the hand selection read before the clear must be
				// non-null, since its fields are copied into the Paper.
				paper.u_sex = handgirl.u_sex;
				paper.u_name = handgirl.u_name;
				paper.member_id = handgirl.member_id;
				Intent intent_message = new Intent(GameSuccessSplash.this,
						MessageActivity.class);
				intent_message.putExtra("paper", paper);
				startActivity(intent_message);
				break;
			case CHECK_INFO:
				// For the info choice, the refreshed reply replaces the null just stored as shared
				// game info; it may itself be null if the server calls failed.
				app.setGameInfo(result);
				Intent intent_info = new Intent(GameSuccessSplash.this,
						MainInfoActivity.class);
				intent_info.putExtra("action", 1);
				startActivity(intent_info);
				break;
			}
			// HomePageActivity.instance is a static reference. When it exists, its ticketTime is
			// set to -1 and needLoadInfo is set to true before this screen finishes.
			if (HomePageActivity.instance != null) {
				HomePageActivity.instance.ticketTime = -1;
				HomePageActivity.instance.needLoadInfo = true;
			}
			finish();
		}
	}
}
