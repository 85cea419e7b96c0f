/*
 * Runs the home screen: it shows the signed-in player's profile figures, counts down to the next
 * free ticket, and sends taps to other screens or to background tasks. onResume either redraws
 * from the game info cached in the application object or logs in again with the stored credentials
 * through LoginTask. LoginTask's result then feeds setData and starts the countdown. The
 * main-thread handler is the shared hub: it runs the one-second ticket ticks, shows the unread
 * paper count posted by the broadcast receiver and by onCreate, and can start a logout.
 * StartGameTask and NewGameTask ask the game server for the current view and step, then open the
 * matching screen. The bound service stops music and prepares game data, while ticketTime and
 * isBumTicketShow carry state between the handler, the tasks and the click listener.
 */
package com.lanbelia.sincere.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lanbelia.sincere.MyApplication;
import com.lanbelia.sincere.R;
import com.lanbelia.sincere.entity.GameInfo;
import com.lanbelia.sincere.entity.LoginUser;
import com.lanbelia.sincere.entity.TicketInfo;
import com.lanbelia.sincere.network.AsyncImageLoader;
import com.lanbelia.sincere.network.GameLib;
import com.lanbelia.sincere.service.PerpareDataService;
import com.lanbelia.sincere.storage.DBUtil;
import com.lanbelia.sincere.utils.AnimUtils;
import com.lanbelia.sincere.utils.TextAutoLink;
import com.lanbelia.sincere.view.GoOnDialog;
import com.lanbelia.sincere.view.LogoutDialog;
import com.lanbelia.sincere.view.MessageDialog;
import com.lanbelia.sincere.view.MyAsyncTask;
import com.lanbelia.sincere.view.OutAppDialog;

import java.io.IOException;

import org.apache.http.HttpException;
import org.json.JSONException;

public class HomePageActivity extends BaseActivity {
	
	/**
	 * Message "what" codes for handler. HANDLER_TIME is one countdown tick, HANDLER_LOGOUT stops
	 * music and logs out, and HANDLER_NEW_PAPER shows the String in msg.obj as the unread badge.
	 */
	public static final int HANDLER_TIME = 1;
	public static final int HANDLER_LOGOUT = 2;
	public static final int HANDLER_NEW_PAPER = 3;
	
	private Button button_top;
	private Button button_info;
	private Button button_page;
	private Button button_tool;
	private Button button_myinfo;
	private Button button_setting;
	private Button button_mark;
	private Button button_logout;
	
	private ToggleButton toggleButton_more;
	private ToggleButton toggleButton_state;
	
	private LinearLayout layout_right_button;
	private LinearLayout layout_left_button;
	
	private TextView textView_top;
	private TextView textView_ticket;
	private TextView textView_ticketTime;
	private TextView textView_dollar;
	private TextView textView_diamond;
	
	private TextView textView_ticketNum;
	private TextView textView_newPaper;
	
	private FrameLayout layout_ticket;
	private FrameLayout layout_ticket_bum;
	
	private RelativeLayout layout_star;
	private RelativeLayout layout_shop;
	
	private ImageView imageView_photo;
	
	private TextView textView_name;

	private RelativeLayout layout_login_info;
	private MyApplication app;
	
	/**
	 * Set true when setData animates in the extra ticket (no myInfo and the count reads "0张").
	 * Cleared when that ticket's fly animation ends. While true, the state toggle and the myinfo
	 * button show the "take your ticket first" message instead of going on.
	 */
	private boolean isBumTicketShow;
	
	/**
	 * Seconds left until the next free ticket; 3600 is one hour. Each tick clamps it at 0 from
	 * above. LogoutTask sets -1, which each tick leaves unchanged, so -1 means "countdown stopped
	 * and hidden".
	 */
	public int ticketTime = 3600;
	/**
	 * Set in onCreate and cleared in onDestroy. LoginTask checks it before it posts the first
	 * countdown tick.
	 */
	public static HomePageActivity instance=null;
	
	/**
	 * When true, onResume skips the cached game info, logs in again and resets the flag to false.
	 */
	public boolean needLoadInfo;
	
	/**
	 * Overlay view that is shown in onPause and hidden again in onResume.
	 */
	private View viewForDialog;
	
	private View guide_view1;
	private View guide_view2;
	
	/**
	 * Null until the bind made in onCreate connects, and null again after a disconnect. Used to
	 * stop music and to prepare game data.
	 */
	private PerpareDataService appService;
	
	/**
	 * The binder is cast to PerpareDataService.LocalBinder to reach the service object in the same
	 * process.
	 */
	private ServiceConnection onService = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder rawBinder) {
			appService = ((PerpareDataService.LocalBinder) rawBinder).getService();
		}
		
		public void onServiceDisconnected(ComponentName className) {
			appService = null;
		}
	};
	
	/**
	 * Forwards the msgNum extra through handler as HANDLER_NEW_PAPER, so badge updates use the
	 * same path as the unread extra read in onCreate.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.lanbelia.sincere.papaer")) {
            	String msgNum = intent.getStringExtra("msgNum");
              	//更新数字 
    			Message message=new Message();
    			message.what = HANDLER_NEW_PAPER;
    			message.obj = msgNum;
    			handler.sendMessage(message);
			}
		}
	};
	
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, which is
	 * the main thread, so handleMessage may touch views.
	 */
	public Handler handler=new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case HANDLER_TIME:
					// Decrements by one but never below the current value when that would go
					// negative. So 0 stays 0 and -1 stays -1. Example: 61 becomes 60 and shows
					// "1分0秒".
					ticketTime = (ticketTime-1 >= 0)?(ticketTime-1):ticketTime;
					int minute = ticketTime / 60;
					int second = ticketTime % 60;
					
					textView_ticketTime.setText(minute + "分" + second + "秒后将有新的免费门票");
					TextAutoLink.highLightNumber(textView_ticketTime, HomePageActivity.this);
					
					// A positive count reschedules itself one second later. -1 (logged out) hides
					// both views and stops. Exactly 0 swaps the text for the claimable ticket and
					// posts no further tick.
					if (ticketTime > 0) {
						textView_ticketTime.setVisibility(View.VISIBLE);
						layout_ticket.setVisibility(View.INVISIBLE);
						handler.sendEmptyMessageDelayed(HANDLER_TIME, 1000);
					} else if (ticketTime == -1) {
						textView_ticketTime.setVisibility(View.INVISIBLE);
						layout_ticket.setVisibility(View.INVISIBLE);
					} else {
						textView_ticketTime.setVisibility(View.GONE);
						
						// Once the show animation ends, the ticket makes one full spin. The
						// countdown restarts only when doTicketAnim finishes after a successful
						// claim.
						AnimUtils.applyShowAnim(layout_ticket, 3, true, 300, new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}
							
							@Override
							public void onAnimationRepeat(Animation animation) {
							}
							
							@Override
							public void onAnimationEnd(Animation animation) {
								AnimUtils.applyRotation(layout_ticket, 0, 360);
							}
						});
					}
					break;
					
				case HANDLER_LOGOUT:
					// Unlike the logout button, this path shows no confirmation dialog.
					appService.stopMusic();
					new LogoutTask(HomePageActivity.this).execute();
					
					break;
					
				case HANDLER_NEW_PAPER:
					String msgNum = (String)msg.obj;
					
					textView_newPaper.setVisibility(View.VISIBLE);
					textView_newPaper.setText(msgNum);
					break;
			}
			super.handleMessage(msg);
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homepage);
		
		app = (MyApplication) getApplication();
		// Published before the views and listeners are set up, so LoginTask can see a live
		// instance.
		instance=this;
		
		initView();
		setListener();
		
		//注册广播接收消息
		IntentFilter filter = new IntentFilter();  
		filter.addAction("com.lanbelia.sincere.papaer");
		// Registered for the whole life of the activity, paused or not, and unregistered in
		// onDestroy.
		registerReceiver(receiver, filter);
		
		Intent intent = new Intent(this, PerpareDataService.class);  
		intent.setAction("com.lanbelia.sincere.service");
		// Binding is asynchronous: appService stays null until onServiceConnected runs on a later
		// main-thread turn.
		bindService(intent, onService, Context.BIND_AUTO_CREATE);
		// An unread count passed by the launching intent is shown straight away through the
		// handler.
		String unread=getIntent().getStringExtra("unread");
		if(unread!=null){
			Message message=new Message();
			message.what = HANDLER_NEW_PAPER;
			message.obj = unread;
			handler.sendMessage(message);
		}
	}

	private void initView() {
		toggleButton_state=(ToggleButton) findViewById(R.id.homepage_toggleButton_state);
		toggleButton_more=(ToggleButton) findViewById(R.id.homepage_toggleButton_more);
		
		guide_view1=findViewById(R.id.view_guide_homepage1);
		guide_view2=findViewById(R.id.view_guide_homepage2);
		
		// Shown by default; onResume and initGuide then decide whether it stays.
		guide_view1.setVisibility(View.VISIBLE);
		
		button_top=(Button) findViewById(R.id.homepage_button_top);
		button_info=(Button) findViewById(R.id.homepage_button_info);
		button_page=(Button) findViewById(R.id.homepage_button_page);
		button_tool=(Button) findViewById(R.id.homepage_button_tool);
		button_myinfo=(Button) findViewById(R.id.homepage_button_myinfo);
		button_setting=(Button) findViewById(R.id.homepage_button_setting);
		button_mark=(Button) findViewById(R.id.homepage_button_mark);
		button_logout=(Button) findViewById(R.id.homepage_button_logout);
		
		layout_right_button=(LinearLayout) findViewById(R.id.homepage_layout_rightbutton);
		// Both side button columns start hidden; the two toggles animate them in and out.
		layout_right_button.setVisibility(View.INVISIBLE);
		
		layout_left_button=(LinearLayout) findViewById(R.id.homepage_layout_leftbutton);
		layout_left_button.setVisibility(View.INVISIBLE);
		
		layout_login_info=((RelativeLayout) findViewById(R.id.homepage_layout_login_info));
		textView_ticketTime=(TextView) findViewById(R.id.homepage_textView_ticketTime);
		textView_ticketNum=(TextView) findViewById(R.id.homepage_textView_ticketNum);
		
		layout_ticket=(FrameLayout) findViewById(R.id.homepage_layout_ticket);
		layout_ticket_bum=(FrameLayout) findViewById(R.id.homepage_layout_ticket_bum);
		
		layout_star=(RelativeLayout) findViewById(R.id.homepage_layout_star);
		layout_shop=(RelativeLayout) findViewById(R.id.homepage_layout_shop);
		
		imageView_photo=(ImageView) findViewById(R.id.homepage_imageView_photo);
		
		textView_name=(TextView) findViewById(R.id.homepage_textView_name);
		textView_top=(TextView) findViewById(R.id.homepage_textView_top);
		textView_ticket=(TextView) findViewById(R.id.homepage_textView_ticket);
		textView_dollar=(TextView) findViewById(R.id.homepage_textView_dollar);
		textView_diamond=(TextView) findViewById(R.id.homepage_textView_diamond);
		textView_newPaper=(TextView) findViewById(R.id.homepage_textView_toast_paper);
		
		viewForDialog=findViewById(R.id.view_forShowDialog);
		
		// Applies number highlighting to the countdown text once at start; each tick reapplies it
		// after setText.
		TextAutoLink.highLightNumber(textView_ticketTime, this);
	}
	
	protected void onResume() {
		super.onResume();
		
		// Hides the overlay that onPause made visible.
		viewForDialog.setVisibility(View.INVISIBLE);
		
		GameInfo info = app.getGameInfo();
		// The cached info is reused only when present and not flagged for reload. Otherwise the
		// data is fetched again.
		if(info != null && !needLoadInfo){
			setData(info);
			
			initGuide("homepage");
		}else{
			needLoadInfo = false;
			
			// Clearing the cache makes the listeners that require app.getGameInfo() to be non-null
			// do nothing until LoginTask stores a fresh result.
			app.setGameInfo(null);
			LoginUser user=DBUtil.getLoginUsers(HomePageActivity.this);
			if(user!=null){
				// LoginTask runs in the background, so the guide is decided at once without
				// waiting for the login result.
				new LoginTask(this).execute(user.username,user.password);
				
				initGuide("homepage");
			}else{
				// No stored credentials: go to the login screen and hide both guide overlays.
				Intent intent = new Intent(HomePageActivity.this,LoginActivity.class);
				startActivity(intent);
				
				guide_view1.setVisibility(View.GONE);
				guide_view2.setVisibility(View.GONE);
			}
		}
		
		NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);    
		// Removes the notification posted under the R.string.new_paper id each time this screen
		// comes to the front.
		nm.cancel(R.string.new_paper);
	}
	
	/**
	 * Shows the first guide only when getFirstGuide returns -1 for the key, and records the key so
	 * later visits hide both guide views.
	 */
	private void initGuide(String key) {
		if (app.getFirstGuide(key) == -1) {
			app.setFirstGuide(key);
			
			guide_view1.setVisibility(View.VISIBLE);
		} else {
			guide_view1.setVisibility(View.GONE);
			guide_view2.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		viewForDialog.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Copies each profile field into its view only when it is non-null, so a missing field keeps
	 * the text already shown.
	 */
	private void setData(GameInfo info){
		if(info.myInfo!=null){
			if(info.myInfo.u_name!=null){
				textView_name.setText(info.myInfo.u_name);
			}
			if(info.myInfo.rank!=null){
				String rank = info.myInfo.rank;
				
				// A rank longer than nine characters is replaced by "无排名". For example,
				// "1234567890" (ten characters) is not shown.
				if(rank.length() > 9){
					rank = "无排名";
				}
				
				textView_top.setText(rank);
			}
			if(info.myInfo.ticket_num!=null){
				textView_ticket.setText(info.myInfo.ticket_num);
				// Keep the "N张" format: the star tap and the no-profile branch below compare this
				// text against "0张".
				textView_ticketNum.setText(info.myInfo.ticket_num+"张");
			}
			if(info.myInfo.gold_num!=null){
				textView_dollar.setText(info.myInfo.gold_num);
			}
			if(info.myInfo.demon_num!=null){
				textView_diamond.setText(info.myInfo.demon_num);
			}

			// u_sex "0" gets the girl1 placeholder; anything else, null included, gets man1.
			if("0".equals(info.myInfo.u_sex)){
				imageView_photo.setImageResource(R.drawable.girl1);
			}else{
				imageView_photo.setImageResource(R.drawable.man1);
			}
			
			// Only http URLs are loaded. A bitmap returned directly is applied at once, and the
			// callback sets the image when the loader reports it.
			if(info.myInfo.u_pic!=null&&URLUtil.isHttpUrl(info.myInfo.u_pic)){
				AsyncImageLoader loader=app.getAsyncImageLoader();
				Bitmap bitmap=loader.loadBitmapForView(this,info.myInfo.u_pic,new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap image, String url) {
						imageView_photo.setImageBitmap(image);
					}
				}, AsyncImageLoader.CACHE_TYPE_SD);
				if(bitmap!=null){
						imageView_photo.setImageBitmap(bitmap);
				}
			}
			
			if(info.myInfo.u_sex!=null){
				app.user_sex=info.myInfo.u_sex;
			}
			
			AnimUtils.showViews(0,layout_login_info);
		}else{
			if (textView_ticketNum.getText().equals("0张")) {
				AnimUtils.applyShowAnim(layout_ticket_bum, 3, true, 300, new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						AnimUtils.applyRotation(layout_ticket_bum, 0, 360);
					}
				});
				
				isBumTicketShow = true;
			}
		}
	}
	
	private void setListener() {
		// Checked swaps in the pressed drawable and animates the right column in; unchecked
		// reverses both.
		toggleButton_more.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					toggleButton_more.setBackgroundResource(R.drawable.main_more_re);
					AnimUtils.applyShowAnim(layout_right_button, 2, true, 300, null);
				}else{
					toggleButton_more.setBackgroundResource(R.drawable.main_more);
					AnimUtils.applyHiddenAnim(layout_right_button, 2, true, 300, null);
				}
			}
		});
		// The left column opens only for a player whose profile has a non-empty name. Otherwise a
		// message is shown, chosen by whether the extra ticket is still waiting. Nothing happens
		// while no game info is cached.
		toggleButton_state.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				GameInfo info = app.getGameInfo();
				
				if(info != null){
					if(info.myInfo!=null && info.myInfo.u_name!= null && !info.myInfo.u_name.equals("")){
						if(isChecked){
							toggleButton_state.setBackgroundResource(R.drawable.main_state_re);
							AnimUtils.applyShowAnim(layout_left_button, 1, true, 300, null);
						}else{
							toggleButton_state.setBackgroundResource(R.drawable.main_state);
							AnimUtils.applyHiddenAnim(layout_left_button, 1, true, 300, null);
						}
					}else{
						if(isBumTicketShow){
							new MessageDialog(HomePageActivity.this,"请先领取门票！").show();
						}else{
							new MessageDialog(HomePageActivity.this,"您还没有完成填写资料，点\"开始相亲\"完善下资料吧！").show();
						}
					}
				}
			}
		});
		
		// Every clickable view shares listener l, which dispatches on the view id.
		guide_view1.setOnClickListener(l);
		guide_view2.setOnClickListener(l);
		
		button_top.setOnClickListener(l);
		button_info.setOnClickListener(l);
		button_page.setOnClickListener(l);
		button_tool.setOnClickListener(l);
		button_myinfo.setOnClickListener(l);
		button_setting.setOnClickListener(l);
		button_mark.setOnClickListener(l);
		button_logout.setOnClickListener(l);
		
		layout_ticket.setOnClickListener(l);
		layout_ticket_bum.setOnClickListener(l);
		
		layout_star.setOnClickListener(l);
		layout_shop.setOnClickListener(l);
	}
	
	private View.OnClickListener l=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The two guides play in order: tapping the first hides it and shows the second, and
			// tapping the second hides it.
			case R.id.view_guide_homepage1:
				AnimUtils.hideAnim(guide_view1);
				guide_view2.setVisibility(View.VISIBLE);
				break;
				
			case R.id.view_guide_homepage2:
				AnimUtils.hideAnim(guide_view2);
				break;
				
			case R.id.homepage_layout_star:
				// Blocks only when info is loaded, there is no profile and the count reads "0张".
				// In every other case, including no cached info, StartGameTask runs.
				if (app.getGameInfo() != null && app.getGameInfo().myInfo == null && textView_ticketNum.getText().toString().equals("0张")) {
					new MessageDialog(HomePageActivity.this,"请先领取门票！").show();
				} else {
					new StartGameTask(HomePageActivity.this).execute();
				}
				break;
	
			// The shop opens only for a named profile; with no cached info the tap does nothing.
			case R.id.homepage_layout_shop:
				GameInfo info = app.getGameInfo();
				
				if (info != null) {
					if(info.myInfo != null && info.myInfo.u_name!= null&& !info.myInfo.u_name.equals("")){
						Intent intent = new Intent(HomePageActivity.this,MainToolActivity.class);
						startActivity(intent);
					}else{
						new MessageDialog(HomePageActivity.this,"您还没有完成填写资料，点\"开始相亲\"完善下资料吧！").show();
					}
				}
				
				break;
	
			case R.id.homepage_layout_ticket:
				// Asks the server for a ticket; on success GetTicketTask updates the counts and
				// plays doTicketAnim.
				new GetTicketTask(HomePageActivity.this).execute();
				break;
				
			case R.id.homepage_layout_ticket_bum:
				// Local only: no server call is made. The animation end sets the count to "1张" and
				// clears isBumTicketShow.
				doBumTicketAnim();
				break;
	
			case R.id.homepage_button_top:
				Intent intent_top = new Intent(HomePageActivity.this,MainRankActivity.class);
				startActivity(intent_top);
				break;
	
			case R.id.homepage_button_info:
				Intent intent_info = new Intent(HomePageActivity.this,MainInfoActivity.class);
				startActivity(intent_info);
				break;
	
			case R.id.homepage_button_page:
				// The badge is hidden before opening the paper list; a later broadcast can show it
				// again.
				textView_newPaper.setVisibility(View.INVISIBLE);
				
				Intent intent_page = new Intent(HomePageActivity.this,MainPaperActivity.class);
				startActivity(intent_page);
				break;
	
			case R.id.homepage_button_tool:
				Intent intent_tool = new Intent(HomePageActivity.this,MainToolActivity.class);
				// Same screen as the shop tap, but with the "do" extra set to 1.
				intent_tool.putExtra("do", 1);
				startActivity(intent_tool);
				break;
	
			case R.id.homepage_button_myinfo:
				GameInfo info_ = app.getGameInfo();
				if (info_ != null) {
					// Named profile: open the profile screen. Otherwise the user is told to take
					// the waiting ticket first, or StartGameTask begins the setup flow.
					if(info_.myInfo != null && info_.myInfo.u_name!= null && !info_.myInfo.u_name.equals("")){
						Intent intent_myinfo = new Intent(HomePageActivity.this,FriendInfoActivity2.class);
						startActivity(intent_myinfo);
					}else{
						if(isBumTicketShow){
							new MessageDialog(HomePageActivity.this,"请先领取门票！").show();
						}else{
							new StartGameTask(HomePageActivity.this).execute();
						}
					}
				}
				break;
	
			case R.id.homepage_button_setting:
				Intent intent_setting = new Intent(HomePageActivity.this,MainSettingActivity.class);
				startActivity(intent_setting);
				break;
			
			case R.id.homepage_button_mark:
				startActivity(new Intent(HomePageActivity.this,MainMarkActivity.class));
				break;
				
			case R.id.homepage_button_logout:
				// Music stops as soon as the button is tapped, before the dialog asks for
				// confirmation.
				appService.stopMusic();
				
				new LogoutDialog(HomePageActivity.this,new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						new LogoutTask(HomePageActivity.this).execute();
					}
				},null).show();
				
				break;
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the bind and the receive done in onCreate and drops pending countdown ticks.
		// Clearing instance stops a finishing LoginTask from starting the countdown.
		unbindService(onService);
		unregisterReceiver(receiver);
		handler.removeMessages(HANDLER_TIME);
		instance=null;
	}
	
	/**
	 * The target is the horizontal centre and the upper quarter of the star area, measured from
	 * the ticket's own position. Example: star left 100 and width 200 with ticket left 20 gives
	 * toX = 100 + 100 - 20 = 180.
	 */
	private void doTicketAnim() {
		int toX = layout_star.getWidth() / 2 + layout_star.getLeft()- layout_ticket.getLeft();
		int toY = layout_star.getHeight() / 4 + layout_star.getTop()- layout_ticket.getTop();
		AnimUtils.applyPutAnim(layout_ticket, 0, toX, 0, toY);
		// Reads back the animation now on the view to hook its end.
		layout_ticket.getAnimation().setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				textView_ticketTime.setVisibility(View.VISIBLE);
				// A claimed ticket restarts the full one-hour countdown, and its first tick is
				// posted one second later.
				ticketTime = 3600;
				handler.sendEmptyMessageDelayed(HANDLER_TIME, 1000);
			}
		});
	}
	
	private void doBumTicketAnim() {
		int toX = layout_star.getWidth() / 2 + layout_star.getLeft()- layout_ticket_bum.getLeft();
		int toY = layout_star.getHeight() / 4 + layout_star.getTop()- layout_ticket_bum.getTop();
		// Same target calculation as doTicketAnim, applied to the extra ticket.
		AnimUtils.applyPutAnim(layout_ticket_bum, 0, toX, 0, toY);
		layout_ticket_bum.getAnimation().setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// After this text change the star tap no longer matches "0张" and is allowed
				// through.
				textView_ticketNum.setText("1张");
				
				isBumTicketShow = false;
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// Leaving asks for confirmation first.
		final OutAppDialog dialog = new OutAppDialog(HomePageActivity.this);
		dialog.setOnConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.close();
				
				// Build.VERSION.SDK is the API level as a string. Below FROYO (API 8) the package
				// is restarted; from FROYO on, the home screen is brought up. Both branches then
				// end the process with System.exit(0).
				int sdkVersion = Integer.valueOf(Build.VERSION.SDK);
				ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
				if (sdkVersion < Build.VERSION_CODES.FROYO) {
					am.restartPackage(getPackageName());
					System.exit(0);
				} else {
					Intent i = new Intent(Intent.ACTION_MAIN);
					i.addCategory(Intent.CATEGORY_HOME);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
					System.exit(0);
				}
			}
		});
		dialog.show();
    }
    
	/**
	 * Logs in with params[0] as the username and params[1] as the password. Cancelling opens the
	 * login screen.
	 */
	public class LoginTask extends MyAsyncTask<String, String, GameInfo> {
		private String email;
		private String password;

		public LoginTask(final Activity context) {
			super(context, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					Intent intent = new Intent(HomePageActivity.this,LoginActivity.class);
					startActivity(intent);
				}
			}, true, true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected GameInfo doInBackground(String... params) {
			GameInfo info = null;
			
			try {
				// Kept in fields so onPostExecute can save them once the server accepts them.
				email=params[0];
				password=params[1];
				// Any of the three exceptions is printed and leaves info null, which onPostExecute
				// reports as a network error.
				info = GameLib.getInstance(HomePageActivity.this).login(params[0], params[1]);
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return info;
		}

		@Override
		protected void onPostExecute(GameInfo info) {
			super.onPostExecute(info);
			
			// A missing result and a null info both fall to the network-error dialog; any result
			// other than "suc" or "error" does nothing.
			if(info != null && info.result!=null){
				if(info.result.equals("suc")){
					app.setGameInfo(info);
					// The credentials are saved only when the reply carries a non-blank sex, and
					// the member id only when it is non-empty.
					if(info.myInfo!=null &&info.myInfo.u_sex!=null && !info.myInfo.u_sex.trim().equals("")){
						app.user_sex = info.myInfo.u_sex;
						
						LoginUser loginUser=new LoginUser();
						loginUser.username = email;
						loginUser.password = password;
						loginUser.u_sex = info.myInfo.u_sex;
						if(!TextUtils.isEmpty(info.myInfo.memberId)){
							loginUser.member_id = info.myInfo.memberId;
						}
						DBUtil.updateLoginUser(HomePageActivity.this, loginUser);
					}
					
					// Posting before assigning ticketTime is fine because the first tick runs on
					// this same main thread one second later and reads the new value. A tick still
					// pending from an earlier login is dropped, so one countdown runs.
					if(info.myInfo!=null && info.myInfo.to_be_receive_ticket_time != null && HomePageActivity.instance != null){
						handler.removeMessages(HomePageActivity.HANDLER_TIME);
						handler.sendEmptyMessageDelayed(HomePageActivity.HANDLER_TIME, 1000);
	    				// The server gives seconds. For example, "125" becomes 124 on the first
	    				// tick and shows 2分4秒.
	    				ticketTime = Integer.parseInt(info.myInfo.to_be_receive_ticket_time);
					}
					
					if(info.encourage!=null&&info.encourage.size()>0){
						app.addAllEncourage(info.encourage);
					}
					
	    			// setData runs after the cache is filled, so the profile listeners now see the
	    			// new info.
	    			setData(info);
				}else if(info.result.equals("error")){
					// A server-side login error shows its message, and confirming it opens the
					// login screen.
					new MessageDialog(HomePageActivity.this,info.msg,
							new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									Intent intent = new Intent(HomePageActivity.this,LoginActivity.class);
									startActivity(intent);
								}
							}).show();
				}
			}else{
				new MessageDialog(HomePageActivity.this,"网络错误，请检查您的网络！",
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								Intent intent = new Intent(HomePageActivity.this,LoginActivity.class);
								startActivity(intent);
							}
						}).show();
			}
		}
	}
	/**
	 * Ends the current game on the server and, only when that reply is "suc", starts a new one.
	 * Otherwise the gameOver reply is what reaches onPostExecute. It is started from GoOnDialog's
	 * new-round button.
	 */
	private class NewGameTask extends MyAsyncTask<String, String, GameInfo> {
		String exception = null;
		
		public NewGameTask(Activity context) {
			super(context, null, false, false);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected GameInfo doInBackground(String... params) {
			GameInfo info = null;
			
			try {
				info = GameLib.getInstance(HomePageActivity.this).gameOver();
				if (info.result.equals("suc")) {
					info = GameLib.getInstance(HomePageActivity.this).startGame();
				}
			} catch (JSONException e) {
				// The error text is read on the background thread, and onPostExecute shows it
				// before looking at the result.
				exception = getResources().getString(R.string.jsonexception_text);
				e.printStackTrace();
			} catch (HttpException e) {
				exception = getResources().getString(R.string.netexception_text);
				e.printStackTrace();
			} catch (IOException e) {
				exception = getResources().getString(R.string.netexception_text);
				e.printStackTrace();
			}
			
			return info;
		}
		
		@Override
		protected void onPostExecute(GameInfo result) {
			super.onPostExecute(result);
			
			if(exception!=null){
				new MessageDialog(HomePageActivity.this,exception).show();
			}else if(result != null && result.result!=null){
				if(result.result.equals("suc")){
    				app.setGameInfo(result);
      				// view "login" logs in again with the stored user or opens the login screen.
      				// "guid" opens a setup screen by step, and "game" prepares the game.
      				if(result.view.equals("login")){
						LoginUser user=DBUtil.getLoginUsers(HomePageActivity.this);
						if(user!=null){
							new LoginTask(HomePageActivity.this).execute(user.username,user.password);
						}else{
							Intent intent = new Intent(HomePageActivity.this,LoginActivity.class);
							startActivity(intent);
						}
					}else if(result.view.equals("guid")){
						// Steps 2 to 4 test user_sex against "0", while step 5 tests against "1".
						// Any other sex value takes the else screen of each step, and an unlisted
						// step does nothing.
						if(result.step.equals("1")){
							Intent intent = new Intent(HomePageActivity.this,FillinformationActivity.class);
							startActivity(intent);
						}else if(result.step.equals("2")){
							if(app.user_sex.equals("0")){
								Intent intent = new Intent(HomePageActivity.this,InfoMale.class);
								startActivity(intent);
							}else{
								Intent intent = new Intent(HomePageActivity.this,InfoFemale.class);
								startActivity(intent);
							}
						}else if(result.step.equals("3")){
							if(app.user_sex.equals("0")){
								Intent intent = new Intent(HomePageActivity.this,UploadPhoto01.class);
								startActivity(intent);
							}else{
								Intent intent = new Intent(HomePageActivity.this,UploadPhoto00.class);
								startActivity(intent);
							}
						}else if(result.step.equals("4")){
							if(app.user_sex.equals("0")){
								Intent intent = new Intent(HomePageActivity.this,Answer1.class);
								startActivity(intent);
							}else{
								Intent intent = new Intent(HomePageActivity.this,Answer0.class);
								startActivity(intent);
							}
						}else if(result.step.equals("5")){
							if(app.user_sex.equals("1")){
								Intent intent = new Intent(HomePageActivity.this,GameStartHint0.class);
								startActivity(intent);
							}else{
								Intent intent = new Intent(HomePageActivity.this,GameStartHint1.class);
								startActivity(intent);
							}
						}
					}else if (result.view.equals("game")) {//跳转到游戏界面
						// Hands the reply's person24 data and the shared image loader to the
						// service. Only step 2 opens a screen here; other game steps stop after
						// preparing.
						appService.perpare(result.person24,app.getAsyncImageLoader());
						if(result.step.equals("2")){
							GameBeginSplash1.launch(HomePageActivity.this, MyApplication.Mode.Normal);
						}
					}
				}else if(result.result.equals("error")){
					new MessageDialog(HomePageActivity.this,result.msg).show();
				}
			}
		}
	}
	/**
	 * Claims one free ticket and shows the server's new count, or the server message, or a network
	 * error.
	 */
	private class GetTicketTask extends MyAsyncTask<String, String, TicketInfo> {
		public GetTicketTask(Activity context) {
			super(context, null, true, true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected TicketInfo doInBackground(String... params) {
			TicketInfo info = null;

			try {
				info = GameLib.getInstance(HomePageActivity.this).getTicket();
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return info;
		}

		@Override
		protected void onPostExecute(TicketInfo result) {
			super.onPostExecute(result);
			
			if (result != null) {
				if (result.result.equals("suc")) {
					// Writes the count into the cached profile so a later setData shows it too.
					app.getGameInfo().myInfo.ticket_num = result.nowTicketNum;
					textView_ticket.setText(result.nowTicketNum);
					textView_ticketNum.setText(result.nowTicketNum + "张");

					doTicketAnim();
				} else {
					new MessageDialog(HomePageActivity.this, result.msg).show();
				}
			} else {
				new MessageDialog(HomePageActivity.this,"网络错误，请检查您的网络！").show();
			}
		}

	}
	
	private class LogoutTask extends MyAsyncTask<String, String, String> {
		
		public LogoutTask(Activity context) {
			super(context, null, false, false);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// -1 makes the next countdown tick hide the ticket views and post no further tick.
			ticketTime = -1;
			toggleButton_more.setChecked(false);
			
			GameInfo info = app.getGameInfo();
			
			if(info != null && info.myInfo != null && info.myInfo.u_name!= null && !info.myInfo.u_name.equals("")){
				// Unchecked only for a named profile, the one case where its listener opens and
				// closes the left column.
				toggleButton_state.setChecked(false);
			}
			
			AnimUtils.applyHiddenAnim(layout_right_button, 2, true, 300, null);
			AnimUtils.applyHiddenAnim(layout_left_button, 1, true, 300, null);
			
			textView_newPaper.setVisibility(View.INVISIBLE);
		}
		
		@Override
		protected String doInBackground(String... params) {
			// On the background thread, this clears local storage, unregisters from the server,
			// resets the app's auth state, blanks both stored token pairs with "0" and removes the
			// WebView session cookies.
			DBUtil.cleanDB(HomePageActivity.this);
			
			//退出服务器
			GameLib.getInstance(HomePageActivity.this).unregister(HomePageActivity.this);
			
			app.resetAuth();
			
			//取消授权
			SharedPreferences tencentPrefs=HomePageActivity.this.getSharedPreferences("tencent", Context.MODE_PRIVATE);
			SharedPreferences.Editor tencentEditor=tencentPrefs.edit();
			// The keys are overwritten with "0" rather than removed.
			tencentEditor.putString("token", "0");
			tencentEditor.putString("secret", "0");
			tencentEditor.commit();
			
			SharedPreferences sinaPrefs=HomePageActivity.this.getSharedPreferences("sina", Context.MODE_PRIVATE);
			SharedPreferences.Editor sinaEditor=sinaPrefs.edit();
			sinaEditor.putString("token", "0");
			sinaEditor.putString("secret", "0");
			sinaEditor.commit();
			
			CookieSyncManager.createInstance(HomePageActivity.this);
			CookieSyncManager.getInstance().startSync();
			CookieManager.getInstance().removeSessionCookie();
			
			try {
				// Holds the result back for one second before onPostExecute resets the screen.
				Thread.sleep(1 * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			textView_ticketTime.setVisibility(View.INVISIBLE);
			layout_ticket.setVisibility(View.INVISIBLE);
			
			// Back to "0张", so after the next login without a profile, setData shows the extra
			// ticket again.
			textView_ticketNum.setText("0张");
			layout_login_info.setVisibility(View.INVISIBLE);
			layout_ticket_bum.setVisibility(View.INVISIBLE);
			
			Intent intent = new Intent(HomePageActivity.this,LoginActivity.class);
			startActivity(intent);
		}
	
	}
	
	
	
	/**
	 * Asks the server for the current game state and sends the player to the matching screen, or
	 * offers to continue or start a new round.
	 */
	private class StartGameTask extends MyAsyncTask<String, String, GameInfo> {
		String exception = null;
		
		public StartGameTask(Activity context) {
			super(context, null, true, true);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected GameInfo doInBackground(String... params) {
			GameInfo info = null;
			
			try {
				info = GameLib.getInstance(HomePageActivity.this).checkGameInfo();
				// A game waiting at step "1" is started with a second call, and that reply
				// replaces the first.
				if (info != null && info.result.equals("suc") && info.view.equals("game") && "1".equals(info.step)) {// 确认后正式开始配对
					info = GameLib.getInstance(HomePageActivity.this).startGame();
				}
			} catch (HttpException e) {
				exception = getResources().getString(R.string.netexception_text);
				e.printStackTrace();
			} catch (IOException e) {
				exception = getResources().getString(R.string.netexception_text);
				e.printStackTrace();
			} catch (JSONException e) {
				exception = getResources().getString(R.string.jsonexception_text);
				e.printStackTrace();
			}
			
			return info;
		}
		
		@Override
		protected void onPostExecute(final GameInfo result) {
			super.onPostExecute(result);
			
			if(exception!=null){
				new MessageDialog(HomePageActivity.this,exception).show();
			}else if(result != null && result.result!=null){
				if(result.result.equals("suc")){
    				app.setGameInfo(result);
					if(result.view.equals("login")){
						LoginUser user=DBUtil.getLoginUsers(HomePageActivity.this);
						if(user!=null){
							new LoginTask(HomePageActivity.this).execute(user.username,user.password);
						}else{
							Intent intent = new Intent(HomePageActivity.this,LoginActivity.class);
							startActivity(intent);
						}
					}else if(result.view.equals("guid")){
						if(result.step.equals("1")){
							Intent intent = new Intent(HomePageActivity.this,FillinformationActivity.class);
							startActivity(intent);
						}else if(result.step.equals("2")){
							if(app.user_sex.equals("0")){
								Intent intent = new Intent(HomePageActivity.this,InfoMale.class);
								startActivity(intent);
							}else{
								Intent intent = new Intent(HomePageActivity.this,InfoFemale.class);
								startActivity(intent);
							}
						}else if(result.step.equals("3")){
							if(app.user_sex.equals("0")){
								Intent intent = new Intent(HomePageActivity.this,UploadPhoto01.class);
								startActivity(intent);
							}else{
								Intent intent = new Intent(HomePageActivity.this,UploadPhoto00.class);
								startActivity(intent);
							}
						}else if(result.step.equals("4")){
							if(app.user_sex.equals("0")){
								Intent intent = new Intent(HomePageActivity.this,Answer1.class);
								startActivity(intent);
							}else{
								Intent intent = new Intent(HomePageActivity.this,Answer0.class);
								startActivity(intent);
							}
						}else if(result.step.equals("5")){
							if(app.user_sex.equals("1")){
								Intent intent = new Intent(HomePageActivity.this,GameStartHint0.class);
								startActivity(intent);
							}else{
								Intent intent = new Intent(HomePageActivity.this,GameStartHint1.class);
								startActivity(intent);
							}
						}
					} else if (result.view.equals("game")) {// 跳转到游戏界面
						appService.perpare(result.person24,app.getAsyncImageLoader());
						
				    	// Reads the cached info, which is result stored just above. The love id
				    	// and success user are copied through their setters only when non-empty.
				    	if(app.getGameInfo().loveId!=null&&!app.getGameInfo().loveId.equals("")){
				    		app.getGameInfo().setHeartgirl(app.getGameInfo().loveId);
				    	}
				    	if(app.getGameInfo().successUser!=null&&!app.getGameInfo().successUser.equals("")){
				    		app.getGameInfo().setHandgirl(app.getGameInfo().successUser);
				    	}
				    	
						// Step 2 opens the start splash directly. Any other step asks first: the
						// first listener resumes that step, and the second starts a new round
						// through NewGameTask.
						if (result.step.equals("2")) {
							GameBeginSplash1.launch(HomePageActivity.this, MyApplication.Mode.Normal);
						} else {
							new GoOnDialog(HomePageActivity.this, new View.OnClickListener() {
								@Override
								public void onClick(View v) {// 继续游戏的跳转
									// Steps 4 and 6 both open GameGirlsLightActivity and pass the
									// step as an int extra. Steps 3, 5, 7 and 100 each launch
									// their own screen, and any other step does nothing.
									if (result.step.equals("3")) {
										GameGirlsLightSplash.launch(HomePageActivity.this, MyApplication.Mode.Normal);
									} else if (result.step.equals("4")) {
										Intent intent = new Intent(HomePageActivity.this, GameGirlsLightActivity.class);
										intent.putExtra("step", 4);
										startActivity(intent);
									} else if (result.step.equals("5")) {
										GameFinalChooseSplash.launch(HomePageActivity.this, MyApplication.Mode.Normal);
									} else if (result.step.equals("6")) {
										Intent intent = new Intent(HomePageActivity.this,GameGirlsLightActivity.class);
										intent.putExtra("step", 6);
										startActivity(intent);
									} else if (result.step.equals("7")) {
										GameFailureSplash.launch(HomePageActivity.this,MyApplication.Mode.Normal);
									} else if (result.step.equals("100")) {
										GameSendMessageActivity.launch(HomePageActivity.this,MyApplication.Mode.Normal);
									}
								}
							}, new View.OnClickListener() {
								@Override
								public void onClick(View v) {// 新一轮
									new NewGameTask(HomePageActivity.this).execute();
								}
							}).show();
						}
					}
				}else if(result.result.equals("error")){
					new MessageDialog(HomePageActivity.this,result.msg).show();
				}
			}
		}
	}
	
}
