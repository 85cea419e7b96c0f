/*
 * Shows one animated dialog screen and moves on to Answer2 when the player taps anywhere. After
 * the first layout pass it posts a delayed message to the handler. The handler animates the dialog
 * text in, and only then makes the root tappable and starts the touch hint. A tap disables the
 * root again and posts a message that starts Answer2 with the extra sex set to "1", then finishes
 * this screen. The menu back button and the system back key both open a dialog leading to
 * HomePageActivity.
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

public class Answer0 extends BaseGameActivity {
	private RelativeLayout rootlayout;
	private TextView textView;
	private boolean init_text;
	private ImageView image_touch1;

	/**
	 * What 1 moves on to Answer2 and what 2 starts the text animation. This Handler is created
	 * with the activity, so both run on the main thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Intent intent = new Intent(Answer0.this, Answer2.class);
				intent.putExtra("sex", "1");
				startActivity(intent);
				finish();
				break;

			case 2:
				AnimUtils.applyShowAnim(textView, 3, true, 300L, new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						// The root stays unclickable while the text animates, so a tap cannot move
						// on before the text is shown.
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
				BackHomePageDialog dialog = new BackHomePageDialog(Answer0.this,
						getResources().getString(R.string.backhome_text),
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								startActivity(new Intent(Answer0.this,
										HomePageActivity.class));
							}
						});
				dialog.show();
				break;

			case R.id.answer0_rootlayout:
				// Disabling the root first stops a second tap from posting message 1 again before
				// finish takes effect, which would start Answer2 twice.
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
		setContentView(R.layout.info_answer0);

		initMenu();
		initAdv();

		image_touch1 = (ImageView) findViewById(R.id.answer0_touch1);

		textView = (TextView) findViewById(R.id.answer0_dialog);

		rootlayout = (RelativeLayout) findViewById(R.id.answer0_rootlayout);
		Drawable drawable = getResources().getDrawable(
				R.drawable.background_infofill);
		rootlayout.setBackgroundDrawable(drawable);

		rootlayout.setOnClickListener(clickListener);
		// backBtn is inherited, not declared here, and it uses the same id-switching listener as
		// the root.
		backBtn.setOnClickListener(clickListener);

		// start the dialog animation once, after the first layout pass
		ViewTreeObserver vto = textView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Global layout fires on every layout pass. init_text makes the post happen once
				// only, 800 ms (0.8 × 1000) after the first pass.
				if (!init_text) {
					handler.sendEmptyMessageDelayed(2, (long) (0.8f * 1000));
					init_text = true;
				}
			}
		});
		
		// setOnClickListener makes a view clickable, so clickability is turned off again here.
		// Taps are then ignored until the animation ends.
		rootlayout.setClickable(false);
	}

	@Override
	public void onBackPressed() {
		BackHomePageDialog dialog = new BackHomePageDialog(this,
				getResources().getString(R.string.backhome_text),
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(Answer0.this,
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
