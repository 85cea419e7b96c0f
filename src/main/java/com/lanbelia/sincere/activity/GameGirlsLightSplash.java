/*
 * Shows a prompt text built from the player's name, then animates a dialog in once the text has
 * been laid out, and moves on to GameGirlsLightActivity after a tap. The first layout pass posts
 * message 2 one second later, and message 2 runs the dialog animation. The root layout only
 * becomes clickable when that animation ends. A tap then posts message 1 after 800 ms, which
 * launches the next activity in Normal mode and finishes this one.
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

public class GameGirlsLightSplash extends BaseGameActivity {
	
	private RelativeLayout layout_root;
	private RelativeLayout layout_dialog;
	private ImageView imageView_touch;
	private TextView textView;
	
	/**
	 * Set on the first layout pass so message 2 is posted only once; onGlobalLayout fires on every
	 * layout pass and the listener is never removed.
	 */
	private boolean init_text;
	
	/**
	 * Message 1 leaves this screen for GameGirlsLightActivity; message 2 shows the dialog and
	 * starts the touch hint animation.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what) {
			case 1:
				GameGirlsLightActivity.launch(GameGirlsLightSplash.this, Mode.Normal);
				GameGirlsLightSplash.this.finish();
				break;
				
			case 2:
				// Clicks stay off while the dialog animates, so a tap cannot queue message 1
				// before the dialog and touch hint are shown.
				AnimUtils.applyShowAnim(layout_dialog, 4, true, 300, new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						layout_root.setClickable(false);
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						layout_root.setClickable(true);
						AnimUtils.showTouchAnim(imageView_touch);
					}
				});
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Passes the Mode under the "mode" extra; onCreate here does not read it back.
	 */
	public static void launch(Context c,Mode mode){
		Intent intent = new Intent(c,GameGirlsLightSplash.class);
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
		layout_root.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Turning clicks off first means repeated taps cannot queue several message 1s,
				// which would launch the next activity more than once.
				layout_root.setClickable(false);
				handler.sendEmptyMessageDelayed(1, 800);
			}
		});
		// Clicks start off and are turned on only in the dialog animation's onAnimationEnd.
		layout_root.setClickable(false);
		
		layout_dialog = (RelativeLayout) findViewById(R.id.game_splash_layout_dialog);
		textView = (TextView) findViewById(R.id.game_splash_textView_mengfei);
		MyApplication app = (MyApplication)getApplication();
		String name = app.getGameInfo().myInfo.u_name;
		// Longer names are cut to their first 15 characters, so a 20-character name keeps
		// characters 0 to 14.
		if(name.length() > 15){
			name = name.substring(0, 15);
		}
		// "0" selects the first wording; any other value selects the second.
		if(app.user_sex.equals("0")){
			textView.setText("进入男生权利！\n24位男生对 "+name+" 印象如何？\n请考虑！请选择！");
		}else{
			textView.setText("进入女生权利！\n24位女生对 "+name+" 印象如何？\n请考虑！请选择！");
		}
		
		ViewTreeObserver vto = textView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				if(!init_text){
					handler.sendEmptyMessageDelayed(2, 1000);
					init_text = true;
				}
			}
		});
	}
}
