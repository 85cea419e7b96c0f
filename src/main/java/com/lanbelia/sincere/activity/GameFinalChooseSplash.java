/*
 * Shows the final-choice prompt and routes a tap on the screen to the matching choice screen,
 * based on how many people kept the light on and on the heart-girl state. The prompt text depends
 * on the user's sex. The root starts unclickable. One second after the first layout, a handler
 * message starts the dialog's show animation. The animation's end makes the root clickable and
 * starts the touch hint, so the screen can only be left after the prompt has appeared.
 */
package com.lanbelia.sincere.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbelia.sincere.MyApplication;
import com.lanbelia.sincere.MyApplication.Mode;
import com.lanbelia.sincere.R;
import com.lanbelia.sincere.utils.AnimUtils;

public class GameFinalChooseSplash extends BaseGameActivity {
	/**
	 * Guards the one-time post of the reveal message, because the global layout listener stays
	 * registered and fires on every layout pass.
	 */
	private boolean init_text;
	private TextView textView;
	private RelativeLayout layout_dialog;
	private RelativeLayout layout_root;
	private ImageView imageView_touch;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				// Root taps are turned off while the dialog's show animation runs and turned back
				// on when it ends, which is also when the touch hint starts.
				AnimUtils.applyShowAnim(layout_dialog, 4, true,
						300, new AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
								layout_root.setClickable(false);
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								layout_root.setClickable(true);
								AnimUtils.showTouchAnim(imageView_touch);
							}
						});
				break;
			}
		};
	};

	public static void launch(Context c, Mode mode) {
		Intent intent = new Intent(c, GameFinalChooseSplash.class);
		intent.putExtra("mode", mode);
		c.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_begin_splash2);
		initMenu();
		initAdv();
		imageView_touch = (ImageView) findViewById(R.id.game_begin_imageView_touch);
		layout_root = (RelativeLayout) findViewById(R.id.game_begin_layout_root2);
		layout_dialog = (RelativeLayout) findViewById(R.id.game_splash_layout_dialog);
		textView = (TextView) findViewById(R.id.game_splash_textView_mengfei);
		MyApplication app = (MyApplication) getApplication();
		int num = app.getGameInfo().keepLightList.size();
		// user_sex "0" gets the prompt to choose a boy; any other value gets the prompt to choose
		// a girl.
		if (app.user_sex.equals("0")) {
			textView.setText("请选择你最后的牵手男生！");
		} else {
			textView.setText("请选择你最后的牵手女生！");
		};
		// One kept entry leads to the single-choice screen. With two, the three-choice screen
		// opens only when a heart-girl exists but is not among them; otherwise the two-choice
		// screen opens. Any other count attaches no listener, so taps do nothing.
		switch (num) {
		case 1:
			layout_root.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Each handler disables the root first, so a second tap before finish() takes
					// effect cannot launch the next screen twice.
					layout_root.setClickable(false);
					GameFinalChooseOneActivity.launch(GameFinalChooseSplash.this, Mode.Normal);
					finish();
				}
			});
			break;
		case 2:
			if (!app.getGameInfo().containHeartgirl()) {
				if(app.getGameInfo().hasHeartgirl()){
					// 心仪男生 不对 哥们啊 换个人选
					layout_root.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							layout_root.setClickable(false);
							GameFinalChooseThreeActivity.launch(GameFinalChooseSplash.this, Mode.Normal);
							finish();
						}
					});
				}else{
					layout_root.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							layout_root.setClickable(false);
							GameFinalChooseTwoActivity.launch(GameFinalChooseSplash.this, Mode.Normal);
							finish();
						}
					});
				}
			} else {
				// 谢谢我吧 生死不离
				layout_root.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						layout_root.setClickable(false);
						GameFinalChooseTwoActivity.launch(GameFinalChooseSplash.this, Mode.Normal);
						finish();
					}
				});
			}
			break;
		}
		// Taps stay off until the dialog animation ends, so the next screen cannot open before the
		// prompt is seen. This comes after setOnClickListener, which makes the view clickable.
		layout_root.setClickable(false);

		ViewTreeObserver vto = textView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (!init_text) {
					// The message is delayed one second after the first layout, and only then does
					// the dialog animation begin.
					handler.sendEmptyMessageDelayed(2, 1000);
					init_text = true;
				}
			}
		});
	}
}
