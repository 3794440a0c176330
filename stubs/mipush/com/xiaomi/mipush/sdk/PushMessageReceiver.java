// Stand-in for the MiPush SDK's receiver base class. onReceive dispatches on the intent's extras:
//   "type" = "pass" | "arrived" | "clicked" (a message; its text in "content")
//          | "command" | "register" (a command result: "command" String, "result_code" long,
//            "arguments" String ArrayList, missing = empty)
// Other types are ignored.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra("type");
        if (type == null) return;
        MiPushMessage msg = new MiPushMessage(intent.getStringExtra("content"));
        List<String> args = intent.getStringArrayListExtra("arguments");
        MiPushCommandMessage cmd = new MiPushCommandMessage(intent.getStringExtra("command"),
                intent.getLongExtra("result_code", 0), args == null ? new ArrayList<>() : args);
        switch (type) {
            case "pass": onReceivePassThroughMessage(context, msg); break;
            case "arrived": onNotificationMessageArrived(context, msg); break;
            case "clicked": onNotificationMessageClicked(context, msg); break;
            case "command": onCommandResult(context, cmd); break;
            case "register": onReceiveRegisterResult(context, cmd); break;
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) { }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) { }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) { }

    public void onCommandResult(Context context, MiPushCommandMessage message) { }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) { }
}
