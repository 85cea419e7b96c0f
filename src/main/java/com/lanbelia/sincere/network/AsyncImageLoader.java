/*
 * Loads remote images as Bitmaps without blocking the caller: each load method first checks a
 * local store and returns what it finds, or else queues a download on a three-thread pool and
 * returns null. The caller picks where a download is saved: an in-memory map, a database record,
 * or a JPEG path under external storage that is recorded through DBUtil. Only loadBitmapForView
 * reports when a download finishes, by posting its callback to the Handler created with this
 * loader.
 */
package com.lanbelia.sincere.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;

import com.lanbelia.sincere.storage.DBUtil;

import java.io.File;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncImageLoader {
	/**
	 * At most three downloads run at once; any further submissions wait in the pool's queue.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(3);
	/**
	 * The no-argument constructor binds to the Looper of the constructing thread, so that thread
	 * needs a Looper and callbacks run on it.
	 */
	private final Handler handler = new Handler();
	/**
	 * Synchronized so pool threads and the caller can share it; weak keys let an entry go once no
	 * other strong reference to its URL string remains.
	 */
	public Map<String, Bitmap> imageCache = Collections.synchronizedMap(new WeakHashMap<String, Bitmap>());
	/**
	 * These select where loadBitmapForView stores a new download; NO_CACHE and any value outside 1
	 * to 3 store nothing and only fire the callback.
	 */
	public static final int CACHE_TYPE_DB=1;
	public static final int CACHE_TYPE_SD=2;
	public static final int CACHE_TYPE_RUNTIME=3;
	public static final int NO_CACHE=4;
	public  interface ImageCallback {
		void imageLoaded(Bitmap bitmap, String imageUrl);
	}

	public AsyncImageLoader() {
	}
	/**
	 * 先从内存缓存和SD卡记录中取图片，取不到则在后台下载，
	 * 按cache_type保存后通过callback通知。
	 * @param context
	 * @param imageUrl
	 * @param callback
	 * @return
	 */
	public  Bitmap loadBitmapForView(final Context context,final String imageUrl, final ImageCallback callback,final int cache_type) {
		// Drops an entry whose bitmap is null, so the next check falls through to the SD lookup
		// and a fresh download.
		if(imageCache.containsKey(imageUrl)){
			if(imageCache.get(imageUrl)==null){
				imageCache.remove(imageUrl);
			}
		}
		
		if (imageCache.containsKey(imageUrl))
		if(imageCache.get(imageUrl)!=null){
			
			return imageCache.get(imageUrl);
		}
		// Reached only on a memory miss; a non-null result is returned at once and no download is
		// queued.
		Bitmap pic = DBUtil.getSDPicture(context, imageUrl);
		if (pic == null) {
			executorService.submit(new Runnable() {
		
				@Override
				public void run() {
					try {
						//从网络抓新图片
						final Bitmap bitmap = loadImageFromUrl(imageUrl);		
						//按缓存类型保存
						switch(cache_type){
						case CACHE_TYPE_DB:
							DBUtil.addDBPicture(context, imageUrl, bitmap);
							break;
						case CACHE_TYPE_RUNTIME:
							imageCache.put(imageUrl, bitmap);
							break;
						case CACHE_TYPE_SD:
							// If storage is not mounted, the bitmap goes into the memory map
							// instead.
							if(Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
								String picturePath=Environment.getExternalStorageDirectory().getPath();
								picturePath+="/notsincerenotfaze";
								File notFaze=new File(picturePath);
								if(!notFaze.exists()||!notFaze.isDirectory()){
									notFaze.mkdir();
								}
								picturePath+="/image_cache";
								File cache=new File(picturePath);
								if(!cache.exists()||!cache.isDirectory()){
									cache.mkdir();
								}
								long currentTime=System.currentTimeMillis();
								File pictureFile=File.createTempFile(String.valueOf(currentTime), ".jpg", cache);
								picturePath=pictureFile.getPath();
								DBUtil.addSDPicture(context, bitmap, imageUrl, picturePath);
							}else{
								imageCache.put(imageUrl, bitmap);
							}
							break;
						}
						//callback为空的话 只是缓存
						if (callback != null) {
							// Posting moves imageLoaded onto the Handler's thread; bitmap can be
							// null if the data could not be decoded.
							handler.post(new Runnable() {
								public void run() {
									callback.imageLoaded(bitmap, imageUrl);
								}
							});	
						}				
					} catch (Exception e) {
						// Because the task went through submit, this exception is held in the
						// returned Future, which is not kept, so it reaches neither the caller nor
						// the callback.
						throw new RuntimeException(e);
					}
				}
			});
		}
		// Null means a download was queued; a bitmap arrives later only through the callback, if
		// one was given.
		return pic;
	}
	
	/**
	 * 保存图片到数据库
	 * @param context
	 * @param imageUrl
	 * @return
	 */
	public Bitmap loadBitmapToDB(final Context context,final String imageUrl) {
		// Looks only at the database record, not at the memory map.
		Bitmap pic = DBUtil.getDBPicture(context, imageUrl);
		if (pic == null) {
			try {
				// Runs on the calling thread and blocks until the fetch ends; its bitmap is not
				// kept, and errors are only printed.
				loadImageFromUrl(imageUrl);
			} catch (Exception e) {

				e.printStackTrace();
			}
			executorService.submit(new Runnable() {

				public void run() {
					try {
						final Bitmap bitmap = loadImageFromUrl(imageUrl);

						DBUtil.addDBPicture(context, imageUrl, bitmap);

					} catch (Exception e) {

						e.printStackTrace();
					}
				}
			});
		}
		return pic;
	}
	/**
	 * 把图片保存到sd卡的指定路径下，并保存记录。
	 * @param context
	 * @param imageUrl
	 * @return
	 */
	public Bitmap loadBitmapToSD(final Context context, final String imageUrl) {

		Bitmap pic = DBUtil.getSDPicture(context, imageUrl);

		if (pic == null) {

			executorService.submit(new Runnable() {

				public void run() {
					try {
						final Bitmap bitmap = loadImageFromUrl(imageUrl);

						// When storage is not mounted, the downloaded bitmap is dropped and no
						// record is written.
						if(Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
							
							String picturePath=Environment.getExternalStorageDirectory().getPath();
							picturePath+="/notsincerenotfaze";
							File notFaze=new File(picturePath);
							if(!notFaze.exists()||!notFaze.isDirectory()){
								notFaze.mkdir();
							}
							picturePath+="/image_cache";
							File cache=new File(picturePath);
							if(!cache.exists()||!cache.isDirectory()){
								cache.mkdir();
							}
							long currentTime=System.currentTimeMillis();
							File pictureFile=File.createTempFile(String.valueOf(currentTime), ".jpg", cache);
							picturePath=pictureFile.getPath();
							DBUtil.addSDPicture(context, bitmap, imageUrl, picturePath);
						}

					} catch (Exception e) {

						e.printStackTrace();
					}
				}
			});
		}
		return pic;
	}
	

	protected Bitmap loadImageFromUrl(String imageUrl) {
		try {
			InputStream in = new java.net.URL(imageUrl).openStream();
			try {
				// decodeStream returns null for data it cannot decode, so a caller can get a null
				// bitmap with no exception.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// Any URL, connection or read failure leaves as an unchecked RuntimeException that
			// wraps the cause.
			throw new RuntimeException(e);
		}
	}
	/**
	 * 清空内存缓存
	 */
	public void recycleBitmaps(){
		// Only the memory map is cleared; database and SD records stay.
		imageCache.clear();
		System.gc();
		
	}
}
