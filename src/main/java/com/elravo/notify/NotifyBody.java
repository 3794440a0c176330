/*
 * Pairs an Android notification with the integer id it is posted under.
 */
package com.elravo.notify;

import android.app.Notification;

public class NotifyBody {
    public Notification notify = null;
    public int id = 0;

    public NotifyBody(int id, Notification nty){
         this.notify = nty;
         this.id = id;
    }

}
