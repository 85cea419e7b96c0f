/*
 * Shows the mailbox screen, which holds three pages in a ViewFlipper chosen by radio buttons:
 * hand-holding matches, pursued members, and the previous round's guests. Each page is filled by
 * its own MyAsyncTask, which calls GameLib, reports errors in a MessageDialog, and uses a busy
 * flag to keep a second request from starting. The hand page pages forward as the grid is scrolled
 * to the bottom. The pursue page reloads a whole list each time. The guest page loads once. The
 * static instance lets other screens reach this activity while it exists; for example, they can
 * set needReloadLikeInfo so onResume refreshes the pursue page.
 */
package com.lanbelia.sincere.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lanbelia.sincere.MyApplication;
import com.lanbelia.sincere.R;
import com.lanbelia.sincere.adapter.HandGirlAdapter;
import com.lanbelia.sincere.adapter.LastGirlsAdapter;
import com.lanbelia.sincere.entity.InfoBox;
import com.lanbelia.sincere.entity.LastGameInfo;
import com.lanbelia.sincere.entity.PersonInfo;
import com.lanbelia.sincere.network.GameLib;
import com.lanbelia.sincere.utils.AnimUtils;
import com.lanbelia.sincere.view.CircleFlowIndicator;
import com.lanbelia.sincere.view.MessageDialog;
import com.lanbelia.sincere.view.MyAsyncTask;
import com.lanbelia.sincere.view.ViewFlow;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpException;
import org.json.JSONException;

/**
 * 信箱
 */
public class MainInfoActivity extends BaseLeftActivity {

	public RadioButton handBtn;
	public RadioButton likeBtn;
	public RadioButton lastBtn;
	
	private GridView gridView_handGirl;
	private GridView gridView_pursueGirl;

	private View viewGuide;
	
	private View viewForDialog;
	
	private ViewFlow viewFlow_last_guest;
	private CircleFlowIndicator indic_last_guest;
	
	/**
	 * Cleared after every successful pursue load. While it is false, scrolling to the bottom of
	 * the pursue grid does nothing, and onResume skips the reload.
	 */
	public boolean needReloadLikeInfo;
	/**
	 * Cleared in onDestroy only if it still points to this object, so destroying an older instance
	 * never clears a newer one.
	 */
	public static MainInfoActivity instance;

	private MyApplication app;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_box);
		
		app = (MyApplication) getApplication();
		instance = this;
		
		initView();
		setData();
		
		// An "action" of 1 opens straight on the guest page and loads it; any other value, or no
		// extra, opens the hand page.
		int action = getIntent().getIntExtra("action", 0);
		
		if (action == 1) {
			container.setDisplayedChild(2);
			lastBtn.setChecked(true);
			viewFlow_last_guest.setVisibility(View.GONE);
			indic_last_guest.setVisibility(View.GONE);
			
			new GetPreGameInfo(this).execute();
			
		}else {
			container.setDisplayedChild(0);
			handBtn.setChecked(true);
			
			new GetHandInfoBoxTask(this).execute();
		}
		
		setListener();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// This view is made visible in onPause and hidden again here, so it shows only while the
		// activity is paused.
		viewForDialog.setVisibility(View.INVISIBLE);
		
		// The reload happens only if the flag is set and the pursue page (child 1) is the one
		// showing.
		if (needReloadLikeInfo && container.getDisplayedChild() == 1) {
			new GetLikeInfoBoxTask(this).execute();
		}
		
		initGuide("infobox");
		
	}
	
	private void initGuide(String key) {
		// A value of -1 means the key has not been recorded yet. The key is recorded and the guide
		// is left visible. On any later visit the guide is hidden at once.
		if (app.getFirstGuide(key) == -1) {
			app.setFirstGuide(key);
		}else {
			viewGuide.setVisibility(View.GONE);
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
	}

	
	/**
	 * Both pages start at 1. infobox_page only goes up while the server's last page is higher,
	 * which stops it at the last page.
	 */
	private int infobox_page = 1 ;
	private int like_page = 1 ;
	private final int PAGESIZE = 10 ;
	
	/**
	 * Set when a hand response reports no page beyond the current one; after that, scrolling no
	 * longer requests more.
	 */
	private boolean isInfoBoxLoadAll ;
	private boolean isLastGameInfoLoaded;
	private boolean isHandLoading,isLikeLoading,isLastLoading;
	public HandGirlAdapter adapter_handGirl,adapter_pursueGirl;
	private LastGirlsAdapter adapter_LastGirl;
	private ViewFlipper container;
	private RadioGroup menuGroup;

	/**
	 * 初始化控件
	 */
	private void initView() {
		
		initMenu();
		
		handBtn = (RadioButton) findViewById(R.id.hand_girl);
		likeBtn = (RadioButton) findViewById(R.id.like_girl);
		lastBtn = (RadioButton) findViewById(R.id.last_status);
		
		container = (ViewFlipper) findViewById(R.id.container);
		
		menuGroup = (RadioGroup) findViewById(R.id.down_menu);
		
		gridView_handGirl = (GridView) findViewById(R.id.hand_girl_list);
		gridView_pursueGirl = (GridView) findViewById(R.id.pursue_girl_list);
		
		viewGuide = findViewById(R.id.view_guideinfobox);
		
		viewForDialog = findViewById(R.id.view_forShowDialog);
		
		viewFlow_last_guest = (ViewFlow) findViewById(R.id.last_guest_viewFlow);
		indic_last_guest = (CircleFlowIndicator) findViewById(R.id.last_guest_circleFlowIndicator);
		viewFlow_last_guest.setFlowIndicator(indic_last_guest);
		
		// Shows the inbox entry of the menu as selected and makes it not clickable while this
		// screen is open.
		infoBtn.setBackgroundResource(R.drawable.main_info_2);
		infoBtn.setClickable(false);
	}

	private void setData() {
		container.setInAnimation(AnimationUtils.loadAnimation(this,R.anim.infromright));
		container.setOutAnimation(AnimationUtils.loadAnimation(this,R.anim.outtoleft));
		
		adapter_handGirl = new HandGirlAdapter(this,0);
		adapter_pursueGirl = new HandGirlAdapter(this,1);
		adapter_LastGirl = new LastGirlsAdapter(this);
		
		gridView_handGirl.setAdapter(adapter_handGirl);
		gridView_pursueGirl.setAdapter(adapter_pursueGirl);
		viewFlow_last_guest.setAdapter(adapter_LastGirl);
	}
	
	private void setListener() {
		
		// onScroll stores whether the last item is visible, and onScrollStateChanged acts only
		// when scrolling stops. The next page is therefore requested once per stop at the bottom,
		// not on every scroll event.
		gridView_handGirl.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			private boolean isBottom;

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				// Example: first visible 5, 5 visible, 10 in total gives 5 + 5 = 10, so the grid
				// is at the bottom. An empty grid (total 0) never counts as at the bottom.
				if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0) {
					isBottom = true;
				}else {
					isBottom = false;
				}
				
			}
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isBottom) {
					
					// No new request starts while one is running or after the last page is known
					// to be loaded.
					if (!isHandLoading && !isInfoBoxLoadAll) {
						new GetHandInfoBoxTask(MainInfoActivity.this).execute();
					}
				}
			}
		});
		
		gridView_pursueGirl.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			private boolean isBottom;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isBottom) {
					
					// Unlike the hand grid, this only fires while needReloadLikeInfo is set.
					// Because the flag is cleared on each successful load, scrolling alone never
					// loads twice in a row.
					if (!isLikeLoading && needReloadLikeInfo) {
						
						new GetLikeInfoBoxTask(MainInfoActivity.this).execute();
						
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0) {
					isBottom = true;
				}else {
					isBottom = false;
				}
			}
		});

		menuGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.hand_girl:
					
					// The hand page is loaded again only when its adapter reports exactly one item
					// and no request is running.
					if (adapter_handGirl.getCount() == 1 && !isHandLoading) {
						new GetHandInfoBoxTask(MainInfoActivity.this).execute();
					}
					
					container.setDisplayedChild(0);
					break;
					
				case R.id.like_girl:
					
					// The pursue page is requested every time its tab is chosen, unless a request
					// is already running.
					if (!isLikeLoading) {
						new GetLikeInfoBoxTask(MainInfoActivity.this).execute();
					}
					
					container.setDisplayedChild(1);
					break;
				case R.id.last_status:
					
					// The guest views are hidden until the data arrives. The request is skipped
					// once a load has succeeded or while one is running.
					if (!isLastGameInfoLoaded && !isLastLoading) {
						
						viewFlow_last_guest.setVisibility(View.GONE);
						indic_last_guest.setVisibility(View.GONE);
						
						new GetPreGameInfo(MainInfoActivity.this).execute();
					}
					
					container.setDisplayedChild(2);
					break;
				}
			}
		});
		
		viewGuide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnimUtils.hideAnim(viewGuide);
			}
		});
	}
	
	/**
	 * 获取牵手信息
	 */
	private class GetHandInfoBoxTask extends MyAsyncTask<String, String, InfoBox> {
		
		String exception = null;
		
		public GetHandInfoBoxTask(Activity context) {
			// If the progress dialog is cancelled, onPostExecute may never run, so the busy flag
			// is cleared here; otherwise later triggers would stay blocked.
			super(context, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					isHandLoading = false;
				}
			},true, true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Set on the UI thread before the background work starts, so the scroll and menu
			// checks see it at once.
			isHandLoading = true;
		}
		
		@Override
		protected InfoBox doInBackground(String... params) {
			InfoBox infoBox = null;
			
			try {
				infoBox = GameLib.getInstance(MainInfoActivity.this).getHandInfoBox(infobox_page+"",PAGESIZE+"");
				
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
			
			return infoBox;
		}
		
		@Override
		protected void onPostExecute(InfoBox result) {
			super.onPostExecute(result);
			
			if (exception != null) {
				new MessageDialog(MainInfoActivity.this, exception).show();
			}else if (result != null && result.result != null) {
				
				if (result.result.equals("suc")) {
					
					// Example: the server says lastedPage is 3. A reply while infobox_page is 1
					// moves it to 2, and the next one moves it to 3. A reply while it is 3 fails
					// the 3 > 3 test and sets isInfoBoxLoadAll. The page that was just fetched is
					// added in every case.
					if (Integer.parseInt(result.lastedPage) > infobox_page) {
						infobox_page++;
					}else {
						isInfoBoxLoadAll = true;
					}
					
					// Items are appended, so each scrolled page grows the list.
					adapter_handGirl.addItem(result.memberInfo);
					adapter_handGirl.setChairNum(Integer.parseInt(result.chairNum));
					adapter_handGirl.setFreeBox(Integer.parseInt(result.freeBox));
					
					if (result.maxCount != null && !result.maxCount.equals("")) {
						
						handBtn.setText("牵手成功(" + result.maxCount +")");
					}
					
				}else if (result.result.equals("error")) {
					new MessageDialog(MainInfoActivity.this, "出错了").show();
				}
			}
			
			// Cleared after every outcome, error or not, so a failed request does not block the
			// next one.
			isHandLoading = false;
		}
	}
	
	/**
	 * 获取追求信息
	 */
	private class GetLikeInfoBoxTask extends MyAsyncTask<String, String, InfoBox> {
		
		String exception = null;
		
		public GetLikeInfoBoxTask(Activity context) {
			super(context, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					isLikeLoading = false;
				}
			}, true, true);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLikeLoading = true;
		}
		
		@Override
		protected InfoBox doInBackground(String... params) {
			InfoBox infoBox = null;
			
			try {
				// Asks for 100 items per request, not PAGESIZE.
				infoBox = GameLib.getInstance(MainInfoActivity.this).getLikeInfoBox(like_page+"", "100");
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
			
			return infoBox;
		}
		
		@Override
		protected void onPostExecute(InfoBox result) {
			super.onPostExecute(result);
			
			if (exception != null) {
				new MessageDialog(MainInfoActivity.this, exception).show();
			}else if (result != null && result.result != null) {
				if (result.result.equals("suc")) {
					
					// The adapter is cleared before the new items are added, so each load replaces
					// the list instead of adding to it.
					adapter_pursueGirl.clear();
					adapter_pursueGirl.addItem(result.memberInfo);
					adapter_pursueGirl.setFreeBox(Integer.parseInt(result.freeBox));
					adapter_pursueGirl.setChairNum(Integer.parseInt(result.chairNum));
					
					// like_page moves on while the server reports a later page, so the next load
					// fetches the next page instead of the same one again.
					if (Integer.parseInt(result.lastedPage) > like_page) {
						like_page++;
					}
					
					if (result.maxCount != null && !result.maxCount.equals("")) {
						
						likeBtn.setText("追求对象(" + result.maxCount +")");
						
						TextView tv = (TextView) findViewById(R.id.pursue_girl_text);
						
						// When maxCount is 0 the "none" message is shown; otherwise the label is
						// made invisible but keeps its space.
						if (Integer.parseInt(result.maxCount) == 0) {
							tv.setVisibility(View.VISIBLE);
							tv.setText("没有追求对象");
						}else {
							tv.setVisibility(View.INVISIBLE);
						}
					}
					
					// Cleared only on success; after an error the flag keeps its value, so
					// onResume and the scroll listener can retry.
					needReloadLikeInfo = false;
				}else if (result.result.equals("error")) {
					new MessageDialog(MainInfoActivity.this, "出错了").show();
				}
			}
			
			isLikeLoading = false;
		}
		
	}
	
	
	/**
	 * Holds the guest list from the latest successful response and is replaced, not added to, each
	 * time.
	 */
	private ArrayList<PersonInfo> person24 = new ArrayList<PersonInfo>();
	
	/**
	 * 获取前一批嘉宾
	 */
	private class GetPreGameInfo extends MyAsyncTask<String, String, LastGameInfo> {
		
		
		String exception = null;

		public GetPreGameInfo(Activity context) {
			super(context, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					isLastLoading = false;
				}
			}, true, true);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLastLoading = true;
		}
		
		@Override
		protected LastGameInfo doInBackground(String... params) {
			LastGameInfo lastGameInfo = null;
			
			try {
				lastGameInfo = GameLib.getInstance(MainInfoActivity.this).getPreGameInfo();
				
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
			
			return lastGameInfo;
		}
		
		@Override
		protected void onPostExecute(LastGameInfo result) {
			super.onPostExecute(result);
			
			if (exception != null) {
				new MessageDialog(MainInfoActivity.this, exception).show();
			}else if (result != null && result.result != null) {
				if (result.result.equals("suc")) {
					
					// Set as soon as the server replies "suc", even if the guest list is empty, so
					// an empty result is not requested again from the menu.
					isLastGameInfoLoaded = true;
					
					adapter_LastGirl.clear();
					// Old items are cleared before the new list is read. A null or empty list
					// hides the flow and its indicator, so no empty pager shows.
					person24 = result.preGameInfo.person24;
					
					if (person24 == null || person24.size() == 0) {
						//没有数据
						viewFlow_last_guest.setVisibility(View.GONE);
						indic_last_guest.setVisibility(View.GONE);
					}else {
						adapter_LastGirl.addAllItem(person24);
						
						if (!TextUtils.isEmpty(result.preGameInfo.successUser)) {
							adapter_LastGirl.setSuccessId(result.preGameInfo.successUser);
						}
						
						viewFlow_last_guest.setVisibility(View.VISIBLE);
						indic_last_guest.setVisibility(View.VISIBLE);
					}
					
				}else if (result.result.equals("error")) {
					new MessageDialog(MainInfoActivity.this, "出错了").show();
				}
			}
			
			// Cleared after every outcome, so the menu can ask again if the load did not succeed.
			isLastLoading = false;
		}
		
		
	}
}
