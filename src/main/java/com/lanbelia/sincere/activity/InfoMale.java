/*
 * Shows an info screen whose dialogue text animates in shortly after the first layout pass, then
 * waits for a tap anywhere on the root layout to move on to InfoFriendRequire with a "sex" extra
 * of "0". The root layout starts unclickable, and only the end of the text animation makes it
 * clickable. A tap then disables it again and posts message 1 to the handler, which starts the
 * next screen and finishes this one. The menu back button and the system back key both open a
 * BackHomePageDialog whose confirm action starts HomePageActivity.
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

public class InfoMale extends BaseGameActivity{
	private RelativeLayout rootlayout;
	private TextView textView;
	private ImageView image_touch1;
	/**
	 * Guards the global-layout listener, which fires on every layout pass, so the delayed
	 * animation message 2 is posted only once.
	 */
	private boolean init_text;
	private View.OnClickListener l=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.game_menu_button_back:
				BackHomePageDialog dialog=new BackHomePageDialog(InfoMale.this,getResources().getString(R.string.backhome_text), new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						startActivity(new Intent(InfoMale.this,HomePageActivity.class));
					}
				});
				dialog.show();
			break;
			case R.id.infomale_rootlayout:
				// Clearing clickability before posting message 1 keeps a quick second tap from
				// queuing a second launch of the next screen.
				rootlayout.setClickable(false);
				handler.sendEmptyMessage(1);
			break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.infomale);
		initMenu();
		initAdv();
		rootlayout=(RelativeLayout)findViewById(R.id.infomale_rootlayout);
		Drawable drawable=getResources().getDrawable(R.drawable.background_infofill);
		rootlayout.setBackgroundDrawable(drawable);
		textView=(TextView)findViewById(R.id.infomale_dialogman);
		image_touch1=(ImageView)findViewById(R.id.infomale_touch1);
		rootlayout.setOnClickListener(l);
		backBtn.setOnClickListener(l);
		ViewTreeObserver vto = textView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				if(!init_text){
					// The 800 ms delay starts counting from the first layout, so the text view has
					// its size before it is animated.
					handler.sendEmptyMessageDelayed(2,800);
					init_text=true;
				}
			}
		});	
		// Taps are ignored until onAnimationEnd of message 2 makes the root clickable.
		rootlayout.setClickable(false);
	}
	/**
	 * A Handler built with no Looper argument binds to the thread that creates the activity, so
	 * both messages run on the UI thread.
	 */
	Handler handler =new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1://进入择友要求界面
				Intent intent=new Intent(InfoMale.this,InfoFriendRequire.class);
				intent.putExtra("sex", "0");
				startActivity(intent);
				// Finishing removes this screen from the back stack, so back from
				// InfoFriendRequire does not return here.
				finish();
			break;
			case 2://图片伸展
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
						// The root becomes tappable only now, together with the touch hint shown
						// on image_touch1.
						rootlayout.setClickable(true);
						AnimUtils.showTouchAnim(image_touch1);
					}
				});
				break;
			}
		}
		
	};
	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so the back key never closes this screen directly; it
		// only shows the dialog.
		BackHomePageDialog dialog=new BackHomePageDialog(this,getResources().getString(R.string.backhome_text), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(InfoMale.this,HomePageActivity.class));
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
