/*
 * Shows an intro screen whose text bubble animates in after the first layout, then waits for a tap
 * anywhere to move on to InfoSecond. The steps run through handler messages: 2 plays the show
 * animation, and 1 opens InfoSecond and finishes this screen. The root layout stays unclickable
 * until that animation ends, so a tap cannot skip ahead before the text appears.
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

public class FillinformationActivity extends BaseGameActivity{
	
	
	private RelativeLayout rootlayout;
	private ImageView image_touch1;
	private TextView textView;
	private boolean init_text;
	
	/**
	 * Created on the main thread during activity construction, so it runs on the main looper and
	 * both cases may touch views directly.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Intent intent = new Intent(FillinformationActivity.this, InfoSecond.class);
				startActivity(intent);
				finish();
				break;
			case 2:
				AnimUtils.applyShowAnim(textView, 3, true, 300, new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						// The root is disabled while the animation plays and re-enabled at its
						// end, when the touch hint animation starts on image_touch1.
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_fillinfomain);	
		initMenu();
		initAdv();
		
		rootlayout = (RelativeLayout) findViewById(R.id.fillinformation_rootlayout);
		Drawable drawable = getResources().getDrawable(R.drawable.background_infofill);
		rootlayout.setBackgroundDrawable(drawable);
		image_touch1=(ImageView)findViewById(R.id.fillinformation_touch1);
		
		rootlayout.setOnClickListener(l);
		backBtn.setOnClickListener(l);
		
		textView = (TextView) findViewById(R.id.fillinformation_dialog);
		ViewTreeObserver vto = textView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				// Global layout callbacks fire on every layout pass; init_text ensures message 2
				// is posted only once, 800 ms after the first pass.
				if (!init_text) {
					handler.sendEmptyMessageDelayed(2, 800);
					init_text = true;
				}
			}
		});
		
		// Taps are blocked from the start until the show animation has finished.
		rootlayout.setClickable(false);
	}
	
	private View.OnClickListener l = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.fillinformation_rootlayout:
				// Disabling the root before sending message 1 keeps a quick second tap from
				// opening InfoSecond twice.
				rootlayout.setClickable(false);
				handler.sendEmptyMessage(1);
				break;
				
			case R.id.game_menu_button_back:
				BackHomePageDialog dialog = new BackHomePageDialog(FillinformationActivity.this, 
						"您正在完善资料，确定要返回首页吗？", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(FillinformationActivity.this, HomePageActivity.class));
					}
				});
				dialog.show();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Back does not call super, so it never closes the screen directly. It shows the same confirm
	 * dialog as the menu back button, whose confirm action opens HomePageActivity.
	 */
	@Override
	public void onBackPressed() {
		BackHomePageDialog dialog = new BackHomePageDialog(FillinformationActivity.this, 
				"您正在完善资料，确定要返回首页吗？", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(FillinformationActivity.this, HomePageActivity.class));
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
