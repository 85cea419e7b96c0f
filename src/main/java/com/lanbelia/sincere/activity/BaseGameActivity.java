/*
 * Shared base for in-game screens: it keeps PerpareDataService bound for the activity's lifetime,
 * runs a sliding game menu with a sound toggle and a quit button, and shows either an image advert
 * or a text hint. Subclasses must call initMenu and initAdv after setting a layout that holds the
 * ids they look up. onResume syncs the toggle only once initMenu has assigned it. Quitting always
 * goes OutGameDialog, then OutGameTask, which calls GameLib.gameOver in the background, saves the
 * round through DBUtil, clears the game state held in MyApplication and finishes this screen and
 * the other game screen.
 */
package com.lanbelia.sincere.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lanbelia.sincere.MyApplication;
import com.lanbelia.sincere.R;
import com.lanbelia.sincere.entity.AdvInfo;
import com.lanbelia.sincere.entity.AdvMsgInfo;
import com.lanbelia.sincere.entity.GameInfo;
import com.lanbelia.sincere.network.AsyncImageLoader;
import com.lanbelia.sincere.network.GameLib;
import com.lanbelia.sincere.service.PerpareDataService;
import com.lanbelia.sincere.storage.DBUtil;
import com.lanbelia.sincere.utils.AnimUtils;
import com.lanbelia.sincere.view.MessageDialog;
import com.lanbelia.sincere.view.MyAsyncTask;
import com.lanbelia.sincere.view.OutGameDialog;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpException;
import org.json.JSONException;

public class BaseGameActivity extends BaseActivity implements View.OnClickListener 
{
	/**
	 * 0 selects an image advert built from app.advmsgs; any other value shows a text hint instead,
	 * as decided in initAdv.
	 */
	public int advType;
	public ImageView imageview_adv;
	public RelativeLayout layout_adv;
	public TextView textview_hint ;
	public RelativeLayout layout_textview;
	/**
	 * Set in onServiceConnected and reset to null on disconnect; binding is asynchronous, so it is
	 * still null just after onCreate and every use must null-check it.
	 */
	protected PerpareDataService appService;
	
	
	public void initMenu() {
		app = (MyApplication) getApplication();
		showMenu = findViewById(R.id.game_menu_layout_show);
		hiddenMenu = findViewById(R.id.game_menu_layout_hidden);
		openBtn = (Button) findViewById(R.id.game_menu_button_open);
		closeBtn = (Button) findViewById(R.id.game_menu_button_close);
		backBtn = (Button) findViewById(R.id.game_menu_button_back);
		toggleButton_sound = (ToggleButton) findViewById(R.id.game_menu_toggleButton_sound);

		backBtn.setOnClickListener(this);
		openBtn.setOnClickListener(this);
		closeBtn.setOnClickListener(this);
		toggleButton_sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				// The toggle is stored as 0 when checked, which also stops the service's music,
				// and 1 when unchecked; onResume reads it back with 1 as the default.
				SharedPreferences sharedPreferences = getSharedPreferences("sound", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				if(isChecked){
					editor.putInt("sound", 0);
					if(appService != null) appService.stopMusic();
					
				}
				else{
					editor.putInt("sound", 1);
				}
				// commit writes the preference synchronously before the listener returns, so a
				// later onResume always sees the new value.
				editor.commit();
			}
		});
	}	

	/**
	 * onBackPressed offers the quit dialog only when both flags are true, while the menu back
	 * button checks canClickback alone; subclasses flip them to lock quitting.
	 */
	protected boolean canback = false;
	protected boolean canClickback = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		app = (MyApplication) getApplication();
		
		//启动游戏中的service
		Intent serviceIntent = new Intent(this,PerpareDataService.class);
		serviceIntent.setAction("com.lanbelia.sincere.service");
		// BIND_AUTO_CREATE creates the service if needed; the matching unbindService is in
		// onDestroy.
		bindService(serviceIntent, onService, Context.BIND_AUTO_CREATE);
		
	}
	
	private ServiceConnection onService = new ServiceConnection()
	{

		@Override
		public void onServiceConnected(ComponentName className, IBinder rawBinder)
		{
			// The cast requires the service to hand back its own LocalBinder, i.e. to run in this
			// process.
			appService = ((PerpareDataService.LocalBinder)rawBinder).getService();
			Log.i("devuser","Connected service success");
		}

		@Override
		public void onServiceDisconnected(ComponentName className)
		{
			appService = null;
			Log.i("devuser","Disconnected service success");
		}
		
	};
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		// The toggle is null until initMenu has run; stored values other than 0 or 1 leave it
		// unchanged.
		if(toggleButton_sound!=null){
			SharedPreferences sharedPreferences = getSharedPreferences("sound", Context.MODE_PRIVATE);
			int sound_index = sharedPreferences.getInt("sound", 1);
			switch (sound_index) {
				case 0:
					// setChecked fires the change listener, which writes the same value back and,
					// for 0, stops the service's music again.
					toggleButton_sound.setChecked(true);
					break;
				case 1:
					toggleButton_sound.setChecked(false);
					break;
			}		
		}


	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		unbindService(onService);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		
		// When a configuration change is delivered here the screen closes instead of re-laying
		// out.
		finish();
	}

	@Override
	public void onClick(View v) 
	{
		switch(v.getId()){
			case R.id.game_menu_button_back:
				if(canClickback)
				{
					// Confirming closes the dialog and then starts OutGameTask, which finishes
					// this activity when it completes.
					final OutGameDialog dialog = new OutGameDialog(this);
					dialog.setOnConfirmListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) 
						{
							dialog.close();
							new OutGameTask(BaseGameActivity.this).execute();
							
						}
					});
					dialog.show();
				}
				break;
			case R.id.game_menu_button_close:
				// The open menu slides sideways by the width difference of the two menu views,
				// e.g. a 300px open menu and a 60px collapsed one gives a -240px move; visibility
				// swaps only when the 400 ms slide ends.
				TranslateAnimation hiddenAnimation = new TranslateAnimation(0, hiddenMenu.getWidth() - showMenu.getWidth(), 0, 0);
				hiddenAnimation.setDuration(400);
				hiddenAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationEnd(Animation animation) {
						showMenu.setVisibility(View.GONE);
						hiddenMenu.setVisibility(View.VISIBLE);
					}
				});
				showMenu.clearAnimation();
				showMenu.startAnimation(hiddenAnimation);
				break;
			case R.id.game_menu_button_open:
				// Unlike closing, visibility is swapped at once while the extend animation plays
				// on the menu that has just become visible.
				Animation showAnim = AnimationUtils.loadAnimation(this,R.anim.anim_menu_extend);
				showMenu.clearAnimation();
				showMenu.startAnimation(showAnim);
				showMenu.setVisibility(View.VISIBLE);
				hiddenMenu.setVisibility(View.GONE);
			
			
				break;
		}
	}
	
	@Override
	public void onBackPressed() 
	{
		if(canback && canClickback)
		{
			final OutGameDialog dialog = new OutGameDialog(this);
			dialog.setOnConfirmListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) 
				{
					dialog.close();
					new OutGameTask(BaseGameActivity.this).execute();
				}
			});
			dialog.show();
		}
	}
	
	
	/**
	 * Type 0 reuses app.advmsgs when it is non-empty, otherwise AdvInfoTask fetches the list and
	 * then calls setImage itself; any other type shows app.getTextSingle() and queues handler
	 * message 2 after 5 s.
	 */
	public void initAdv()
	{
		layout_adv = (RelativeLayout) findViewById(R.id.layout_adv);
		layout_textview = (RelativeLayout) findViewById(R.id.layout_hint);
		imageview_adv = (ImageView) findViewById(R.id.imageview_adv);
		textview_hint = (TextView) findViewById(R.id.textview_hint);
		
		advType = app.getAdvType() ;
		
		if(advType ==0)
		{	
			if(app.advmsgs!=null && app.advmsgs.size()>0)
			{
				AdvMsgInfo advSingle =app.getAdvSingle();
				if(advSingle!=null)
				{
					setImage(advSingle);
				}
			}
			else
			{   
				new AdvInfoTask(this).execute();
			}
		}
		else
		{
			layout_adv.setVisibility(View.INVISIBLE);  // 如果是显示文字，直接把图片的布局给去掉。
			textview_hint.setText(app.getTextSingle());
			AnimUtils.showAnim(layout_textview);
			handler.sendEmptyMessageDelayed(2, 5000);
		}	
		
	}
	
	
	/**
	 * A null src, or one URLUtil.isHttpUrl rejects (it accepts only the http scheme), leaves the
	 * advert hidden and the image without a click listener.
	 */
	private void setImage(final AdvMsgInfo advmsgInfo)
	{
		if(advmsgInfo.src!=null)
		{
			if(URLUtil.isHttpUrl(advmsgInfo.src))  //判断是否是合法的网络地址
			{
				// The tag holds the URL currently wanted, so imageLoaded can ignore a bitmap that
				// arrives for a different URL.
				imageview_adv.setTag(advmsgInfo.src);
				// A non-null return is shown right away below; otherwise imageLoaded later does
				// the same steps: set the image, queue handler message 1 after 5 s, hide the hint
				// and animate the advert in.
				Bitmap bitmap = app.getAsyncImageLoader().loadBitmapForView(this, advmsgInfo.src,
						new AsyncImageLoader.ImageCallback() {
				            @Override
				            public void imageLoaded(Bitmap bitmap, String bitmapUrl) 
				            {
				            	String url = (String) imageview_adv.getTag();
				            	if(url.equals(bitmapUrl))
				            		imageview_adv.setImageBitmap(bitmap);
				            	
				            	handler.sendEmptyMessageDelayed(1, 5000);
				            	layout_textview.setVisibility(View.INVISIBLE);	
				            	AnimUtils.showAnim(layout_adv);
				            }
				    	},
				    	2);
				
				if (bitmap!=null) 
				{
					imageview_adv.setImageBitmap(bitmap);
					handler.sendEmptyMessageDelayed(1, 5000);
					layout_textview.setVisibility(View.INVISIBLE);
					AnimUtils.showAnim(layout_adv);
				}

	        	imageview_adv.setOnClickListener( new View.OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						// Tapping the advert hands advmsgInfo.link to whichever app handles
						// ACTION_VIEW for that URI.
						Uri uri = Uri.parse(advmsgInfo.link);
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(it);
					}
				});
			}	
		}
	}
	
	
	
	
	protected Button openBtn;
	protected Button closeBtn;
	protected Button backBtn;
	protected View showMenu;
	protected View hiddenMenu;
	protected ToggleButton toggleButton_sound;

	private MyApplication app;
	ArrayList<String> textmsgs = new ArrayList<String>();
	/**
	 * Created on the main thread, so its messages (1 and 2, queued by the advert code) are handled
	 * on the UI thread.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what) {
			default:
				break;
			}	
		}
	};
	
	
	/**
	 * Fetches advert data off the UI thread; a JSON, HTTP or IO failure is logged and turns into a
	 * null result.
	 */
	private class AdvInfoTask extends MyAsyncTask<String, String, AdvInfo> 
	{

		public AdvInfoTask(Activity context) 
		{
			super(context, null,true, true);
		}

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
		}

		@Override
		protected AdvInfo doInBackground(String... params) 
		{
			AdvInfo advInfo = null;
			try {
				advInfo = GameLib.getInstance(BaseGameActivity.this).getAdvInfo();
			} catch (JSONException e) {
				Log.i("JSONException", "JSONException");
				e.printStackTrace();
			} catch (HttpException e) {
				Log.i("HttpException", "HttpException");
				e.printStackTrace();
			} catch (IOException e) {
				Log.i("IOException", "IOException");
				e.printStackTrace();
			}
				
			return advInfo;
		}

		@Override
		protected void onPostExecute(AdvInfo result) 
		{		
			super.onPostExecute(result);
			
			// Only a null reply or a missing result shows the network-error dialog; a reply whose
			// result is not "suc" is dropped with no message.
			if (result != null && result.result!=null )
			{
				if(result.result.equals("suc"))
				{
					// Caching the list on the application lets later initAdv calls skip the
					// network.
					app.advmsgs = result.advmsgs;
					
					AdvMsgInfo advSingle =app.getAdvSingle();
					if(advSingle!=null)
					{
						setImage(advSingle);
					}
				}
			} 
			else
			{
				new MessageDialog(BaseGameActivity.this, "网络出错！");
			}
		}
	}

	
	
	/**
	 * Whatever gameOver returns, including null after an exception, onPostExecute still runs the
	 * local cleanup and closes the game.
	 */
	private class OutGameTask extends MyAsyncTask<String, String, GameInfo> 
	{
		public OutGameTask(Activity context) 
		{
			super(context, null,true, true);
		}

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
		}

		@Override
		protected GameInfo doInBackground(String... params) 
		{
			GameInfo gameInfo = null;
			try {
				gameInfo = GameLib.getInstance(BaseGameActivity.this).gameOver();
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
				
			return gameInfo;
		}

		@Override
		protected void onPostExecute(GameInfo result) 
		{		
			super.onPostExecute(result);
			
			// Must run before clearEncourage and setGameInfo(null), because it reads person24 and
			// the encourage list that those two calls then discard.
			DBUtil.addGameInfo(BaseGameActivity.this,app.getGameInfo().person24,app.getEncourageList());
			app.clearEncourage();
			app.setGameInfo(null);
			if(HomePageActivity.instance != null)
			{
				// Only touches the home screen while its static instance is set.
				HomePageActivity.instance.ticketTime = -1;
			}
			if(GameGirlsLightActivity.instance!=null)
			{
				// Finishes the GameGirlsLightActivity screen too when it is registered, then this
				// screen.
				GameGirlsLightActivity.instance.finish();
			}
			BaseGameActivity.this.finish();
		}
	}

}
