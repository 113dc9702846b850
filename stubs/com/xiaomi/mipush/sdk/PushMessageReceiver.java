// Stand-in for the MiPush SDK's PushMessageReceiver: turns the push broadcasts sent to the app's
// receiver into the matching callback.
//
// A push is a broadcast to the app's package:
//   com.xiaomi.mipush.RECEIVE_MESSAGE with "command" (and "result_code") -> onReceiveRegisterResult
//       for "register", onCommandResult for any other command;
//   com.xiaomi.mipush.RECEIVE_MESSAGE with "content" -> onNotificationMessageClicked when
//       "notified" is true, else onReceivePassThroughMessage;
//   com.xiaomi.mipush.MESSAGE_ARRIVED with "content" -> onNotificationMessageArrived;
//   com.xiaomi.mipush.ERROR with "command" and "result_code" -> onCommandResult.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";
    public static final String ACTION_ERROR = "com.xiaomi.mipush.ERROR";

    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_NOTIFIED = "notified";
    public static final String EXTRA_COMMAND = "command";
    public static final String EXTRA_RESULT_CODE = "result_code";

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_RECEIVE_MESSAGE.equals(action)) {
            if (intent.hasExtra(EXTRA_COMMAND)) {
                MiPushCommandMessage command = commandOf(intent, 0L);
                if (MiPushClient.COMMAND_REGISTER.equals(command.getCommand())) {
                    onReceiveRegisterResult(context, command);
                } else {
                    onCommandResult(context, command);
                }
            } else if (intent.getBooleanExtra(EXTRA_NOTIFIED, false)) {
                onNotificationMessageClicked(context, messageOf(intent));
            } else {
                onReceivePassThroughMessage(context, messageOf(intent));
            }
        } else if (ACTION_MESSAGE_ARRIVED.equals(action)) {
            onNotificationMessageArrived(context, messageOf(intent));
        } else if (ACTION_ERROR.equals(action)) {
            onCommandResult(context, commandOf(intent, -1L));
        }
    }

    private static MiPushMessage messageOf(Intent intent) {
        return new MiPushMessage(intent.getStringExtra(EXTRA_CONTENT));
    }

    private static MiPushCommandMessage commandOf(Intent intent, long defaultCode) {
        long code = defaultCode;
        Bundle extras = intent.getExtras();
        Object value = extras == null ? null : extras.get(EXTRA_RESULT_CODE);
        if (value instanceof Number) {
            code = ((Number) value).longValue();
        }
        return new MiPushCommandMessage(intent.getStringExtra(EXTRA_COMMAND), code);
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
