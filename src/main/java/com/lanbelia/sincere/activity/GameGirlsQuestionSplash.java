/*
 * Shows a prompt screen during the game. Once the text view is first laid out, the screen waits
 * one second and animates the dialog in. Only after that can a tap on the root layout close the
 * screen with RESULT_OK, 800 ms later. The handler carries both steps: message 2 runs the show
 * animation and message 1 finishes the screen. The click listener and the layout listener only
 * post messages to it, and the prompt wording depends on app.user_sex.
 */
package com.lanbelia.sincere.activity;

import android.content.Context;
import android.content.Intent;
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

public class GameGirlsQuestionSplash extends BaseGameActivity {

	private ImageView imageView_touch;
	private RelativeLayout layout_root;
	private RelativeLayout layout_dialog;
	private TextView textView;
	/**
	 * Global layout callbacks fire on every layout pass, so this flag makes sure the show message
	 * is posted only once, on the first pass.
	 */
	private boolean init_text;
	private MyApplication app;

	/**
	 * Puts the mode under the "mode" extra key and starts this screen from the given context.
	 */
	public static void launch(Context c, MyApplication.Mode mode) {
		Intent intent = new Intent(c, GameGirlsQuestionSplash.class);
		intent.putExtra("mode", mode);
		c.startActivity(intent);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 1 arrives 800 ms after a tap and ends the screen; message 2 arrives one
			// second after the first layout and brings in the dialog.
			switch (msg.what) {
			case 1:
				setResult(RESULT_OK);
				finish();
				break;
			case 2:
				// The root stays unclickable while the dialog animates, so a tap cannot end the
				// screen before the dialog is fully shown. When the animation ends, taps are
				// allowed again and the touch hint starts.
				AnimUtils.applyShowAnim(layout_dialog, 4, true, 1000,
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
		setContentView(R.layout.game_begin_splash2);
		initMenu();
		initAdv();
		app = (MyApplication) this.getApplication();
		imageView_touch = (ImageView) findViewById(R.id.game_begin_imageView_touch);
		layout_root = (RelativeLayout) findViewById(R.id.game_begin_layout_root2);
		layout_root.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Turning clicks off right away stops repeated taps in the 800 ms window from
				// queueing more finish messages.
				layout_root.setClickable(false);
				handler.sendEmptyMessageDelayed(1, 800);
			}
		});
		// Registering the listener made the root clickable, so clicks are turned off here and come
		// back only when the dialog animation ends.
		layout_root.setClickable(false);
		layout_dialog = (RelativeLayout) findViewById(R.id.game_splash_layout_dialog);
		textView = (TextView) findViewById(R.id.game_splash_textView_mengfei);
		// A user_sex of "0" gets the prompt that names the boys on stage; any other value gets the
		// prompt that names the girls.
		if (app.user_sex.equals("0")) {
			textView.setText("请问场上有哪些男生\n有问题要提问女嘉宾？");
		} else {
			textView.setText("请问场上有哪些女生\n有问题要提问男嘉宾？");
		}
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
	}
}
