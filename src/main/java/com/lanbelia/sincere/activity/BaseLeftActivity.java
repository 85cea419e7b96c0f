/*
 * Base for the left-hand main screens: initMenu wires a collapsible side menu whose four buttons
 * open the rank, info, paper and tool screens. Each jump finishes the current screen, so these
 * screens replace one another rather than stacking. Subclasses must call initMenu after setting a
 * layout containing these ids.
 */
package com.lanbelia.sincere.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;

import com.lanbelia.sincere.R;

public class BaseLeftActivity extends BaseActivity implements View.OnClickListener {

	protected Button rankBtn;
	protected Button infoBtn;
	protected Button msgBtn;
	protected Button toolBtn;
	protected Button openBtn;
	protected Button closeBtn;
	protected Button backBtn;
	protected View showMenu;
	protected View hiddenMenu;
	
	
	
	public void initMenu() {
		showMenu = findViewById(R.id.show_menu);
		hiddenMenu = findViewById(R.id.hidden_menu);
		openBtn = (Button) findViewById(R.id.open);
		closeBtn = (Button) findViewById(R.id.close);
		backBtn = (Button) findViewById(R.id.back);
		rankBtn = (Button) findViewById(R.id.homepage_button_top);
		infoBtn = (Button) findViewById(R.id.homepage_button_info);
		msgBtn = (Button) findViewById(R.id.homepage_button_page);
		toolBtn = (Button) findViewById(R.id.homepage_button_tool);
		
		rankBtn.setOnClickListener(this);
		infoBtn.setOnClickListener(this);
		msgBtn.setOnClickListener(this);
		toolBtn.setOnClickListener(this);
		openBtn.setOnClickListener(this);
		closeBtn.setOnClickListener(this);
		// The back button is optional in the layout; every other view found above is used without
		// a null check.
		if (backBtn != null) {
			backBtn.setOnClickListener(this);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.back:
				this.finish();
				break;
			case R.id.homepage_button_top:
				startActivity(new Intent(this,MainRankActivity.class));
				this.finish();
				break;
			case R.id.homepage_button_info:
				startActivity(new Intent(this,MainInfoActivity.class));
				this.finish();
				break;
			case R.id.homepage_button_page:
				startActivity(new Intent(this,MainPaperActivity.class));
				this.finish();
				break;
			case R.id.homepage_button_tool:
				Intent intent_tool = new Intent(this,MainToolActivity.class);
				// Only the tool screen receives an extra, the int "do" set to 1.
				intent_tool.putExtra("do", 1);
				startActivity(intent_tool);
				this.finish();
				break;
			case R.id.close:
				// Slides the open menu by the width difference of the two menu views, e.g. 300px
				// minus 60px gives -240px, over 400 ms.
				TranslateAnimation hiddenAnimation = new TranslateAnimation(0, hiddenMenu.getWidth() - showMenu.getWidth(), 0, 0);
				hiddenAnimation.setDuration(400);
				// fillAfter holds the menu at the slid position until onAnimationEnd hides it, and
				// fillBefore false applies no transformation before the start.
				hiddenAnimation.setFillAfter(true);
				hiddenAnimation.setFillBefore(false);
				hiddenAnimation.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						showMenu.setVisibility(View.GONE);
						hiddenMenu.setVisibility(View.VISIBLE);
					}
				});
				showMenu.clearAnimation();
				showMenu.startAnimation(hiddenAnimation);
				break;
			case R.id.open:
				
				// Visibility is swapped at once while the extend animation plays on the menu that
				// has just become visible.
				Animation showAnim = AnimationUtils.loadAnimation(this,R.anim.anim_menu_extend);
				showMenu.clearAnimation();
				showMenu.startAnimation(showAnim);
				showMenu.setVisibility(View.VISIBLE);
				hiddenMenu.setVisibility(View.GONE);
				break;
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		
		// When a configuration change is delivered here the screen closes instead of re-laying
		// out.
		finish();
	}

}
