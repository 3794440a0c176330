/*
 * Forwards MiPush SDK callbacks to MPManager. Each message callback passes its content with a kind
 * that tells pass-through, arrived notification and clicked notification apart. Each command
 * callback passes the command, its success and its arguments.
 */
package com.elravo.notify.mipush;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

/**
 * Hands MiPush messages to MPManager.MsgComing and command results to MPManager.CommandResult.
 */
public class MPReceiver extends PushMessageReceiver {
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        MPManager.MsgComing(MPManager.Pass_Msg, message.getContent());
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        MPManager.MsgComing(MPManager.Notify_Msg, message.getContent());
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        MPManager.MsgComing(MPManager.Notify_Coming, message.getContent());
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        // A result code of 0 counts as success; any other code is passed as false.
        MPManager.CommandResult(message.getCommand(), message.getResultCode() == 0, message.getCommandArguments());
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        // Registration results go through the same path as other command results.
        MPManager.CommandResult(message.getCommand(), message.getResultCode() == 0, message.getCommandArguments());
    }
}
