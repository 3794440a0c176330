/*
 * Gives the notification code its host's main activity and a receiver for parsed notification
 * parameters.
 */
package com.elravo.notify;

import android.app.Activity;

import com.elravo.base.BiosHandler;

public interface notifyProxy extends BiosHandler {

    Activity MainActivity();

    void NotifyComing(NotifyParas paras);
}
