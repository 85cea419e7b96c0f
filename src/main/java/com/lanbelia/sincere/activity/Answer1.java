/*
 * Shows one animated dialog screen and continues to Answer2 when the player taps anywhere. A
 * one-time layout listener schedules the text animation. When the animation ends, the handler
 * enables the root layout and starts the touch hint. A tap disables the root and posts a message
 * that opens Answer2 with the extra sex set to "0" and finishes this activity. Both the menu back
 * button and the system back key show a dialog whose confirm action starts HomePageActivity.
 */
package com.lanbelia.sincere.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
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

import com.lanbelia.sincere.R;
import com.lanbelia.sincere.dialog.BackHomePageDialog;
import com.lanbelia.sincere.utils.AnimUtils;

public class Answer1 extends BaseGameActivity {
	private RelativeLayout rootlayout;
	private TextView textView;
	private boolean init_text;
	private ImageView image_touch1;

	/**
	 * The handler is built with the activity on the main thread. Message 1 does the navigation and
	 * message 2 the text animation, and any other what is ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Intent intent = new Intent(Answer1.this, Answer2.class);
				// Here sex is "0", so Answer2 can tell this screen's route apart from the one that
				// passes "1".
				intent.putExtra("sex", "0");
				startActivity(intent);
				finish();
				break;
			case 2:
				AnimUtils.applyShowAnim(textView, 3, true, 300L, new AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						// Keeping the root unclickable during the 300 ms animation means the
						// screen cannot be left before the text appears.
						rootlayout.setClickable(false);
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						rootlayout.setClickable(true);
						AnimUtils.showTouchAnim(image_touch1);
					}
				});
				break;
			default:
				break;
			}
		}
	};

	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.game_menu_button_back:
				BackHomePageDialog dialog = new BackHomePageDialog(Answer1.this,
						getResources().getString(R.string.backhome_text),
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								startActivity(new Intent(Answer1.this,
										HomePageActivity.class));
							}
						});
				dialog.show();
				break;

			case R.id.answer1_rootlayout:
				// The root is disabled before posting, so a quick double tap cannot queue message
				// 1 twice and open Answer2 twice.
				rootlayout.setClickable(false);
				handler.sendEmptyMessage(1);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_answer1);
		initMenu();
		initAdv();

		image_touch1 = (ImageView) findViewById(R.id.answer1_touch1);

		rootlayout = (RelativeLayout) findViewById(R.id.answer1_rootlayout);
		Drawable drawable = getResources().getDrawable(
				R.drawable.background_infofill);
		rootlayout.setBackgroundDrawable(drawable);

		rootlayout.setOnClickListener(clickListener);
		// backBtn is inherited, not declared in this class, and shares the listener whose id
		// switch opens the home dialog.
		backBtn.setOnClickListener(clickListener);

		textView = (TextView) findViewById(R.id.answer1_dialog);
		// start the dialog animation once, after the first layout pass
		ViewTreeObserver vto = textView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// onGlobalLayout can run many times. The init_text flag limits the delayed post to
				// the first call, at 800 ms (0.8f × 1000 cast to long).
				if (!init_text) {
					handler.sendEmptyMessageDelayed(2, (long) (0.8f * 1000));
					init_text = true;
				}
			}
		});
		
		// Registering the click listener made the root clickable, so it is switched off here until
		// the animation end callback enables it.
		rootlayout.setClickable(false);
	}

	@Override
	public void onBackPressed() {
		BackHomePageDialog dialog = new BackHomePageDialog(this,
				getResources().getString(R.string.backhome_text),
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(Answer1.this,
								HomePageActivity.class));
					}
				});
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}
}
