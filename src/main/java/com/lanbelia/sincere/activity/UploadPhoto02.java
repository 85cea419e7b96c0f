/*
 * Lets the user pick a portrait picture from the gallery or take one with the camera, previews it
 * in the image view for their sex, and then either uploads a scaled copy or tells the server the
 * step was skipped. A tap on the portrait slides in a button panel. The gallery and camera buttons
 * start other activities whose results come back through onActivityResult, which resolves a file
 * path and hands it to setPhoto. setPhoto scales and shows the picture and relabels the skip
 * button, and that label later decides whether the skip button runs PictureTask or SkipPhotoTask.
 * Both tasks route to the next screen on the server's view and step fields, reading the user's sex
 * and game state from the shared application object.
 */
package com.lanbelia.sincere.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanbelia.sincere.MyApplication;
import com.lanbelia.sincere.R;
import com.lanbelia.sincere.dialog.BackHomePageDialog;
import com.lanbelia.sincere.entity.GameInfo;
import com.lanbelia.sincere.network.GameLib;
import com.lanbelia.sincere.utils.AnimUtils;
import com.lanbelia.sincere.utils.BitmapUtil;
import com.lanbelia.sincere.view.MessageDialog;
import com.lanbelia.sincere.view.MyAsyncTask;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpException;
import org.json.JSONException;

public class UploadPhoto02 extends BaseGameActivity
{
	private RelativeLayout rootlayout;
	private ImageView image_man, image_woman;
	private LinearLayout fulllayout;
	private LinearLayout buttonlayout;
	private Button button_photo,button_local,button_cancel;
	private Button skipbutton;
	/**
	 * Path of the chosen image. The camera's file is kept in photoPath until the capture comes
	 * back, so the capture result is read from there rather than from the returned intent.
	 */
	private String path = null;
	private String photoPath = null;
	/**
	 * Request codes passed to startActivityForResult. onActivityResult tells the gallery result
	 * (1) from the camera result (2) by them; any other code, or a result that is not RESULT_OK,
	 * changes nothing here.
	 */
	private final int REQUEST_CODE_LOCAL = 1, REQUEST_CODE_PHOTO = 2;
	/**
	 * Application-wide state: user_sex chooses which portrait and which next screens are used, and
	 * getGameInfo holds the game data read in the game branch of both tasks.
	 */
	private MyApplication app;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_uploadphoto02);
		app=(MyApplication)getApplication();		
		initMenu();
		rootlayout = (RelativeLayout) findViewById(R.id.uploadphoto02_rootlayout);
		image_man = (ImageView) findViewById(R.id.upload02_photo);
		image_woman = (ImageView) findViewById(R.id.upload02_photowoman);
		// A user_sex of "0" shows the woman portrait and any other value the man portrait.
		// setPhoto later draws into whichever of the two is visible, so this choice must be made
		// before setPhoto runs.
		if(app.user_sex.equals("0")){
			image_woman.setVisibility(View.VISIBLE);
			image_man.setVisibility(View.GONE);
		}else{
			image_man.setVisibility(View.VISIBLE);
			image_woman.setVisibility(View.GONE);
		}
		Drawable drawable = getResources().getDrawable(R.drawable.background_infofill);
		rootlayout.setBackgroundDrawable(drawable);
		skipbutton = (Button) findViewById(R.id.uploadphoto02_skip);
		buttonlayout = (LinearLayout) findViewById(R.id.uploadphoto02_buttonlayout);
		fulllayout = (LinearLayout) findViewById(R.id.uploadphoto02_fulllayout);
		// 各个button
		button_photo = (Button) findViewById(R.id.uploadphoto02_photobutton);
		button_local = (Button) findViewById(R.id.uploadphoto02_selectphotobutton);
		button_cancel = (Button) findViewById(R.id.uploadphoto02_cancelbutton);
		// A path handed over by the starting screen is previewed at once, which also relabels the
		// skip button so that a press uploads it.
		path = getIntent().getStringExtra("path");
		if (path != null)
		{
			setPhoto(path);
		}
		// After a restart the saved fields replace the intent's value. This runs after the preview
		// above, so the picture shown still comes from the intent while path and photoPath hold
		// the restored values.
		if (savedInstanceState != null)
		{
			path = savedInstanceState.getString("path");
			photoPath = savedInstanceState.getString("photoPath");
		}
		setListener();
	}

	private void setListener()
	{
		image_man.setOnClickListener(clickListener);
		image_woman.setOnClickListener(clickListener);
		button_photo.setOnClickListener(clickListener);
		button_local.setOnClickListener(clickListener);
		button_cancel.setOnClickListener(clickListener);
		skipbutton.setOnClickListener(clickListener);
		// backBtn is inherited from BaseGameActivity and is not looked up in this class.
		backBtn.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			// Either portrait opens the choice panel. The skip button is unclickable while the
			// panel is up, and each of the three panel buttons makes it clickable again when it
			// hides the panel.
			case R.id.upload02_photo:
				AnimUtils.setlayoutVisibleAnim(buttonlayout, UploadPhoto02.this);
				fulllayout.setVisibility(View.VISIBLE);
				skipbutton.setClickable(false);
				break;
			case R.id.upload02_photowoman:

				AnimUtils.setlayoutVisibleAnim(buttonlayout, UploadPhoto02.this);
				fulllayout.setVisibility(View.VISIBLE);
				skipbutton.setClickable(false);
				break;
			case R.id.uploadphoto02_selectphotobutton:
				AnimUtils.setlayoutGoneAnim(buttonlayout, UploadPhoto02.this, fulllayout);
				skipbutton.setClickable(true);
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				// Any app that returns image content can answer. The result comes back under
				// REQUEST_CODE_LOCAL and is turned into a file path by getRealPathFromURI.
				startActivityForResult(Intent.createChooser(intent, "选择图片"), REQUEST_CODE_LOCAL);
				break;
			case R.id.uploadphoto02_photobutton:
				// 调用相机
				AnimUtils.setlayoutGoneAnim(buttonlayout, UploadPhoto02.this, fulllayout);
				skipbutton.setClickable(true);
				String folderPath = null;
				String state = Environment.getExternalStorageState();
				if (state.equals(Environment.MEDIA_MOUNTED))
				{
					folderPath = Environment.getExternalStorageDirectory().getPath();
					// Captures go to a fixed folder at the root of external storage, which is
					// created on first use. A failed mkdir shows the same toast as an unmounted
					// card.
					folderPath = folderPath + "/" + "notsincerenotfaze";
					File folder = new File(folderPath);
					if ((folder.exists() && folder.isDirectory()) || folder.mkdir())
					{
						// A millisecond time stamp names each capture, so repeated shots in the
						// same folder do not overwrite each other.
						File file = new File(folder, System.currentTimeMillis() + ".jpg");
						photoPath = file.getPath();// 获取路径
						Intent intent_photo = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera writes the full image to this file.
						intent_photo.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
						intent_photo.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
						startActivityForResult(intent_photo, REQUEST_CODE_PHOTO);
					}
					else
						Toast.makeText(UploadPhoto02.this, "sd卡不可用", Toast.LENGTH_LONG).show();

				}
				else
					Toast.makeText(UploadPhoto02.this, "sd卡不可用", Toast.LENGTH_LONG).show();
				break;
			case R.id.uploadphoto02_cancelbutton:
				AnimUtils.setlayoutGoneAnim(buttonlayout, UploadPhoto02.this, fulllayout);
				skipbutton.setClickable(true);
				break;
			case R.id.uploadphoto02_skip:
				// Only setPhoto sets this label, and only after a picture was decoded. So the
				// button uploads path when a picture is shown and otherwise reports the skip to
				// the server.
				if (skipbutton.getText().equals("完成"))
				{
					new PictureTask(UploadPhoto02.this).execute(path);
				}
				else
					new SkipPhotoTask(UploadPhoto02.this).execute();
				break;
			// The header back button asks for the same confirmation as the system back key;
			// confirming opens the home page.
			case R.id.game_menu_button_back:

				BackHomePageDialog dialog = new BackHomePageDialog(UploadPhoto02.this, getResources()
						.getString(R.string.backhome_text), new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						startActivity(new Intent(UploadPhoto02.this, HomePageActivity.class));
					}
				});
				dialog.show();
				break;
			}
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == Activity.RESULT_OK)
		{
			if (requestCode == REQUEST_CODE_LOCAL)
			{
				Uri uri = data.getData();
				// A URI that resolves to no file keeps the earlier choice.
				String picked = uri != null ? getRealPathFromURI(uri) : null;
				if (picked != null)
				{
					path = picked;
				}
				setPhoto(path);
			}
			if (requestCode == REQUEST_CODE_PHOTO)
			{
				// A cancelled capture is filtered out by the RESULT_OK check above, so path only
				// changes when the camera reports success.
				path = photoPath;
				setPhoto(path);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Android can destroy this activity while the camera app is in front. Without this,
		// photoPath would be null when the capture result arrives.
		outState.putString("path", path);
		outState.putString("photoPath", photoPath);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onBackPressed()
	{
		// Replaces the default back behaviour, so back does not finish this screen by itself; only
		// the dialog's confirm action leaves, by starting the home page.
		BackHomePageDialog dialog = new BackHomePageDialog(this, getResources().getString(R.string.backhome_text),
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						startActivity(new Intent(UploadPhoto02.this, HomePageActivity.class));
					}
				});
		dialog.show();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Only asks the runtime to collect garbage, such as preview bitmaps, once the activity is
		// gone; it frees nothing itself.
		System.gc();
	}

	public String getRealPathFromURI(Uri contentUri)
	{
		String path = null;
		if (contentUri.toString().startsWith("content://media"))
		{
			String[] proj =
			{ MediaStore.Images.Media.DATA };
			// Not a managed cursor, so closing it here leaves nothing for the activity to requery.
			Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			// A media-store item URI names a single row, so the first row holds the picture's
			// data.
			cursor.moveToFirst();
			path = cursor.getString(column_index);
			cursor.close();
		}
		else if (contentUri.toString().startsWith("file:///"))
		{
			System.out.println(contentUri);
			path = contentUri.getPath();
		}
		return path;
	}

	/*
	 * 当path有值尝试设置为图片
	 */
	public void setPhoto(String path)
	{
		// The decode is bounded by 248 by 310, the same size PictureTask passes before uploading,
		// so the preview matches what is sent.
		BitmapFactory.Options options = BitmapUtil.getOptions(path);
		try
		{
			Bitmap bitmap = BitmapUtil.getBitmapByPath(path, options, 248, 310);
			Log.d("bitmap", "bitmapbitmap000");
			if (image_woman.getVisibility() == View.VISIBLE)
			{
				image_woman.setImageBitmap(bitmap);
			}
			else
			{
				image_man.setImageBitmap(bitmap);
			}
			// Relabelling here is what switches the skip button to the upload task; a failed
			// decode leaves the old label.
			skipbutton.setText("完成");
		}
		catch (Exception e)
		{
			// The portrait stays, so another picture can be chosen.
			Toast.makeText(UploadPhoto02.this, "图片无法读取", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	private class SkipPhotoTask extends MyAsyncTask<String, String, GameInfo>
	{
		/**
		 * Holds a user-facing message when a request fails. doInBackground sets it, and
		 * onPostExecute checks it before looking at the result.
		 */
		String exception = null;

		public SkipPhotoTask(Activity context)
		{
			super(context, null, true, true);
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected GameInfo doInBackground(String... params)
		{
			GameInfo info = null;
			try
			{
				// Any of the three caught failures leaves info null and a message in exception.
				info = GameLib.getInstance(UploadPhoto02.this).skipPhotoInfo();
			}
			catch (HttpException e)
			{
				exception = getResources().getString(R.string.netexception_text);
				e.printStackTrace();
			}
			catch (IOException e)
			{
				exception = getResources().getString(R.string.netexception_text);
				e.printStackTrace();
			}
			catch (JSONException e)
			{
				exception = getResources().getString(R.string.jsonexception_text);
				e.printStackTrace();
			}
			return info;
		}

		@Override
		protected void onPostExecute(GameInfo result)
		{
			if (exception != null)
			{
				new MessageDialog(UploadPhoto02.this, exception).show();
			}
			else
			{
				// A null result, or a result value other than "suc" or "error", shows nothing and
				// keeps this screen open.
				if (result != null && result.result != null)
				{
					if (result.result.equals("suc"))
					{
						// guid sends the user back to a guide step. Each step but 4 starts its
						// screen without finishing here, but the finish() after this block closes
						// the screen for every "suc" result, whatever the view or step.
						if(result.view.equals("guid")){
							if(result.step.equals("4")){
								if(app.user_sex.equals("0")){
									startActivity(new Intent(UploadPhoto02.this,Answer1.class));
								}else{
									startActivity(new Intent(UploadPhoto02.this,Answer0.class));
								}
								finish();
							}else if(result.step.equals("1")){
								startActivity(new Intent(UploadPhoto02.this,FillinformationActivity.class));
							}else if(result.step.equals("2")){
								if(app.user_sex.equals("0")){
									startActivity(new Intent(UploadPhoto02.this,InfoMale.class));
								}else{
									startActivity(new Intent(UploadPhoto02.this,InfoFemale.class));
								}
							}else if(result.step.equals("3")){
								if(app.user_sex.equals("0")){
									startActivity(new Intent(UploadPhoto02.this,UploadPhoto01.class));
								}else{
									startActivity(new Intent(UploadPhoto02.this,UploadPhoto00.class));
								}
							}else if(result.step.equals("5")){
								// Unlike the other steps, step 5 tests for "1", so user_sex "1"
								// gets GameStartHint0 and any other value gets GameStartHint1.
								if(app.user_sex.equals("1")){
									startActivity(new Intent(UploadPhoto02.this,GameStartHint0.class));
								}else{
									startActivity(new Intent(UploadPhoto02.this,GameStartHint1.class));
								}
							}
						}else if(result.view.equals("game")){
							// Before a game screen is launched, the service is prepared with the
							// result's person24 data. Stored love and success ids are copied into
							// the heart and hand fields only when they are non-empty.
							appService.perpare(result.person24,app.getAsyncImageLoader());
							if (app.getGameInfo().loveId != null && !app.getGameInfo().loveId.equals(""))
							{
								app.getGameInfo().setHeartgirl(app.getGameInfo().loveId);
							}
							if (app.getGameInfo().successUser != null && !app.getGameInfo().successUser.equals(""))
							{
								app.getGameInfo().setHandgirl(app.getGameInfo().successUser);
							}

							if (result.step.equals("2"))
							{
								GameBeginSplash1.launch(UploadPhoto02.this,MyApplication.Mode.Normal);
							}
							else if (result.step.equals("3"))
							{
								GameGirlsLightSplash.launch(UploadPhoto02.this,MyApplication.Mode.Normal);
							}
							else if (result.step.equals("4"))
							{
								// Steps 4 and 6 share one activity and pass the step as an int
								// extra. A step not listed here starts nothing but still reaches
								// finish().
								Intent intent = new Intent(UploadPhoto02.this, GameGirlsLightActivity.class);
								intent.putExtra("step", 4);
								startActivity(intent);
							}
							else if (result.step.equals("5"))
							{
								GameFinalChooseSplash.launch(UploadPhoto02.this,MyApplication.Mode.Normal);
							}
							else if (result.step.equals("6"))
							{
								Intent intent = new Intent(UploadPhoto02.this, GameGirlsLightActivity.class);
								intent.putExtra("step", 6);
								startActivity(intent);
							}
							else if (result.step.equals("7"))
							{
								GameFailureSplash.launch(UploadPhoto02.this,MyApplication.Mode.Normal);
							}
							else if(result.step.equals("100")){
								GameSendMessageActivity.launch(UploadPhoto02.this,MyApplication.Mode.Normal);
							}
						}
						finish();
					}
					else if (result.result.equals("error"))
					{
						new MessageDialog(UploadPhoto02.this, result.msg).show();
					}
				}
			}
			super.onPostExecute(result);
		}
	}

	private class PictureTask extends MyAsyncTask<String, String, GameInfo>
	{
		/**
		 * Same role as in SkipPhotoTask: set in doInBackground on failure and checked first in
		 * onPostExecute.
		 */
		String exception = null;

		public PictureTask(Activity context)
		{
			super(context, null, true, true);
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected GameInfo doInBackground(String... params)
		{
			GameInfo info = null;
			try
			{
				BitmapFactory.Options options = BitmapUtil.getOptions(params[0]);
				// params[0] feeds only the options. The decode and the source file use the path
				// field, which is the same string passed to execute.
				Bitmap scaledBitmap = BitmapUtil.getBitmapByPath(path, options, 248, 310);
				File sourceFile = new File(path);
				// The copy is written beside the source file with a time-stamped name and deleted
				// once addGuidePhoto returns or throws.
				String tempPath = sourceFile.getParentFile().getPath() + "/" + "temp1" + System.currentTimeMillis()
						+ ".png";
				// The scaled bitmap is saved as PNG, so the upload sends the scaled picture rather
				// than the original file.
				BitmapUtil.saveBitmap(scaledBitmap, tempPath);
				// 上传图片
				try
				{
					info = GameLib.getInstance(UploadPhoto02.this).addGuidePhoto(tempPath);
				}
				finally
				{
					new File(tempPath).delete();
				}
			}
			catch (HttpException e)
			{
				e.printStackTrace();
				exception = getResources().getString(R.string.netexception_text);
			}
			catch (IOException e)
			{
				exception = getResources().getString(R.string.netexception_text);
				e.printStackTrace();
			}
			catch (JSONException e)
			{
				exception = getResources().getString(R.string.jsonexception_text);
				e.printStackTrace();
			}
			return info;

		}

		@Override
		protected void onPostExecute(GameInfo result)
		{
			// Unlike in SkipPhotoTask, the base class's onPostExecute runs here before the
			// routing.
			super.onPostExecute(result);
			if (exception != null)
			{
				new MessageDialog(UploadPhoto02.this, exception).show();
			}
			else
			{
				// A null result, unlike in SkipPhotoTask, shows a generic network error dialog
				// instead of nothing.
				if (result != null && result.result != null)
				{
					if (result.result.equals("suc"))
					{
						// Unlike SkipPhotoTask, this screen stays open after "suc" except for guid
						// step 4; guid step 5 picks the hint screen by sex, as SkipPhotoTask does.
						if(result.view.equals("guid")){
							if(result.step.equals("4")){
								if(app.user_sex.equals("0")){
									startActivity(new Intent(UploadPhoto02.this,Answer1.class));
								}else{
									startActivity(new Intent(UploadPhoto02.this,Answer0.class));
								}
								finish();
							}else if(result.step.equals("1")){
								startActivity(new Intent(UploadPhoto02.this,FillinformationActivity.class));
							}else if(result.step.equals("2")){
								if(app.user_sex.equals("0")){
									startActivity(new Intent(UploadPhoto02.this,InfoMale.class));
								}else{
									startActivity(new Intent(UploadPhoto02.this,InfoFemale.class));
								}
							}else if(result.step.equals("3")){
								if(app.user_sex.equals("0")){
									startActivity(new Intent(UploadPhoto02.this,UploadPhoto01.class));
								}else{
									startActivity(new Intent(UploadPhoto02.this,UploadPhoto00.class));
								}
							}else if(result.step.equals("5")){
								if(app.user_sex.equals("1")){
									startActivity(new Intent(UploadPhoto02.this,GameStartHint0.class));
								}else{
									startActivity(new Intent(UploadPhoto02.this,GameStartHint1.class));
								}
							}
						}else if(result.view.equals("game")){
							appService.perpare(result.person24,app.getAsyncImageLoader());
							if (app.getGameInfo().loveId != null && !app.getGameInfo().loveId.equals(""))
							{
								app.getGameInfo().setHeartgirl(app.getGameInfo().loveId);
							}
							if (app.getGameInfo().successUser != null && !app.getGameInfo().successUser.equals(""))
							{
								app.getGameInfo().setHandgirl(app.getGameInfo().successUser);
							}
							
							// The game steps map to the same screens as in SkipPhotoTask. Because
							// this task has no finish() after the branches, this screen stays
							// underneath the launched one.
							if (result.step.equals("2"))
							{
								GameBeginSplash1.launch(UploadPhoto02.this,MyApplication.Mode.Normal);
							}
							else if (result.step.equals("3"))
							{
								GameGirlsLightSplash.launch(UploadPhoto02.this,MyApplication.Mode.Normal);
							}
							else if (result.step.equals("4"))
							{
								Intent intent = new Intent(UploadPhoto02.this, GameGirlsLightActivity.class);
								intent.putExtra("step", 4);
								startActivity(intent);
							}
							else if (result.step.equals("5"))
							{
								GameFinalChooseSplash.launch(UploadPhoto02.this,MyApplication.Mode.Normal);
							}
							else if (result.step.equals("6"))
							{
								Intent intent = new Intent(UploadPhoto02.this, GameGirlsLightActivity.class);
								intent.putExtra("step", 6);
								startActivity(intent);
							}
							else if (result.step.equals("7"))
							{
								GameFailureSplash.launch(UploadPhoto02.this,MyApplication.Mode.Normal);
							}
							else if(result.step.equals("100")){
								GameSendMessageActivity.launch(UploadPhoto02.this,MyApplication.Mode.Normal);
							}
						}
					}
					else if (result.result.equals("error"))
					{
						new MessageDialog(UploadPhoto02.this, result.msg).show();
					}
				}
				else
					new MessageDialog(UploadPhoto02.this, "网络错误,请检查您的网络！").show();
			}
		}
	}
}
