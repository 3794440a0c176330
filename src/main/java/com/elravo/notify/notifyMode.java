/*
 * Declares a notification mode's name and token and its start and stop operations.
 */
package com.elravo.notify;

public interface notifyMode {

     String NotifyMode();
     String NotifyToken();

     void StartTouch();
     void StopTouch();

}
