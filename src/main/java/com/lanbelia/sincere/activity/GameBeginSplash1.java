/*
 * Opening splash: when the welcome text is first laid out it waits one second, then plays
 * AnimUtils' show animation on the text. Taps on the root are blocked until that animation ends,
 * and then a touch hint animates. A tap disables further taps and, after 800 ms, launches
 * GameBeginSplash2 in Normal mode and finishes. The Handler turns these delays into ordered steps
 * on the UI thread.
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
import com.lanbelia.sincere.entity.Encourage;
import com.lanbelia.sincere.utils.AnimUtils;

public class GameBeginSplash1 extends BaseGameActivity {
	
	private boolean init_text;
	private RelativeLayout layout_root;
	private TextView textView;
	private ImageView imageView_touch;
	
	/**
	 * Callers start this screen through launch, which stores the mode as the "mode" extra.
	 */
	public static void launch(Context c, MyApplication.Mode mode){
		Intent intent = new Intent(c, GameBeginSplash1.class);
		intent.putExtra("mode", mode);
		c.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.game_begin_splash1);
		initMenu();
		initAdv();
		layout_root = (RelativeLayout) findViewById(R.id.game_begin_layout_root1);
		layout_root.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Disabling clicks first stops a second tap from queueing another message 1 during
				// the 800 ms delay, which would launch the next screen twice.
				layout_root.setClickable(false);
				handler.sendEmptyMessageDelayed(1, 800);
			}
		});
		textView = (TextView) findViewById(R.id.game_begin_text_welcome);
		ViewTreeObserver vto = textView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			public void onGlobalLayout() {
				// onGlobalLayout can fire on every layout pass; init_text makes message 2 be sent
				// only once.
				if(!init_text){
					handler.sendEmptyMessageDelayed(2, 1000);
					init_text = true;
				}
			}
		});
		imageView_touch = (ImageView) findViewById(R.id.game_begin_imageView_touch);
		// The root starts unclickable and is enabled only in onAnimationEnd below.
		layout_root.setClickable(false);
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The next screen always gets Mode.Normal.
				GameBeginSplash2.launch(GameBeginSplash1.this, MyApplication.Mode.Normal);
				GameBeginSplash1.this.finish();
				break;
			case 2:
				AnimUtils.applyShowAnim(textView, 3, true, 300, new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) {
						layout_root.setClickable(false);
					}
					public void onAnimationRepeat(Animation animation) {
					}
					public void onAnimationEnd(Animation animation) {
						layout_root.setClickable(true);
						AnimUtils.showTouchAnim(imageView_touch);
					}
				});
				break;
			}
		}
	};
	
	/**
	 * Each call passes eight identical Encourage objects ("完成资料", 5000) to app.addEncourage.
	 */
	public void prepareGameData(){
		MyApplication app = (MyApplication) this.getApplication();

		for (int i = 0; i < 8; i++) {
			Encourage encourage = new Encourage("完成资料", 5000);
			app.addEncourage(encourage);
		}
	}
	
}
