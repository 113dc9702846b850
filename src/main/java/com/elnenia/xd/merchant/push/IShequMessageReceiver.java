/*
 * Receives MiPush callbacks and passes each one to PushManager's registered handlers with an
 * action code and the raw message content. Arriving notifications and pass-through messages also
 * start SoundService with that content, and the service picks the sound; a notification click
 * first opens the login screen.
 */
package com.elnenia.xd.merchant.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.ixmenix.utils.Jackson;
import com.ixmenix.utils.LogUtils;

public class IShequMessageReceiver extends PushMessageReceiver {

	/**
	 * 使用通知提示
	 */
	@Override
	public void onNotificationMessageArrived(Context context,
			MiPushMessage message) {

		LogUtils.d("通知栏消息到达--->" + message.getContent());
		PushManager.getManager().notifyHandlers(PushManager.PUSH_ACTION_MESSAGE_ARRIVE,message.getContent());
		triggerSound(context,message.getContent());
	}
	/**
	 * 使用通知提示
	 */
	@Override
	public void onNotificationMessageClicked(Context context,
			MiPushMessage message) {
		
		LogUtils.d("点击通知栏的push--->" + message.getContent());
		//点击激活
		Intent setIntent = new Intent();
		// Opens the login activity as if it were launched from the home screen, with IS_PUSH set;
		// NEW_TASK is required because a receiver context has no task of its own.
		ComponentName cmp = new ComponentName("com.elnenia.xd.merchant",
				"com.elnenia.xd.merchant.activity.store.LoginActivity");
		setIntent.putExtra("IS_PUSH", true);
		setIntent.setAction("android.intent.action.MAIN");
		setIntent.addCategory("android.intent.category.LAUNCHER");
		setIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		setIntent.setComponent(cmp);
		context.startActivity(setIntent);
		
		PushManager.getManager().notifyHandlers(PushManager.PUSH_ACTION_NOTIFICATION_CLICK,message.getContent());

	}
	/**
	 * 透传,不使用通知提示
	 */
	@Override
	public void onReceivePassThroughMessage(Context context,
			MiPushMessage message) {
		
		LogUtils.d("透传消息到达--->" + message.getContent());
		PushManager.getManager().notifyHandlers(PushManager.PUSH_ACTION_PASS_THROUGH,message.getContent());
		
		triggerSound(context, message.getContent());
	}
	@Override
	public void onCommandResult(Context context,
			MiPushCommandMessage commandMessage) {
	}
	@Override
	public void onReceiveRegisterResult(Context context,
			MiPushCommandMessage commandMessage) {

		
		LogUtils.d("PUSH注册结果--->" + Jackson.toJson(commandMessage));

		// Only a successful register command (result code 0) is forwarded, with null content;
		// failures and other commands are only logged.
		String cmd = commandMessage.getCommand();
		if ("register".equals(cmd)) {
			if (commandMessage.getResultCode() == 0L) {
				PushManager.getManager().notifyHandlers(PushManager.PUSH_ACTION_REGISTER_SUCCESS,null);
			}
		}
		
	}
	
	/**
	 * 声音播放PUSH
	 * @param pushJson
	 */
	private void triggerSound(Context context, String pushJson) {
		// Passes the raw payload as an extra; SoundService does the parsing.
		Intent soundIntent = new Intent();
		soundIntent.putExtra(SoundService.EXTRA_SOUND_SERVICE_MSG, pushJson);
		soundIntent.setClass(context, SoundService.class);
		context.startService(soundIntent);
	}
}
