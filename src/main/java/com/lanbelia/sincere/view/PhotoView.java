/*
 * A LinearLayout that shows the user's photo strip and lets them add a photo by camera or gallery,
 * preview it, upload it, delete a listed photo or set one as the main (形象) photo. The Activity
 * constructor inflates the layout and wires every listener, and the field path links the steps.
 * The camera branch sets path, or setImageLocal does, and then setImage, setImageLocal and
 * AddPhotoTask read it. Server calls run in MyAsyncTask subclasses through GameLib. After a
 * successful change each task fetches all photos again, passes the list to photoAdapter.addAllItem
 * and updates the count text against a limit of 10.
 */
package com.lanbelia.sincere.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbelia.sincere.R;
import com.lanbelia.sincere.activity.FriendInfoActivity2;
import com.lanbelia.sincere.adapter.PhotoAdapter;
import com.lanbelia.sincere.entity.PhotoInfo;
import com.lanbelia.sincere.entity.UserInfoFull;
import com.lanbelia.sincere.network.GameLib;
import com.lanbelia.sincere.utils.AnimUtils;
import com.lanbelia.sincere.utils.BitmapUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.http.HttpException;
import org.json.JSONException;

/**
 * 照片
 */
public class PhotoView extends LinearLayout {
	/**
	 * Hosting activity. It inflates the layout, starts picker activities for a result and serves
	 * as the context for dialogs and tasks. Only the Activity constructor sets it.
	 */
	private Activity mContext;
	private Button uploadPhotoButton;

	/**
	 * Overlay with the capture, select and cancel buttons. Tapping the empty frame image opens it.
	 */
	private LinearLayout framefulllayout;
	private LinearLayout framebuttonlayout;
	private Button photocapturebutton;
	private Button photoselectbutton;
	private Button photocancelbutton;
	private Button uploadButton;
	private Button cancelUploadButton;
	private Button deleteuploadbutton;
	/**
	 * Overlay with the upload, cancel-upload and delete buttons. Tapping the local preview
	 * photoImage opens it.
	 */
	private LinearLayout imagefulllayout;
	private LinearLayout imagebuttonlayout;
	private Button cancelbutton;
	private Button figurebutton;
	private Button deletephotobutton;
	private ImageView frameImage;
	private ImageView frame_frame;
	private ImageView photoImage;
	private ImageView unUpload;
	private RelativeLayout layout_frame;
	private TextView photonum;

	/**
	 * Gallery item from the latest tap. The delete and main-photo handlers read it when clicked,
	 * so they act on the most recently tapped photo.
	 */
	private PhotoInfo tempPhoto;
	/**
	 * Overlay with the delete, set-main and cancel buttons. Tapping a gallery item opens it.
	 */
	private LinearLayout photofulllayout;
	private LinearLayout photobuttonlayout;

	private PhotoAdapter photoAdapter;

	// 照片相关
	private Gallery gallery;

	/**
	 * File path of the photo to preview and upload. It stays null until the camera branch or
	 * setImageLocal sets it, and a later pick overwrites it.
	 */
	private String path = null;

	/**
	 * This constructor inflates nothing and leaves mContext and every view field null. The other
	 * methods touch those fields, so they must not be called on an instance built this way.
	 */
	public PhotoView(Context context) {
		super(context);
	}

	public PhotoView(Activity context) {
		super(context);
		mContext = context;
		// initView must run before setListener because the listeners attach to the views initView
		// finds.
		initView();
		setListener();
	}

	private void initView() {
		// Inflated with a null parent. The view only appears once addView at the end attaches it
		// to this layout.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.friendinfo_photo_view, null);
		gallery = (Gallery) view.findViewById(R.id.friendinfophoto_photolist);
		photoAdapter = new PhotoAdapter(mContext);
		photonum = (TextView) view.findViewById(R.id.friendinfo_photonum);
		gallery.setAdapter(photoAdapter);
		layout_frame = (RelativeLayout) view
				.findViewById(R.id.friendinfophoto_framelayout);

		// 照片
		uploadPhotoButton = (Button) view.findViewById(R.id.friendinfo_photo_skip);
		framefulllayout = (LinearLayout) view
				.findViewById(R.id.friendinfo_frame_fulllayout);
		framebuttonlayout = (LinearLayout) view
				.findViewById(R.id.friendinfo_frame_buttonlayout);
		photocapturebutton = (Button) view
				.findViewById(R.id.friendinfo_frame_photobutton);
		photoselectbutton = (Button) view
				.findViewById(R.id.friendinfo_frame_selectphotobutton);
		photocancelbutton = (Button) view
				.findViewById(R.id.friendinfo_frame_cancelbutton);
		uploadButton = (Button) view
				.findViewById(R.id.friendinfo_image_uploadbutton);
		cancelUploadButton = (Button) view
				.findViewById(R.id.friendinfo_image_canceluploadbutton);
		deleteuploadbutton = (Button) view
				.findViewById(R.id.friendinfo_image_deleteuploadbutton);
		imagefulllayout = (LinearLayout) view
				.findViewById(R.id.friendinfo_image_fulllayout);
		imagebuttonlayout = (LinearLayout) view
				.findViewById(R.id.friendinfo_image_buttonlayout);
		unUpload = (ImageView) view.findViewById(R.id.friendinfophoto_unupload);
		photoImage = (ImageView) view.findViewById(R.id.friendinfophoto_image);
		frameImage = (ImageView) view.findViewById(R.id.friendinfophoto_frame);
		frame_frame = (ImageView) view
				.findViewById(R.id.friendinfophoto_frame1);

		photofulllayout = (LinearLayout) view
				.findViewById(R.id.friendinfo_photo_fulllayout);
		photobuttonlayout = (LinearLayout) view
				.findViewById(R.id.friendinfo_photo_buttonlayout);
		deletephotobutton = (Button) view
				.findViewById(R.id.friendinfo_photo_deletephotobutton);
		figurebutton = (Button) view
				.findViewById(R.id.friendinfo_photo_figurebutton);
		cancelbutton = (Button) view
				.findViewById(R.id.friendinfo_photo_cancelbutton);

		this.addView(view);
	}

	private void setListener() {
		// The three photo-menu buttons are not registered here. setOnItemClick gives them fresh
		// listeners on each gallery tap.
		setOnItemClick();
		photoImage.setOnClickListener(clickListener);
		uploadButton.setOnClickListener(clickListener);
		cancelUploadButton.setOnClickListener(clickListener);
		deleteuploadbutton.setOnClickListener(clickListener);
		frameImage.setOnClickListener(clickListener);
		photocapturebutton.setOnClickListener(clickListener);
		photoselectbutton.setOnClickListener(clickListener);
		photocancelbutton.setOnClickListener(clickListener);
		uploadPhotoButton.setOnClickListener(clickListener);
	}

	/**
	 * Rule kept by every case: opening an overlay (image or frame menu) makes uploadPhotoButton
	 * unclickable, and every path that closes it makes it clickable again.
	 */
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Dispatches on the clicked view's id. Ids not listed fall through to default and do
			// nothing.
			switch (v.getId()) {
			case R.id.friendinfo_photo_skip:
				// uploadPhotoButton uploads only when a local preview is showing; otherwise it asks
				// the user to choose a photo first.
				if (photoImage.getVisibility() == View.VISIBLE) {
					// The image menu is closed before the upload starts.
					AnimUtils.setlayoutGoneAnim(imagebuttonlayout, mContext,
							imagefulllayout);
					uploadPhotoButton.setClickable(true);
					// AddPhotoTask uploads whatever file path currently names.
					AddPhotoTask task = new AddPhotoTask(mContext);
					task.execute(path);
				} else {
					MessageDialog dialog = new MessageDialog(mContext, "请选择要上传的照片");
					dialog.show();
				}
				break;
			// Tapping the preview opens the image menu over it.
			case R.id.friendinfophoto_image:
				AnimUtils.setlayoutVisibleAnim(imagebuttonlayout, mContext);
				imagefulllayout.setVisibility(View.VISIBLE);
				uploadPhotoButton.setClickable(false);
				break;

			// Tapping the empty frame opens the frame menu, which offers camera or gallery.
			case R.id.friendinfophoto_frame:

				AnimUtils.setlayoutVisibleAnim(framebuttonlayout, mContext);
				framefulllayout.setVisibility(View.VISIBLE);
				uploadPhotoButton.setClickable(false);
				break;

			// Closes the menu, then launches the camera if external storage is mounted. The
			// capture goes to a folder on external storage, in a file named after the current
			// millisecond count plus ".jpg".
			case R.id.friendinfo_frame_photobutton:
				AnimUtils.setlayoutGoneAnim(framebuttonlayout, mContext,
						framefulllayout);
				uploadPhotoButton.setClickable(true);
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					String picturePath = Environment
							.getExternalStorageDirectory().getPath();
					picturePath += "/notsincerenotfaze";
					File dirFile = new File(picturePath);
					// mkdir creates only the last directory level. If it fails, the isDirectory
					// check below is false and no camera is launched.
					if (!dirFile.exists()) {
						dirFile.mkdir();
					}
					if (dirFile.isDirectory()) {
						File pictureFile = new File(dirFile,
								String.valueOf(System.currentTimeMillis())
										+ ".jpg");
						// path is set before the launch so the host can preview the same file when
						// the capture returns.
						path = pictureFile.getPath();
						Intent intent_photo = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// With EXTRA_OUTPUT set, the camera app writes the full image to this file
						// instead of returning only a small bitmap.
						intent_photo.putExtra(
								MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(pictureFile));
						// REQUEST_CODE_PHOTO marks a camera capture when the result returns to
						// FriendInfoActivity2; the gallery picker below uses REQUEST_CODE_LOCAL.
						intent_photo.putExtra("android.intent.extra.videoQuality", 0);
						mContext.startActivityForResult(intent_photo,
								FriendInfoActivity2.REQUEST_CODE_PHOTO);
					}
				} else {
					// If storage is not mounted, only a toast is shown and path keeps its old
					// value.
					Toast.makeText(mContext, "sd卡不可用", Toast.LENGTH_LONG).show();
				}

				break;

			// Opens a chooser for any image type. The pick returns to the host activity, and path
			// is not changed here.
			case R.id.friendinfo_frame_selectphotobutton:
				AnimUtils.setlayoutGoneAnim(framebuttonlayout, mContext,
						framefulllayout);
				uploadPhotoButton.setClickable(true);
				Intent intent = new Intent();
				/* 开启Pictures画面Type设定为image */
				intent.setType("image/*");
				/* 使用Intent.ACTION_GET_CONTENT这个Action */
				intent.setAction(Intent.ACTION_GET_CONTENT);
				/* 取得相片后返回本画面 */
				mContext.startActivityForResult(Intent.createChooser(intent, "选择图片"),
						FriendInfoActivity2.REQUEST_CODE_LOCAL);

				break;

			case R.id.friendinfo_frame_cancelbutton:
				AnimUtils.setlayoutGoneAnim(framebuttonlayout, mContext,
						framefulllayout);
				uploadPhotoButton.setClickable(true);
				break;

			// Unlike the skip button, this branch uploads without checking whether the preview is
			// visible.
			case R.id.friendinfo_image_uploadbutton:
				AnimUtils.setlayoutGoneAnim(imagebuttonlayout, mContext,
						imagefulllayout);
				uploadPhotoButton.setClickable(true);
				AddPhotoTask task = new AddPhotoTask(mContext);
				task.execute(path);
				Log.i("pathooo", path);
				break;

			// Discards the preview and shows the empty frame again. path keeps its value and the
			// file is not deleted, but the skip button will now ask for a photo because photoImage
			// is gone.
			case R.id.friendinfo_image_deleteuploadbutton:
				AnimUtils.setlayoutGoneAnim(imagebuttonlayout, mContext,
						imagefulllayout);
				uploadPhotoButton.setClickable(true);
				photoImage.setVisibility(View.GONE);
				unUpload.setVisibility(View.GONE);
				frameImage.setVisibility(View.VISIBLE);
				break;

			// Only closes the menu, so the preview stays and can be uploaded later.
			case R.id.friendinfo_image_canceluploadbutton:
				AnimUtils.setlayoutGoneAnim(imagebuttonlayout, mContext,
						imagefulllayout);
				uploadPhotoButton.setClickable(true);
				break;

			default:
				break;

			}

		}
	};

	/**
	 * 刷新信息数据
	 * */
	public void refData() {
		// GetAllPhotoTask fills the adapter and updates the remaining-count text and the upload
		// controls.
		GetAllPhotoTask task = new GetAllPhotoTask(mContext);
		task.execute();
	}

	/** 设置监听 */
	private void setOnItemClick() {

		// Each tap opens the photo menu and replaces the listeners of its three buttons, so they
		// always act on the photo tapped last.
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AnimUtils.setlayoutVisibleAnim(photobuttonlayout, mContext);
				photofulllayout.setVisibility(View.VISIBLE);
				// The adapter item at the tapped position is cast to PhotoInfo.
				tempPhoto = (PhotoInfo) photoAdapter.getItem(position);
				// Shows the set-main button only when checked equals "1". checked must be non-null
				// for this comparison.
				if (!tempPhoto.checked.equals("1")) {
					figurebutton.setVisibility(View.GONE);
				}else{
					figurebutton.setVisibility(View.VISIBLE);
				}
				uploadPhotoButton.setClickable(false);
				deletephotobutton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The task runs asynchronously, so the menu closes at once and the result
						// arrives later as a dialog.
						DelMainPhotoTask task = new DelMainPhotoTask(mContext);
						task.execute(tempPhoto);
						AnimUtils.setlayoutGoneAnim(photobuttonlayout,
								mContext, photofulllayout);
						uploadPhotoButton.setClickable(true);
					}
				});

				figurebutton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						MainPhotoTask task = new MainPhotoTask(mContext);
						task.execute(tempPhoto);
						AnimUtils.setlayoutGoneAnim(photobuttonlayout,
								mContext, photofulllayout);
						uploadPhotoButton.setClickable(true);
					}
				});
				cancelbutton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						AnimUtils.setlayoutGoneAnim(photobuttonlayout,
								mContext, photofulllayout);
						uploadPhotoButton.setClickable(true);
					}
				});
			}

		});
	}

	public void setImage() {
		// Decodes the file at path to fit a 248 by 310 target through BitmapUtil. Any exception
		// hides the preview and shows the empty frame instead. path must already be set by the
		// camera branch.
		BitmapFactory.Options tempOptions = BitmapUtil.getOptions(path);
		try {
			Bitmap tempBitmap = BitmapUtil.getBitmapByPath(path,
					tempOptions, 248, 310);
			photoImage.setVisibility(View.VISIBLE);
			photoImage.setImageBitmap(tempBitmap);
			unUpload.setVisibility(View.VISIBLE);
			frameImage.setVisibility(View.GONE);
		} catch (Exception e) {
			photoImage.setVisibility(View.GONE);
			frameImage.setVisibility(View.VISIBLE);
			e.printStackTrace();
		}
	}

	public void setImageLocal(String localPath) {
		// path is stored before decoding, so a later upload sends this file even when the preview
		// fails.
		this.path = localPath;
		BitmapFactory.Options tempOptions = BitmapUtil.getOptions(path);
		try {
			Bitmap tempBitmap = BitmapUtil.getBitmapByPath(localPath,
					tempOptions, 248, 310);
			photoImage.setImageBitmap(tempBitmap);
			photoImage.setVisibility(View.VISIBLE);
			unUpload.setVisibility(View.VISIBLE);
			frameImage.setVisibility(View.GONE);
		} catch (Exception e) {
			photoImage.setVisibility(View.GONE);
			frameImage.setVisibility(View.VISIBLE);
			e.printStackTrace();
		}
	}

	// 设置形象照片
	private class MainPhotoTask extends MyAsyncTask<PhotoInfo, String, UserInfoFull> {

		/**
		 * exception holds a setMainPhoto failure, which is shown from doInBackground through
		 * publishProgress. exception1 holds a failure of the refetch that follows, which
		 * onPostExecute shows.
		 */
		String exception = null;
		String exception1 = null;

		public MainPhotoTask(Activity context) {
			super(context, null, true, true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected UserInfoFull doInBackground(PhotoInfo... params) {
			UserInfoFull tempUser = null;
			UserInfoFull returnUser = null;
			try {
				// Sends only the id of the photo tapped last.
				tempUser = GameLib.getInstance(mContext).setMainPhoto(
						params[0].id);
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
			// Dialogs are shown on the UI thread, through onProgressUpdate.
			if (exception != null) {
				publishProgress(exception);
			} else if (tempUser != null && tempUser.result != null) {
				if (tempUser.result.equals("suc")) {
					publishProgress("形象照片已经设置成功！");
					try {
						returnUser = GameLib.getInstance(mContext)
								.getAllPhoto();
					} catch (HttpException e) {
						exception1 = getResources().getString(R.string.netexception_text);
						e.printStackTrace();
					} catch (IOException e) {
						exception1 = getResources().getString(R.string.netexception_text);
						e.printStackTrace();
					} catch (JSONException e) {
						exception1 = getResources().getString(R.string.jsonexception_text);
						e.printStackTrace();
					}
				} else if (tempUser.result.equals("error")) {
					publishProgress(tempUser.msg);
				}
			}
			// This is non-null only when the refetch after a "suc" reply worked.
			return returnUser;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			// Runs on the UI thread. values[0] is the text to show in the dialog.
			new MessageDialog(mContext, values[0]).show();
		}

		@Override
		protected void onPostExecute(UserInfoFull result) {
			super.onPostExecute(result);
			// Errors from the first call were already shown during doInBackground, so only refetch
			// errors are handled here.
			if (exception1 != null) {
				MessageDialog dialog = new MessageDialog(mContext, exception1);
				dialog.show();
			} else if (result != null && result.result != null) {
				if (result.result.equals("suc")) {
					photoAdapter.addAllItem(result.photoInfo);
				} else if (result.result.equals("error")) {
					MessageDialog dialog = new MessageDialog(mContext,
							result.msg);
					dialog.show();
				}
			}

		}
	}

	// 删除主要照片
	private class DelMainPhotoTask extends MyAsyncTask<PhotoInfo, String, UserInfoFull> {

		/**
		 * Holds a failure from either the delete or the refetch. The first one stops the rest of
		 * the try block.
		 */
		String exception;
		public DelMainPhotoTask(Activity context) {
			super(context, null, true, true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected UserInfoFull doInBackground(PhotoInfo... params) {
			UserInfoFull tempUser = null;
			try {
				// After a "suc" delete, tempUser is replaced by the full-list reply, so
				// onPostExecute sees the refreshed photoInfo. An "error" reply is returned as it
				// is, and its msg is shown.
				tempUser = GameLib.getInstance(mContext).deleteMainPhoto(
						params[0]);
				if (tempUser != null && tempUser.result.equals("suc")) {
					tempUser = GameLib.getInstance(mContext).getAllPhoto();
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
			return tempUser;
		}

		@Override
		protected void onPostExecute(UserInfoFull result) {
			super.onPostExecute(result);
			// A network or parse failure takes priority over any result.
			if (exception != null) {
				MessageDialog dialog = new MessageDialog(mContext, exception);
				dialog.show();
			} else if (result != null && result.result != null) {
				if (result.result.equals("suc")) {
					MessageDialog dialog = new MessageDialog(mContext,
							"照片删除成功！");
					dialog.show();
					// Remaining slots out of 10, e.g. 4 photos left gives "6". After a delete, the
					// add frame and upload button are shown without checking the limit.
					int num = 10 - result.photoInfo.size();
					photonum.setText("您还可以上传" + num + "张照片");
					layout_frame.setVisibility(View.VISIBLE);
					uploadPhotoButton.setVisibility(View.VISIBLE);
					frameImage.setVisibility(View.VISIBLE);
					frame_frame.setVisibility(View.VISIBLE);
					photoImage.setVisibility(View.GONE);
					photoAdapter.addAllItem(result.photoInfo);
				} else if (result.result.equals("error")) {
					MessageDialog dialog = new MessageDialog(mContext,
							result.msg);
					dialog.show();
				}
			}

		}
	}

	// 上传照片
	private class AddPhotoTask extends MyAsyncTask<String, String, UserInfoFull> {

		/**
		 * Set by any caught failure in doInBackground. It takes priority over the result in
		 * onPostExecute.
		 */
		String exception = null;

		public AddPhotoTask(Activity context) {
			super(context, null, true, true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected UserInfoFull doInBackground(String... params) {
			UserInfoFull tempUser = null;
			UserInfoFull allPhotos = null;
			// Uploads a downscaled copy rather than the original. The bitmap is re-saved as a
			// timestamped PNG next to the source file, sent, then deleted even when the upload fails.
			BitmapFactory.Options tempOptions = BitmapUtil.getOptions(params[0]);
			String tempPath = null;
			try {
				Bitmap tempBitmap;
				tempBitmap = BitmapUtil.getBitmapByPath(path,
						tempOptions, 248, 310);
				File file = new File(path);
				// The temp file sits in the source's directory, named temp followed by the current
				// millisecond count and ".png".
				tempPath = file.getParentFile().getPath() + "/temp"
						+ System.currentTimeMillis() + ".png";

				BitmapUtil.saveBitmap(tempBitmap, tempPath);
				// Uploads the temp copy rather than the source file.
				tempUser = GameLib.getInstance(mContext).addPictureParse(
						tempPath);
				// The list is refetched only after a "suc" reply. Any other reply leaves allPhotos
				// null.
				if (tempUser != null) {
					if (tempUser.result.equals("suc")) {
						allPhotos = GameLib.getInstance(mContext)
								.getAllPhoto();

					}
				}
			} catch (FileNotFoundException e) {
				// A missing file gets this fixed text instead of a resource string.
				exception = "FileNotFoundException";
				e.printStackTrace();
			} catch (IOException e) {
				exception = getResources().getString(R.string.netexception_text);
				e.printStackTrace();
			} catch (JSONException e) {
				exception = getResources().getString(R.string.jsonexception_text);
				e.printStackTrace();
			} catch (HttpException e) {
				exception = getResources().getString(R.string.netexception_text);
				e.printStackTrace();
			} finally {
				// tempPath stays null if decoding fails before it is built, so there is nothing to
				// delete then.
				if (tempPath != null) {
					new File(tempPath).delete();
				}
			}
			return allPhotos;
		}

		@Override
		protected void onPostExecute(UserInfoFull result) {
			super.onPostExecute(result);
			if (exception != null) {
				MessageDialog dialog = new MessageDialog(mContext, exception);
				dialog.show();
			} else if (result != null && result.result != null) {
				if (result.result.equals("suc")) {
					photoAdapter.addAllItem(result.photoInfo);// 将照片添加
					MessageDialog dialog = new MessageDialog(mContext, "照片上传成功！");
					dialog.show();
					// After an upload the preview is cleared, so the frame can take the next
					// photo.
					photoImage.setVisibility(View.GONE);
					frameImage.setVisibility(View.VISIBLE);
					// For example, 7 photos leaves 3 slots. At 0 or fewer, the add frame and upload
					// button are hidden and the count text says the limit of 10 is reached.
					int num = 10 - result.photoInfo.size();
					if (num > 0) {
						photonum.setText("您还可以上传" + num + "张照片");
						layout_frame.setVisibility(View.VISIBLE);
						uploadPhotoButton.setVisibility(View.VISIBLE);
					} else {
						layout_frame.setVisibility(View.GONE);
						uploadPhotoButton.setVisibility(View.GONE);
						photonum.setText("您的照片已经上传10张");
					}
				} else if (result.result.equals("error")) {
					MessageDialog dialog = new MessageDialog(mContext,
							result.msg);
					dialog.show();
				}
			}
		}
	}

	// 获取全部照片
	private class GetAllPhotoTask extends MyAsyncTask<String, String, UserInfoFull> {
		/**
		 * Set by any caught failure in getAllPhoto. It is shown instead of the result.
		 */
		String exception = null;

		public GetAllPhotoTask(Activity context) {
			super(context, null, true, true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected UserInfoFull doInBackground(String... params) {
			UserInfoFull userInfo = null;
			try {
				// The list reply carries result, msg and photoInfo, and all three are used below.
				userInfo = GameLib.getInstance(mContext).getAllPhoto();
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

			return userInfo;
		}

		@Override
		protected void onPostExecute(UserInfoFull result) {
			super.onPostExecute(result);
			if (exception != null) {
				MessageDialog dialog = new MessageDialog(mContext, exception);
				dialog.show();
			} else if (result != null && result.result != null) {
				if (result.result.equals("suc")) {
					photoAdapter.addAllItem(result.photoInfo);
					// For example, 3 photos gives "7". At 10 or more, the text below replaces this
					// one and the add frame and upload button are hidden.
					int num = 10 - result.photoInfo.size();
					photonum.setText("您还可以上传" + num + "张照片");
					if (result.photoInfo.size() >= 10) {
						layout_frame.setVisibility(View.GONE);
						uploadPhotoButton.setVisibility(View.GONE);
						photonum.setText("您的照片已经上传10张");
					} else {
						// Below the limit, the frame and upload button are shown again, which
						// undoes an earlier hide.
						layout_frame.setVisibility(View.VISIBLE);
						uploadPhotoButton.setVisibility(View.VISIBLE);
					}
				} else if (result.result.equals("error")) {
					MessageDialog dialog = new MessageDialog(mContext,
							result.msg);
					dialog.show();
				}
			}
		}
	}

}
