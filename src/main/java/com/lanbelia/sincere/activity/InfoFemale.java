/*
 * Shows the female info hint. The text is revealed 800 ms after the first layout; while it plays
 * the root layout is unclickable, and afterwards it becomes clickable and a touch hint animates.
 * Tapping the root opens InfoFriendRequire with sex "1" and closes this screen. The back button
 * and the back key both ask for confirmation before going to the home page.
 */
package com.lanbelia.sincere.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbelia.sincere.R;
import com.lanbelia.sincere.dialog.BackHomePageDialog;
import com.lanbelia.sincere.utils.AnimUtils;

public class InfoFemale extends BaseGameActivity {
	private TextView textView;
	private RelativeLayout rootlayout;
	private boolean init_text;
	private ImageView image_touch1;
	/**
	 * Message 1 moves on to the friend requirement screen. Message 2, posted once from the layout
	 * callback, plays the text reveal.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Intent intent=new Intent(InfoFemale.this,InfoFriendRequire.class);
				// The sex is passed as the string "1", not as an int.
				intent.putExtra("sex", "1");
				startActivity(intent);
				finish();
				break;
			case 2:
				AnimUtils.applyShowAnim(textView, 3, true, 300, new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						rootlayout.setClickable(false);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						rootlayout.setClickable(true);
						// The touch hint appears only after the reveal ends, at the same time the
						// root becomes tappable.
						AnimUtils.showTouchAnim(image_touch1);
					}

				});
				break;

			default:
				break;
			}
		};
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.game_menu_button_back:
				BackHomePageDialog dialog = new BackHomePageDialog(InfoFemale.this,
						getResources().getString(R.string.backhome_text), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								startActivity(new Intent(InfoFemale.this,HomePageActivity.class));
							}
						});
				dialog.show();
				break;
			case R.id.infofemale_rootlayout:
				// Clickable is cleared before the message is posted, so a second tap before the
				// handler runs cannot start the next screen twice.
				rootlayout.setClickable(false);
				handler.sendEmptyMessage(1);
				break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.infofemal);
		initMenu();
		initAdv();
		textView = (TextView) findViewById(R.id.infofemale_dialogwoman);
		image_touch1 = (ImageView) findViewById(R.id.infofemale_touch1);
		rootlayout = (RelativeLayout) findViewById(R.id.infofemale_rootlayout);
		Drawable drawable = getResources().getDrawable(R.drawable.background_infofill);
		rootlayout.setBackgroundDrawable(drawable);
		rootlayout.setOnClickListener(clickListener);
		backBtn.setOnClickListener(clickListener);
		ViewTreeObserver vto = textView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The flag limits the reveal to the first of the repeated global layout callbacks,
				// because the listener is never removed.
				if (!init_text) {
					handler.sendEmptyMessageDelayed(2, 800);
					init_text = true;
				}
			}
		});
		// The root starts out unclickable, so taps before the reveal ends are ignored;
		// onAnimationEnd enables it.
		rootlayout.setClickable(false);
	}

	@Override
	public void onBackPressed() {
		BackHomePageDialog dialog = new BackHomePageDialog(this,getResources().getString(R.string.backhome_text), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(InfoFemale.this,HomePageActivity.class));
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
