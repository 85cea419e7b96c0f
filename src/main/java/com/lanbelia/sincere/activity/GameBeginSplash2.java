/*
 * Second splash: it picks the host's line from app.user_sex and, one second after the first
 * layout, animates the dialog box in. Taps stay blocked until that animation ends, and then a
 * touch hint animates. A tap disables further taps and, after 800 ms, launches GameGirlsOnActivity
 * in Normal mode and finishes. It follows the same Handler-driven sequence as GameBeginSplash1,
 * with a different view and target.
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

public class GameBeginSplash2 extends BaseGameActivity {
	
	private boolean init_text;
	private RelativeLayout layout_root;
	private RelativeLayout layout_dialog;
	private TextView textView;
	private ImageView imageView_touch;
	
	private MyApplication app;
	
	public static void launch(Context c, MyApplication.Mode mode){
		Intent intent = new Intent(c, GameBeginSplash2.class);
		intent.putExtra("mode", mode);
		c.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.game_begin_splash2);
		initMenu();
		initAdv();
		// app is needed before the text is chosen, because user_sex is read from it.
		app = (MyApplication)this.getApplication();
		imageView_touch = (ImageView) findViewById(R.id.game_begin_imageView_touch);
		layout_root = (RelativeLayout) findViewById(R.id.game_begin_layout_root2);
		layout_root.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clicks are turned off at once so a repeated tap cannot queue a second launch
				// during the delay.
				layout_root.setClickable(false);
				handler.sendEmptyMessageDelayed(1, 800);
			}
		});
		// The root starts unclickable and becomes clickable only after the dialog animation ends.
		layout_root.setClickable(false);
		
		layout_dialog = (RelativeLayout) findViewById(R.id.game_splash_layout_dialog);
		textView = (TextView) findViewById(R.id.game_splash_textView_mengfei);
		// Only the exact string "0" selects the male-guest line; any other value shows the
		// female-guest line.
		if(app.user_sex.equals("0")){
			textView.setText("欢迎来到非诚勿扰\n有请本场24位单身男生入场!");
		}else{
			textView.setText("欢迎来到非诚勿扰\n有请本场24位美丽的单身女生入场!");
		}
		ViewTreeObserver vto = textView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			public void onGlobalLayout() {
				// The guard makes the one-second delay start after the first layout pass only, not
				// on later relayouts.
				if(!init_text){
					handler.sendEmptyMessageDelayed(2, 1000);
					init_text = true;
				}
			}
		});
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				GameGirlsOnActivity.launch(GameBeginSplash2.this, MyApplication.Mode.Normal);
				GameBeginSplash2.this.finish();
				break;
			case 2:
				// The whole dialog layout is animated, not only its text. When the animation ends,
				// the touch hint starts before the root is made clickable again.
				AnimUtils.applyShowAnim(layout_dialog, 4, true, 300, new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) {
						layout_root.setClickable(false);
					}
					public void onAnimationRepeat(Animation animation) {
					}
					public void onAnimationEnd(Animation animation) {
						AnimUtils.showTouchAnim(imageView_touch);
						layout_root.setClickable(true);
					}
				});
				break;
			}
		}
	};
	
}
