/*
 * Lays out the application's person24 list as pages of grids in a ViewFlow and reveals the items
 * one by one, then lets the user pick one. The handler drives the sequence: START_ON animates a
 * page item by item through the chained startAnim. The last item sends TURN_PAGE, or END_ON after
 * the last page. END_ON returns to page 0, switches the adapter to mode 1, stops music, opens
 * GameCheckGirlSplash and registers check listeners that open GameCheckGirlActivity. CHECK_GIRLS
 * runs CheckLoveTask. On "suc" it removes the listeners, marks the heart and, two seconds later,
 * sends START_OFFLIGHT, which opens GameGirlsLightSplash and finishes.
 */
package com.lanbelia.sincere.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.TextView;

import com.lanbelia.sincere.MyApplication;
import com.lanbelia.sincere.MyApplication.Mode;
import com.lanbelia.sincere.R;
import com.lanbelia.sincere.adapter.GirlsOnAdapter;
import com.lanbelia.sincere.entity.GameInfo;
import com.lanbelia.sincere.entity.PersonInfo;
import com.lanbelia.sincere.network.GameLib;
import com.lanbelia.sincere.utils.AnimUtils;
import com.lanbelia.sincere.view.CircleFlowIndicator;
import com.lanbelia.sincere.view.ControlEventView;
import com.lanbelia.sincere.view.FixedGridLayout;
import com.lanbelia.sincere.view.GirlsItemView;
import com.lanbelia.sincere.view.GirlsItemView.OnCheckListener;
import com.lanbelia.sincere.view.MessageDialog;
import com.lanbelia.sincere.view.MyAsyncTask;
import com.lanbelia.sincere.view.ViewFlow;

import java.io.IOException;

import org.apache.http.HttpException;
import org.json.JSONException;

public class GameGirlsOnActivity extends BaseGameActivity {
	
	/**
	 * Message codes handled by handler; they must stay distinct.
	 */
	public static final int START_ON = 1;
	public static final int TURN_PAGE = 2;
	public static final int END_ON = 3;
	public static final int CHECK_GIRLS = 4;
	public static final int START_OFFLIGHT = 5;
	
	private ViewFlow viewFlow;
	private ControlEventView controlView;
	private GirlsOnAdapter adapter;
	private MyApplication app;
	private boolean isAnimShow;
	/**
	 * Becomes true on the first layout pass; onResume turns click and scroll back on only after
	 * that.
	 */
	private boolean init;
	private TextView textView_title;
	private View viewForDialog;
	
	/**
	 * Sends the chosen member id through GameLib.gameCheckLove off the main thread. Network and
	 * JSON errors are turned into a message string and shown as a dialog. A null result without an
	 * error, or a result other than "suc" or "error", does nothing.
	 */
	private class CheckLoveTask extends MyAsyncTask<String, String, GameInfo>{
		private String memberId;
		String exception = null;
		public CheckLoveTask(Activity context) {
			super(context, null, true, true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected GameInfo doInBackground(String... params) {
			// Kept so onPostExecute can mark the heart on the same member that was submitted.
			memberId = params[0];
			GameInfo gameInfo = null;
			try {
				gameInfo = GameLib.getInstance(GameGirlsOnActivity.this).gameCheckLove(params[0]);
				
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
			return gameInfo;
		}

		@Override
		protected void onPostExecute(GameInfo result) {
			super.onPostExecute(result);
			// An error message takes precedence over any result, because gameInfo stays null when
			// an exception was caught.
			if(exception != null){
				new MessageDialog(GameGirlsOnActivity.this, exception).show();
			}else if(result != null && result.result != null){
				if(result.result.equals("suc")){
					// Listeners are removed before the two-second delay, so taps during it cannot
					// open GameCheckGirlActivity.
					unRegisterGirlsItemViewListener();
					adapter.setHeart(memberId);
					handler.sendEmptyMessageDelayed(START_OFFLIGHT, 2000);
				}else if(result.result.equals("error")){
					new MessageDialog(GameGirlsOnActivity.this, result.msg).show();
				}
			}
		}
	}

	public Handler handler = new Handler(){
		// Index of the page being revealed. It starts at 0, only TURN_PAGE advances it, and it is
		// never reset.
		private int viewFlowChild = 0;
		public void handleMessage(Message msg){
			switch (msg.what) {
			case START_ON:
				// Clears canClickback while items are being revealed; onResume sets it back to
				// true.
				canClickback = false;
				if(viewFlowChild >= 0 && viewFlowChild < viewFlow.getChildCount()){
					startAnim(viewFlowChild, 0);
				}
				break;
				
			case TURN_PAGE:
				viewFlowChild++;
				// With 3 pages, finishing page 0 makes this 1, snaps to the next screen, and
				// START_ON one second later animates page 1 from child 0. Past the last page
				// nothing is sent.
				if(viewFlowChild >= 0 && viewFlowChild < viewFlow.getChildCount()){
					viewFlow.snapToScreen(viewFlow.getCurrentScreen()+1);
					handler.sendEmptyMessageDelayed(START_ON, 1000);
				}
				break;
			case END_ON:
				// The reveal is over: return to page 0 and switch the adapter to mode 1 before the
				// splash is shown and items become selectable.
				viewFlow.setSelection(0);
				adapter.setMode(1);
				appService.stopMusic();
				GameCheckGirlSplash.launch(GameGirlsOnActivity.this,Mode.Normal);
				registerGirlsItemViewListener();
				break;
			case CHECK_GIRLS:
				// The sender must attach a PersonInfo as msg.obj; its member_id is what
				// CheckLoveTask submits.
				PersonInfo person = (PersonInfo) msg.obj;
				new CheckLoveTask(GameGirlsOnActivity.this).execute(person.member_id);
				break;
			case START_OFFLIGHT:
				GameGirlsLightSplash.launch(GameGirlsOnActivity.this,Mode.Normal);
				finish();
				break;
			}	
		}
	};
	
	/**
	 * Visits every page and each child on it, assuming pages are FixedGridLayout and children
	 * GirlsItemView; any other view type throws ClassCastException. Each item gets its own
	 * listener that passes the tapped person as the "girl" extra.
	 */
	public void registerGirlsItemViewListener(){
		int length = viewFlow.getChildCount();
		FixedGridLayout view;
		int count;
		GirlsItemView girlsItemView;
		for(int i = 0;i < length;i++){
			view = (FixedGridLayout) viewFlow.getChildAt(i);
			count = view.getChildCount();
			for(int j = 0;j < count;j++){
				girlsItemView = (GirlsItemView) view.getChildAt(j);
				girlsItemView.setOnCheckListener(new OnCheckListener() {
					
					@Override
					public void onCheck(PersonInfo girlInfo) {
						Intent intent = new Intent(GameGirlsOnActivity.this, GameCheckGirlActivity.class);
						intent.putExtra("girl", girlInfo);
						startActivity(intent);
					}
				});
			}
		}
	}
	
	/**
	 * Mirrors registerGirlsItemViewListener but sets each listener to null.
	 */
	public void unRegisterGirlsItemViewListener(){
		int length = viewFlow.getChildCount();
		FixedGridLayout view;
		int count;
		GirlsItemView girlsItemView;
		for(int i = 0;i < length;i++){
			view = (FixedGridLayout) viewFlow.getChildAt(i);
			count = view.getChildCount();
			for(int j = 0;j < count;j++){
				girlsItemView = (GirlsItemView) view.getChildAt(j);
				girlsItemView.setOnCheckListener(null);
			}
		}
	}
	
	/**
	 * Reveals one item, and its animation end starts the next, so items appear strictly in order.
	 * For a page with 4 children, child 3 ending sends END_ON on the last page, otherwise
	 * TURN_PAGE, both after 500 ms. An out-of-range childIndex, including any index on an empty
	 * page, animates nothing and sends no further message.
	 */
	public void startAnim(final int pageIndex,final int childIndex){
		FixedGridLayout view = (FixedGridLayout) viewFlow.getChildAt(pageIndex);
		final int count = view.getChildCount();
		if(childIndex >= 0 && childIndex < count){
			GirlsItemView girlsItemView = (GirlsItemView) view.getChildAt(childIndex);
			AnimUtils.applyShowAnimRelParent(girlsItemView, true, 300, new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// count was taken when this item started, so the last-item test uses the
					// page's size at that moment.
					if(childIndex == count-1){
						if(pageIndex == viewFlow.getChildCount()-1)
							handler.sendEmptyMessageDelayed(END_ON, 500);
						else
							handler.sendEmptyMessageDelayed(TURN_PAGE, 500);
					}else{
						startAnim(pageIndex, childIndex+1);
					}
				}
			},1.0f,0.0f,1.0f,0.0f);
		}
	}
	
	public static void launch(Context c,Mode mode){
		Intent intent = new Intent(c,GameGirlsOnActivity.class);
		intent.putExtra("mode", mode);
		c.startActivity(intent);
	}
	
	/**
	 * Set in onCreate; onDestroy clears it only if it still points to this activity, so a newer
	 * instance is not cleared by an older one's destroy.
	 */
	public static GameGirlsOnActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.girls_on);
		initMenu();
		app = (MyApplication) getApplication();
		instance = this;
		
		viewFlow = (ViewFlow) findViewById(R.id.girls_on_viewflow);
		CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.girls_on_circleFlowIndicator);
		viewFlow.setFlowIndicator(indic);
		
		adapter = new GirlsOnAdapter(this, app.getGameInfo().person24);
		viewFlow.setAdapter(adapter);
		
		controlView = (ControlEventView) findViewById(R.id.girls_on_layout_main);
		
		textView_title = (TextView) findViewById(R.id.girls_on_textView_title);
		
		viewForDialog = findViewById(R.id.view_forShowDialog);
		
		if(app.user_sex.equals("0")){
			textView_title.setText("24位男生");
		}else{
			textView_title.setText("24位女生");
		}
		
		// When isAnimShow is true the reveal is skipped and the adapter goes straight to mode 1.
		if(!isAnimShow){
			ViewTreeObserver vto = viewFlow.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
				
				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {
					// Runs once: sound is turned on and the reveal starts one second after the
					// first layout.
					if(!init){
						appService.soundOn();
						handler.sendEmptyMessageDelayed(START_ON, 1000);
						init = true;
					}
				}
			});
			// Input stays blocked through the reveal; the view is re-enabled in onResume once init
			// is set.
			controlView.forbidClick();
			controlView.forbidScroll();
		}else{
			adapter.setMode(1);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Visible while paused and hidden again on resume.
		viewForDialog.setVisibility(View.INVISIBLE);
		
		canClickback = true;
		// The first onResume follows onCreate before any layout, so init is still false and input
		// stays blocked. It is re-enabled when the activity resumes later, for example after
		// GameCheckGirlSplash closes.
		if(init){
			controlView.enableClick();
			controlView.enableScroll();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		viewForDialog.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
		System.gc();
	}
}
