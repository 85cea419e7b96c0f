/*
 * Shows the prompt that starts the picking step, with wording that depends on user_sex. One second
 * after the first layout, the dialog animates in. When the animation ends, the background becomes
 * tappable and a touch hint animation starts. A tap disables the background and closes the screen
 * 800 ms later through handler message 1.
 */
package com.lanbelia.sincere.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

public class GameCheckGirlSplash extends Activity {
	private ImageView imageView_touch;
	private RelativeLayout layout_dialog, layout_root;
	private TextView textView;
	private MyApplication app;
	/**
	 * Keeps the dialog message from being posted again on later layout passes.
	 */
	private boolean init_dialog;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				finish();
				break;
			case 2:
				AnimUtils.applyShowAnim(layout_dialog, 4, true, 300,
						new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
								layout_root.setClickable(false);
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								// Taps are only accepted once the prompt has fully appeared, which
								// is why the background starts unclickable.
								layout_root.setClickable(true);
								AnimUtils.showTouchAnim(imageView_touch);
							}
						});
				break;

			}
		}
	};

	/** 打开 */
	public static void launch(Context context, MyApplication.Mode mode) {
		Intent intent = new Intent(context, GameCheckGirlSplash.class);
		intent.putExtra("mode", mode);
		context.startActivity(intent);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.girls_on_check_girls);
		app = (MyApplication) getApplication();
		imageView_touch = (ImageView) findViewById(R.id.game_begin_imageView_touch);
		layout_root = (RelativeLayout) findViewById(R.id.game_begin_layout_root2);
		layout_root.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转
				layout_root.setClickable(false);
				handler.sendEmptyMessageDelayed(1, 800);
			}
		});
		// Stays unclickable until onAnimationEnd re-enables it.
		layout_root.setClickable(false);
		// 弹出提示框
		layout_dialog = (RelativeLayout) findViewById(R.id.check_girl_layout_dialog);
		textView = (TextView) findViewById(R.id.check_girl_textView_mengfei);
		// The value "0" shows the male wording, and any other value shows the female wording.
		// user_sex must be non-null.
		if (app.user_sex.equals("0")) {
			textView.setText("现在请从24位男生中，\n选择1名心动男生！");
		} else {
			textView.setText("现在请从24位女生中，\n选择1名心动女生！");
		}
		ViewTreeObserver vto = textView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				if (!init_dialog) {
					handler.sendEmptyMessageDelayed(2, 1000);
					init_dialog = true;
				}
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		finish();
	}
}
