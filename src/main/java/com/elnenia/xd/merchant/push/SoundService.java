/*
 * Plays a raw sound resource named by each push payload's "sound" field through one shared
 * MediaPlayer. A "neworder" payload records its order_sn and a play count in the
 * "RECORD_SOUND_FILE" preferences, and the sound then replays 5 s after each completion until the
 * count limit is reached or the record is cleared. Other sounds play once, and they clear the
 * record when they carry the recorded order_sn. The Handler holds the delayed replays, and
 * onDestroy drops them before releasing the player.
 */
package com.elnenia.xd.merchant.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.ixmenix.utils.Jackson;
import com.ixmenix.utils.LogUtils;

public class SoundService extends Service {

	public static final String EXTRA_SOUND_SERVICE_MSG = "extra_sound_serivce_msg";

	private MediaPlayer mMedia;
	private IBinder mBinder = new SoundBinder();
	
	private Handler handler;

	public class SoundBinder extends Binder {
		SoundService getService() {
			return SoundService.this;
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		mMedia = new MediaPlayer();
		// Created in onCreate on the main thread, so delayed replays also run there.
		handler = new Handler();
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		mMedia.release();
		super.onDestroy();
	}
	@Override
	public void onStart(Intent intent, int startId) {
		
		//设置声音
		AudioManager mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		// Before any sound plays, the music stream is set to index 100 with no flags whenever it
		// is below its maximum.
		int current=mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int maxSound=mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		if(current!=maxSound){
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 100,0);
		}
		
		if(intent!=null){
			String msg = intent.getStringExtra(EXTRA_SOUND_SERVICE_MSG);
			
			if (msg != null && msg.length() > 0) {
				// A payload that parses to null is dropped. A new order resets the record to its
				// order_sn with count 0, so a later order restarts the replay count.
				PushMsg pushMsg = Jackson.toObject(msg, PushMsg.class);
				if (pushMsg == null) return;
				if ("neworder".equals(pushMsg.sound)) {
					SharedPreferences pre = getSharedPreferences("RECORD_SOUND_FILE", MODE_PRIVATE);
					pre.edit().putString("RECORD_ORDER_SN", pushMsg.order_sn).putInt("RECORD_PLAY_COUNT", 0).commit();
				}
				triggerSound(pushMsg);
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	private void triggerSound(final PushMsg pushMsg) {
		if (!"neworder".equals(pushMsg.sound)) {
			final SharedPreferences pre = getSharedPreferences("RECORD_SOUND_FILE", MODE_PRIVATE);
			String recordOrderSn = pre.getString("RECORD_ORDER_SN", "");
			// Any other sound for the recorded order clears the record. A pending "neworder"
			// repeat then stops at its next check. A sound for another order takes the player from
			// the recorded order's alert, whose next play is then set 5 s from now.
			if (pushMsg.order_sn.equals(recordOrderSn)) {
				pre.edit().putString("RECORD_ORDER_SN", "").putInt("RECORD_PLAY_COUNT", 0).commit();
			} else if (!TextUtils.isEmpty(recordOrderSn)) {
				handler.removeCallbacksAndMessages(null);
				handler.postDelayed(new Runnable() {
					public void run() {
						PushMsg newOrder = new PushMsg();
						newOrder.sound = "neworder";
						triggerSound(newOrder);
					}
				},5000);
			}
			try {
				// reset returns the player to its idle state so a new data source can be set, even
				// during playback. If the resource is missing or playback fails, the exception is
				// printed and no sound plays.
				mMedia.reset();
				mMedia.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						// While an order's alert is recorded, that alert stops the service.
						if (TextUtils.isEmpty(pre.getString("RECORD_ORDER_SN", ""))) {
							stopSelf();
						}
					}
				});
				Uri uri = Uri.parse("android.resource://" + "com.elnenia.xd.merchant" + "/raw/" + pushMsg.sound);
				mMedia.setDataSource(this, uri);
				mMedia.prepare();
				mMedia.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			SharedPreferences pre = getSharedPreferences("RECORD_SOUND_FILE", MODE_PRIVATE);
			int recordPlayCount = pre.getInt("RECORD_PLAY_COUNT", 0);
			String recordOrderSn = pre.getString("RECORD_ORDER_SN", "");
			LogUtils.d("triggerSound--->"+recordOrderSn+"="+recordPlayCount);
			// Each call that plays bumps the count first: a fresh record plays at counts 0 through
			// 9, ten plays in all, and the eleventh call clears the record and stops the service.
			// An empty record also stops it.
			if (!TextUtils.isEmpty(recordOrderSn) && recordPlayCount < 10) {
				pre.edit().putInt("RECORD_PLAY_COUNT", (recordPlayCount+1)).commit();
			} else {
				pre.edit().putString("RECORD_ORDER_SN", "").putInt("RECORD_PLAY_COUNT", 0).commit();
				stopSelf();
				return;
			}
			try {
				mMedia.reset();
				mMedia.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						// Queues the next pass 5 s after this play ends, with the same payload, so
						// the count check runs again.
						handler.postDelayed(new Runnable() {
							public void run() {
								triggerSound(pushMsg);
							}
						},5000);
					}
				});
				Uri uri = Uri.parse("android.resource://" + "com.elnenia.xd.merchant" + "/raw/" + pushMsg.sound);
				mMedia.setDataSource(this, uri);
				mMedia.prepare();
				mMedia.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
