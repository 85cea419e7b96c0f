/*
 * Asks the user to turn lights off until only two candidates remain, using the size of
 * keepLightList in the game info. With three or more lights left it writes the count into the
 * message; with fewer it finishes at once. A first-layout listener posts message 2 after one
 * second, and the handler animates the dialog in. The root tap works only once that animation
 * ends, and it returns RESULT_OK. The screen also clears isAutoDo on
 * GameGirlsLightActivity.instance when that static instance is set.
 */
package com.lanbelia.sincere.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbelia.sincere.MyApplication;
import com.lanbelia.sincere.R;
import com.lanbelia.sincere.utils.AnimUtils;

public class GameOffLightSplash extends Activity {
	private ImageView imageView_touch;
	private RelativeLayout layout_root;
	private RelativeLayout layout_dialog;
	private TextView textView;
	/**
	 * Makes sure the delayed show message is posted only on the first global layout pass.
	 */
	private boolean init_text;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				// The root stays unclickable while the dialog animates in. Taps and the touch hint
				// start only when the animation ends.
				AnimUtils.applyShowAnim(layout_dialog, 2, true, 300,
						new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation arg0) {
								layout_root.setClickable(false);
							}

							@Override
							public void onAnimationRepeat(Animation arg0) {
							}

							@Override
							public void onAnimationEnd(Animation arg0) {
								layout_root.setClickable(true);
								AnimUtils.showTouchAnim(imageView_touch);
							}
						});
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.answer_result_splash);
		imageView_touch = (ImageView) findViewById(R.id.game_begin_imageView_touch);
		layout_root = (RelativeLayout) findViewById(R.id.answer_result_splash_layout_root);
		layout_dialog = (RelativeLayout) findViewById(R.id.answer_result_splash_layout_dialog);
		textView = (TextView) findViewById(R.id.answer_result_splash_textView_mengfei);
		ViewTreeObserver vto = textView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				if (!init_text) {
					handler.sendEmptyMessageDelayed(2, 1000);
					init_text = true;
				}
			}
		});
		MyApplication app = (MyApplication) this.getApplication();
		// For example, 5 lit candidates show "5" in the message, while 2 or fewer close the screen
		// right away.
		int num = app.getGameInfo().keepLightList.size();
		if (num >= 3) {
			if (app.user_sex.equals("0")) {
				textView.setText("现在还有" + num + "位男生为你亮灯。\n请你行使女生权利，灭灯到只剩2位男生。");
			} else {
				textView.setText("现在还有" + num + "位女生为你亮灯。\n请你行使男生权利，灭灯到只剩2位女生。");
			}
		} else {
			// finish() only schedules the close, so the rest of onCreate still runs, including the
			// listener setup and the isAutoDo change.
			finish();
		}

		layout_root.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Turning clicks off stops a second tap during closing from running this handler
				// again.
				layout_root.setClickable(false);
				setResult(RESULT_OK);
				finish();
			}
		});
		// After setOnClickListener, which makes the view clickable: taps stay off until the
		// dialog animation ends.
		layout_root.setClickable(false);
		// This runs on every creation of this screen, including when it finishes early because
		// fewer than three lights remain.
		if (GameGirlsLightActivity.instance != null) {
			GameGirlsLightActivity.instance.isAutoDo = false;
		}
	}

	/**
	 * Any configuration change delivered here closes the prompt, so no result is set.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		finish();
	}
}
