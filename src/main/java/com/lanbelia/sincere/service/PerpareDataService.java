package com.lanbelia.sincere.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.lanbelia.sincere.R;
import com.lanbelia.sincere.entity.PersonInfo;
import com.lanbelia.sincere.network.AsyncImageLoader;

import java.util.ArrayList;

/**
 * 游戏中的服务: 预先缓存 24 位嘉宾的照片, 播放游戏音效
 */
public class PerpareDataService extends Service {

	private final IBinder binder = new LocalBinder();
	private MediaPlayer player;

	public class LocalBinder extends Binder {
		public PerpareDataService getService() {
			return PerpareDataService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * 在后台线程把照片读入图片缓存, 不传回调只缓存
	 */
	public void perpare(final ArrayList<PersonInfo> person24, final AsyncImageLoader loader) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (PersonInfo person : person24) {
					if (person.picUrlMM != null) {
						loader.loadBitmapForView(PerpareDataService.this, person.picUrlMM, null,
								AsyncImageLoader.CACHE_TYPE_SD);
					}
				}
			}
		}).start();
	}

	public void soundOn() {
		play(R.raw.sound_on);
	}

	public void soundLight() {
		play(R.raw.sound_light);
	}

	public void soundSuccess() {
		play(R.raw.sound_success);
	}

	public void stopMusic() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}

	// 声音设置 "sound" 为 1 时才播放
	private void play(int resId) {
		if (getSharedPreferences("sound", MODE_PRIVATE).getInt("sound", 1) != 1) {
			return;
		}
		stopMusic();
		// create 失败时返回 null
		player = MediaPlayer.create(this, resId);
		if (player != null) {
			player.start();
		}
	}

	@Override
	public void onDestroy() {
		stopMusic();
		super.onDestroy();
	}
}
