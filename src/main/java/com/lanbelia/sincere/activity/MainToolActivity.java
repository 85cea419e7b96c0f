/*
 * Shows the tool screen, which has two tabs: a shop list and a list of the user's own tools. A
 * radio group switches between them and a ViewFlipper displays the chosen one, under a header
 * filled from the application's GameInfo. Each tab's list comes from a background task that asks
 * GameLib for page "1" of PAGE_SIZE items. Loading and loaded flags stop a tab from fetching again
 * while a load is running or after it has already loaded. The user's-tool list is marked stale,
 * and so fetched again, through needReloadMyToolInfo or when a buy or use result arrives in
 * onActivityResult.
 */
package com.lanbelia.sincere.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lanbelia.sincere.MyApplication;
import com.lanbelia.sincere.R;
import com.lanbelia.sincere.adapter.MyToolAdapter;
import com.lanbelia.sincere.adapter.ToolAdapter;
import com.lanbelia.sincere.entity.GameInfo;
import com.lanbelia.sincere.entity.ToolInfo;
import com.lanbelia.sincere.network.AsyncImageLoader;
import com.lanbelia.sincere.network.GameLib;
import com.lanbelia.sincere.utils.AnimUtils;
import com.lanbelia.sincere.view.CircleFlowIndicator;
import com.lanbelia.sincere.view.MessageDialog;
import com.lanbelia.sincere.view.MyAsyncTask;
import com.lanbelia.sincere.view.ViewFlow;

import java.io.IOException;

import org.apache.http.HttpException;
import org.json.JSONException;

public class MainToolActivity extends BaseLeftActivity {

	private ImageView imageView_photo;
	private TextView textView_name, textView_top, textView_ticket,
			textView_dollar, textView_diamond;
	private Button button_diamond;
	private View viewForDialog,viewGuide;
	private RadioGroup radioGroup_menu;
	private RadioButton shopBtn;
	private RadioButton myToolBtn;
	private ViewFlow viewFlow_shop, viewFlow_mytool;
	private CircleFlowIndicator indic_shop, indic_mytool;
	private RelativeLayout layout_notooltext;
	private ViewFlipper viewFlipper;
	private MyApplication app;
	private MyToolAdapter adapter_mytool;
	private ToolAdapter adapter_shop;
	/**
	 * Both tasks send this as a string, so the request is for page "1" with size "28".
	 */
	private final int PAGE_SIZE = 28;
	/**
	 * Set in onCreate, so it refers to the most recently created instance, and cleared in
	 * onDestroy.
	 */
	public static MainToolActivity instance;
	/**
	 * True from a task's onPreExecute until its onPostExecute or its cancel callback, so selecting
	 * the tab again does not start a second load.
	 */
	private boolean isToolLoading;
	private boolean isMyToolLoading;
	/**
	 * Set only by a successful shop load that returned at least one tool; an empty result leaves
	 * it false, so selecting the shop tab tries again.
	 */
	private boolean isToolLoadAll;
	private boolean isMyToolLoadAll;
	/**
	 * When true, onResume fetches the user's tools again if that tab is showing, and selecting the
	 * tab fetches them even if already loaded; a successful load clears it.
	 */
	public boolean needReloadMyToolInfo;
	/**
	 * Request codes compared in onActivityResult; both codes get the same handling there.
	 */
	public static final int REQUEST_CODE_BUY_TOOL = 1;
	public static final int REQUEST_CODE_USE_TOOL = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tool);
		instance = this;
		// A positive "do" extra opens on the user's-tool tab; a missing extra or 0 opens the shop.
		int action = getIntent().getIntExtra("do", 0);
		app = (MyApplication) getApplicationContext();
		GameInfo info = app.getGameInfo();

		// With no GameInfo the header cannot be filled. Finishing here, before the views are
		// looked up, sends the activity straight to onDestroy, so onResume never runs against null
		// views.
		if (info == null) {
			this.finish();
			return;
		}

		// initView must come first because setData attaches adapters to the ViewFlows it finds,
		// and the tasks started below add their results to those adapters.
		initView();
		setData();
		setTopData(info);

		// The listener is attached only after this block, so setChecked here does not fire
		// onCheckedChanged. The load for the first tab is therefore started explicitly, and only
		// once.
		if (action > 0) {
			myToolBtn.setChecked(true);
			new GetMyToolInfoTask(this).execute();
			viewFlipper.setDisplayedChild(1);
		} else {
			shopBtn.setChecked(true);
			new GetToolInfoTask(this).execute();
			viewFlipper.setDisplayedChild(0);
		}

		setListener();
	}

	private void initView() {
		initMenu();

		layout_notooltext = (RelativeLayout) findViewById(R.id.tool_notooltextlayout);
		radioGroup_menu = (RadioGroup) findViewById(R.id.tool_radioGroup_menu);
		shopBtn = (RadioButton) findViewById(R.id.tool_radioButton_shop);
		myToolBtn = (RadioButton) findViewById(R.id.tool_radioButton_mytool);
		viewFlipper = (ViewFlipper) findViewById(R.id.tool_viewFlipper);
		viewFlow_shop = (ViewFlow) findViewById(R.id.tool_viewFlow_shop);
		indic_shop = (CircleFlowIndicator) findViewById(R.id.tool_circleFlowIndicator_shop);
		viewFlow_shop.setFlowIndicator(indic_shop);
		viewFlow_mytool = (ViewFlow) findViewById(R.id.tool_viewFlow_mytool);
		indic_mytool = (CircleFlowIndicator) findViewById(R.id.tool_circleFlowIndicator_mytool);
		viewFlow_mytool.setFlowIndicator(indic_mytool);

		imageView_photo = (ImageView) findViewById(R.id.homepage_imageView_photo);
		textView_name = (TextView) findViewById(R.id.homepage_textView_name);
		textView_top = (TextView) findViewById(R.id.homepage_textView_top);
		textView_ticket = (TextView) findViewById(R.id.homepage_textView_ticket);
		textView_dollar = (TextView) findViewById(R.id.homepage_textView_dollar);
		textView_diamond = (TextView) findViewById(R.id.homepage_textView_diamond);
		button_diamond = (Button) findViewById(R.id.tool_button_diamond);
		viewForDialog = findViewById(R.id.view_forShowDialog);
		viewGuide = findViewById(R.id.view_guidtool);

		// toolBtn comes from BaseLeftActivity; it is shown in its selected state and made
		// unclickable while this screen is open.
		toolBtn.setBackgroundResource(R.drawable.main_tool_2);
		toolBtn.setClickable(false);
	}

	private void setData() {
		viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.infromright));
		viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
				R.anim.outtoleft));
		adapter_shop = new ToolAdapter(this);
		viewFlow_shop.setAdapter(adapter_shop);
		adapter_mytool = new MyToolAdapter(this);
		viewFlow_mytool.setAdapter(adapter_mytool);
	}

	/**
	 * Each field is written only when it is not null, so a missing value leaves whatever text the
	 * view already had.
	 */
	private void setTopData(GameInfo info) {
		if (info.myInfo != null) {
			if (info.myInfo.u_name != null) {
				textView_name.setText(info.myInfo.u_name);
			}

			if (info.myInfo.rank != null) {
				String rank = info.myInfo.rank;
				// A rank longer than 9 characters is replaced by fixed text. For example,
				// "1234567890" (10 characters) is replaced, while "15" is shown as is.
				if (rank.length() > 9) {
					rank = "无排名";
				}
				textView_top.setText(rank);
			}

			if (info.myInfo.ticket_num != null) {
				textView_ticket.setText(info.myInfo.ticket_num);
			}

			if (info.myInfo.gold_num != null) {
				textView_dollar.setText(info.myInfo.gold_num);
			}

			if (info.myInfo.demon_num != null) {
				textView_diamond.setText(info.myInfo.demon_num);
			}

			// Only "0" picks the girl placeholder; any other value, including null, picks the man
			// placeholder. A remote photo may then replace either one.
			if ("0".equals(info.myInfo.u_sex)) {
				imageView_photo.setImageResource(R.drawable.girl1);
			} else {
				imageView_photo.setImageResource(R.drawable.man1);
			}

			if (info.myInfo.u_pic != null) {
				if (URLUtil.isHttpUrl(info.myInfo.u_pic)) {
					// A non-null return value is shown at once, and the callback sets the image
					// again if the loader delivers it later.
					Bitmap bitmap = app.getAsyncImageLoader()
							.loadBitmapForView(this, info.myInfo.u_pic,
									new AsyncImageLoader.ImageCallback() {
										@Override
										public void imageLoaded(Bitmap image,
												String imageUrl) {
											imageView_photo
													.setImageBitmap(image);
										}
									}, AsyncImageLoader.CACHE_TYPE_SD);

					if (bitmap != null) {
						imageView_photo.setImageBitmap(bitmap);
					}
				}
			}

			if (info.myInfo.u_sex != null) {
				// The sex value is copied into the application object so it can be read from
				// there.
				app.user_sex = info.myInfo.u_sex;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The overlay view is hidden while this screen is in front and shown again in onPause.
		viewForDialog.setVisibility(View.INVISIBLE);
		GameInfo info = app.getGameInfo();
		if (info != null) {
			setTopData(info);// 恢复top数据
		}

		if (needReloadMyToolInfo) {
			// The reload runs only if the user's-tool tab is visible; otherwise selecting that tab
			// later sees the flag and loads then.
			if (viewFlipper.getDisplayedChild() == 1) {
				new GetMyToolInfoTask(this).execute();
			}
		}
		
		initGuide("tool");
	}
	
	/**
	 * On the first visit getFirstGuide returns -1, so the key is recorded and the guide stays
	 * visible; on later visits the guide is hidden right away.
	 */
	private void initGuide(String key){
		if(app.getFirstGuide(key) == -1){
			app.setFirstGuide(key);
		}else{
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
		// The static field is cleared only if it still points to this instance, so a newer
		// instance set in onCreate is not lost.
		if (instance == this) {
			instance = null;
		}
	}

	private void setListener() {
		button_diamond.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainToolActivity.this,
						BuyDiamondActivity.class);
				MainToolActivity.this.startActivity(intent);
			}
		});

		radioGroup_menu
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkId) {
						switch (checkId) {
						case R.id.tool_radioButton_shop:
							// The shop is fetched only if it is neither loaded nor loading; the
							// flipper switches either way.
							if (!isToolLoadAll && !isToolLoading) {
								new GetToolInfoTask(MainToolActivity.this)
										.execute();
							}

							viewFlipper.setDisplayedChild(0);
							break;
						case R.id.tool_radioButton_mytool:
							// The user's tools are fetched again when they are not loaded or are
							// marked stale, unless a load is already running.
							if ((!isMyToolLoadAll || needReloadMyToolInfo)
									&& !isMyToolLoading) {
								new GetMyToolInfoTask(MainToolActivity.this)
										.execute();
							}

							viewFlipper.setDisplayedChild(1);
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both request codes show the returned "info" text and clear isMyToolLoadAll. The user's
		// tools are not fetched here; the next selection of that tab fetches them.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_CODE_BUY_TOOL) {
				String info = data.getStringExtra("info");
				isMyToolLoadAll = false;// 返回就需要刷新我的道具数据
				new MessageDialog(MainToolActivity.this, info).show();
			} else if (requestCode == REQUEST_CODE_USE_TOOL) {
				String info = data.getStringExtra("info");
				isMyToolLoadAll = false;// 返回就需要刷新我的道具数据
				new MessageDialog(MainToolActivity.this, info).show();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Loads the user's tools. Cancelling the progress dialog resets isMyToolLoading so the tab can
	 * start a new load.
	 */
	private class GetMyToolInfoTask extends MyAsyncTask<String, String, ToolInfo> {
		String exception = null;

		public GetMyToolInfoTask(Activity context) {
			super(context, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					isMyToolLoading = false;
				}
			}, true, true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isMyToolLoading = true;
		}

		@Override
		protected ToolInfo doInBackground(String... params) {
			ToolInfo toolInfo = null;
			try {
				toolInfo = GameLib.getInstance(MainToolActivity.this)
						.getMyToolInfo("1", PAGE_SIZE + "");
			} catch (HttpException e) {
				exception = getResources().getString(
						R.string.netexception_text);
				e.printStackTrace();
			} catch (IOException e) {
				exception = getResources().getString(
						R.string.netexception_text);
				e.printStackTrace();
			} catch (JSONException e) {
				exception = getResources().getString(
						R.string.jsonexception_text);
				e.printStackTrace();
			}
			return toolInfo;
		}

		@Override
		protected void onPostExecute(ToolInfo result) {
			super.onPostExecute(result);

			if (exception != null) {
				new MessageDialog(MainToolActivity.this, exception).show();
			} else if (result != null && result.result != null) {
				// On success the adapter is cleared before the tools are added, so each load
				// replaces the list rather than growing it, and the result is also stored in the
				// application object.
				if (result.result.equals("suc")) {
					isMyToolLoadAll = true;
					needReloadMyToolInfo = false;
						adapter_mytool.clear();
						adapter_mytool.addItem(result.tools);
						app.setMy_toolinfo(result);

						// The indicator is shown only when there is more than one entry.
						if (adapter_mytool.getCount() > 1) {
							indic_mytool.setVisibility(View.VISIBLE);
						} else {
							indic_mytool.setVisibility(View.INVISIBLE);
						}

						// With no tools, the no-tool text is shown in place of the empty list.
						if (adapter_mytool.getCount() <= 0) {
							layout_notooltext.setVisibility(View.VISIBLE);
						} else {
							layout_notooltext.setVisibility(View.GONE);
						}
				} else if (result.result.equals("error")) {
					new MessageDialog(MainToolActivity.this, "出错了")
							.show();
				}
			}

			 // Reset on every outcome, so a failed load does not block later ones.
			 isMyToolLoading = false;
		}

	}

	/**
	 * Loads the shop tools; it uses the same cancel, error and flag handling as GetMyToolInfoTask.
	 */
	private class GetToolInfoTask extends MyAsyncTask<String, String, ToolInfo> {
		String exception = null;

		public GetToolInfoTask(Activity context) {
			super(context, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					isToolLoading = false;
				}
			}, true, true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isToolLoading = true;
		}

		@Override
		protected ToolInfo doInBackground(String... params) {
			ToolInfo toolInfo = null;
			try {
				toolInfo = GameLib.getInstance(MainToolActivity.this)
						.getToolInfo("1", PAGE_SIZE + "");
			} catch (HttpException e) {
				exception = getResources().getString(
						R.string.netexception_text);
				e.printStackTrace();
			} catch (IOException e) {
				exception = getResources().getString(
						R.string.netexception_text);
				e.printStackTrace();
			} catch (JSONException e) {
				exception = getResources().getString(
						R.string.jsonexception_text);
				e.printStackTrace();
			}
			return toolInfo;
		}

		@Override
		protected void onPostExecute(ToolInfo result) {
			super.onPostExecute(result);

			if (exception != null) {
				new MessageDialog(MainToolActivity.this, exception).show();
			} else if (result != null && result.result != null) {
				if (result.result.equals("suc")) {
					// Tools are added without clearing the adapter; once this succeeds,
					// isToolLoadAll stops the tab listener from starting another shop load.
					if (result.tools.size() > 0) {
						app.setToolinfo(result);
						isToolLoadAll = true;
						adapter_shop.addItem(result.tools);

						if (adapter_shop.getCount() > 1) {
							indic_shop.setVisibility(View.VISIBLE);
						} else {
							indic_shop.setVisibility(View.INVISIBLE);
						}
					}

				} else if (result.result.equals("error")) {
					new MessageDialog(MainToolActivity.this, "出错了")
							.show();
				}
			}

			 isToolLoading = false;
		}
	}
}
