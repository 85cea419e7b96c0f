/*
 * Profile screen whose four pages sit in a ViewFlipper: basic info, partner requirements,
 * questions and photos, chosen from a bottom RadioGroup. onCreate needs the application's GameInfo
 * to hold a non-empty myInfo and finishes otherwise. When GameInfo is missing after recreation, it
 * relies on the "flag" boolean that onSaveInstanceState writes. The basic, requirement and
 * question pages load their data on first selection unless their loaded flag is set, and the photo
 * page reloads every time. Gallery and camera results come back through onActivityResult and are
 * passed to PhotoView.
 */
package com.lanbelia.sincere.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.lanbelia.sincere.MyApplication;
import com.lanbelia.sincere.R;
import com.lanbelia.sincere.entity.GameInfo;
import com.lanbelia.sincere.view.BasicInfoView;
import com.lanbelia.sincere.view.FriendRequireView;
import com.lanbelia.sincere.view.PhotoView;
import com.lanbelia.sincere.view.QuestionView;

/**
 * 个人资料信息 Activity
 */
public class FriendInfoActivity2 extends BaseRightActivity {
	

	/** 手机相册选图标识位. */
	public static final int REQUEST_CODE_LOCAL = 1;
	
	/** 拍照标识位. */
	public static final int REQUEST_CODE_PHOTO = 2;
	
	public static final String STATUS = "status";
	public static final String incomstatusesscope = "incomstatusesscope";
	public static final String agescope = "agescope";
	public static final String bodyheightsscope = "bodyheightsscope";
	public static final String eastesscope = "eastesscope";
	public static final String educationstatusesscope = "educationstatusesscope";
	public static final String mariagestatusesscope = "mariagestatusesscope";
	public static final String childrenstatusscope = "childrenstatusscope";
	
	
	//游戏信息 
	/**  gameinfo. */
	private GameInfo gameInfo;

	
	
	/** 基本信息 RadioButton. */
	private RadioButton basicInfo_Button;
	/** 菜单 RadioGroup . */
	private RadioGroup radioGroup;
	/** 条件 ViewFlipper. */
	private ViewFlipper viewFlipper;

	/** 条件. */
	private BasicInfoView basicView;
	/** 伴侣要求. */
	private FriendRequireView friendRequireView;
	/** 问题 . */
	private QuestionView questionView;
	/** 照片. */
	private PhotoView photoView;
	/** 设置管理 . */
	private MyApplication app;
	
	/** 返回. */
	private ImageButton imagebutton_back;
	
	private RelativeLayout rootlayout;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.friendinfo);
	
		initMenu();
		// The application context is cast to MyApplication, which holds the shared GameInfo.
		app = (MyApplication) this.getApplicationContext();
		gameInfo = app.getGameInfo();
		if (gameInfo != null) {
			// finish() only marks the activity to close, so initView, setData and setListener
			// below still run.
			if (gameInfo.myInfo == null || gameInfo.myInfo.equals("")) {
				this.finish();
			}
		} else {
			// With no GameInfo, the saved flag decides: false finishes the activity. On a fresh
			// launch there is no Bundle, so the activity stays open.
			if (savedInstanceState != null) {
				boolean hadProfile = savedInstanceState.getBoolean("flag");
				if (!hadProfile)
					this.finish();
			}
		}
		initView();
		setData();
		setListener();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The flag is true only when myInfo is non-null and non-empty, the same test onCreate
		// applies to a live GameInfo.
		if (gameInfo != null && gameInfo.myInfo != null && !gameInfo.myInfo.equals("")) {
			outState.putBoolean("flag", true);
		} else {
			outState.putBoolean("flag", false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	/**
	 * 初始化View控件
	 */
	private void initView() {
		rootlayout = (RelativeLayout)findViewById(R.id.friendinfoactivity_root);
		Drawable d = this.getResources().getDrawable(R.drawable.background_infofill);
		rootlayout.setBackgroundDrawable(d);
		imagebutton_back = (ImageButton) findViewById(R.id.friendinfo_imageback);
		basicInfo_Button = (RadioButton) findViewById(R.id.friendinfo_baseinfo);
		radioGroup = (RadioGroup) findViewById(R.id.friendinfo_downmenu);
		viewFlipper = (ViewFlipper) findViewById(R.id.friendinfo_container);
		// rankBtn is a base-class field, and initMenu() runs before initView() in onCreate; the
		// profile tab button is greyed out and made unclickable while this screen is open.
		rankBtn.setBackgroundResource(R.drawable.main_myinfo_2);
		rankBtn.setClickable(false);
	}

	/**
	 * 设置数据，并切换
	 */
	private void setData() {
		// 条件
		basicView = new BasicInfoView(this);
		// 伴侣要求 
		friendRequireView = new FriendRequireView(this);
		// 问题 
		questionView = new QuestionView(this);
		// 照片
		photoView = new PhotoView(this);
		// 加载动画
		viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,R.anim.infromright));
		viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,R.anim.outtoleft));
		// 添加条目
		viewFlipper.addView(basicView);
		viewFlipper.addView(friendRequireView);
		viewFlipper.addView(questionView);
		viewFlipper.addView(photoView);
		viewFlipper.setDisplayedChild(0);
		// The first page is loaded here because it is shown first. setChecked(true) runs before
		// setListener registers the listener, so it does not trigger a second refData.
		basicView.refData();
		basicInfo_Button.setChecked(true);
	}

	/**
	 * 设置事件监听
	 */
	private void setListener() {
		// 返回按钮事件监听
		imagebutton_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(FriendInfoActivity2.this, HomePageActivity.class));
				FriendInfoActivity2.this.finish();
			}
		});
		// 菜单按钮监听
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.friendinfo_baseinfo:
					// The page reloads only until it sets isBasicInfoLoadAll; after that,
					// switching back just shows the cached view.
					if (!basicView.isBasicInfoLoadAll) {
						basicView.refData();
					}
					viewFlipper.setDisplayedChild(0);
					break;
				case R.id.friendinfo_friendrequire:
					if (!friendRequireView.isFriendInfoLoadAll) {
						friendRequireView.refData();
					}
					viewFlipper.setDisplayedChild(1);
					break;
				case R.id.friendinfo_questionanswer:
					if (!questionView.isQuestionLoadAll) {
						questionView.refData();
					}
					viewFlipper.setDisplayedChild(2);
					break;
				case R.id.friendinfo_photo:
					// Unlike the other pages, photos are refreshed on every selection with no
					// loaded flag.
					photoView.refData();
					viewFlipper.setDisplayedChild(3);
					break;
				default:
					break;
				}
			}
		});
	}
	
	// 选取相册，或者拍照
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String localpath = null;
		// Cancelled or failed picks are ignored, and super is still called afterwards.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_PHOTO) {
				// The camera result carries no path here; setImage() takes no argument.
				photoView.setImage();
			} else if (requestCode == REQUEST_CODE_LOCAL) {
				// If the gallery returns no URI, localpath stays null and setImageLocal receives
				// null.
				Uri uri = data.getData();
				if (uri != null) {
					localpath = getRealPathFromURI(uri);
				}
				photoView.setImageLocal(localpath);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 获取文件路径
	 * @param contentUri  URI得到文件路径
	 * @return  文件路径
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String path = null;
		if(contentUri.toString().startsWith("content://media")){
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			path = cursor.getString(column_index);
			cursor.close();
		}else if(contentUri.toString().startsWith("file:///")){
			System.out.println(contentUri);
			path = contentUri.getPath();
		}
		return path;
	}

	// 应用程序正在运行时，屏幕翻转
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// A configuration change closes the screen instead of recreating it.
		this.finish();
	}
}
