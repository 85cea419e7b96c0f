/*
 * Shows the outcome of a question round from the intent extras. The "answer" flag picks either a
 * matching message or a mismatch message. The mismatch message names the guest's answer from the
 * "right" extra and the number, from the "showNum" extra, of the candidate whose light goes off.
 * The dialog appears through handler message 2, one second after the first layout, and taps work
 * only after its animation ends. A tap returns RESULT_OK and echoes the same flag back under
 * "answer" for the caller.
 */
package com.lanbelia.sincere.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbelia.sincere.MyApplication;
import com.lanbelia.sincere.R;
import com.lanbelia.sincere.utils.AnimUtils;

public class GameQuestionResultSplash extends Activity {
	private ImageView imageView_touch;
	private RelativeLayout layout_root;
	private RelativeLayout layout_dialog;
	private TextView textView;
	/**
	 * Makes sure the delayed show message is posted only on the first global layout pass.
	 */
	private boolean init_text;
	/**
	 * Read once in onCreate and defaults to false, so a missing extra shows the mismatch text.
	 */
	private boolean answer;
	Intent intent;
	private MyApplication app;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				// The root stays unclickable while the dialog animates in; taps and the touch hint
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
		intent = getIntent();
		app = (MyApplication) this.getApplication();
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
		answer = intent.getBooleanExtra("answer", false);
		String guestAnswer = intent.getStringExtra("right");
		// Appending "" makes a missing answer print as "null" rather than passing null to the
		// logger.
		Log.e("guestAnswersplash", guestAnswer + "");

		if (answer) {
			textView.setText("你们真是很有默契的一对哦");
		} else {
			// Both branches read showNum as a String extra. If it is missing, or was stored as
			// another type, the message shows "null" in its place. The user_sex value only changes
			// the word used for the candidate.
			if (app.user_sex.equals("0")) {
				String num = intent.getStringExtra("showNum");
				textView.setText("Ta的答案是:" + guestAnswer + "\n很遗憾，你们没有默契！" + num
						+ "号男生灭灯");
			} else {
				String num = intent.getStringExtra("showNum");
				textView.setText("Ta的答案是:" + guestAnswer + "\n很遗憾，你们没有默契！" + num
						+ "号女生灭灯");
			}

		}

		layout_root.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				layout_root.setClickable(false);
				// A fresh result intent carries the answer flag back, so the caller sees the same
				// value this screen displayed.
				Intent intent = new Intent();
				intent.putExtra("answer", answer);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		// After setOnClickListener, which makes the view clickable: taps stay off until the
		// dialog animation ends.
		layout_root.setClickable(false);
	}

	/**
	 * Any configuration change delivered here closes the screen without setting a result.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		finish();
	}
}
