/*
 * Runs as a foreground service that, on each timer tick while the app is not considered running,
 * posts the notifications touchNotify's CheckNotify returns. Static Start and Close drive a static
 * state machine together with curIntent. Start moves the state from FREE to INIT and starts the
 * service, onCreate moves INIT to RUNNING and goes foreground, and onStartCommand starts the
 * timer. A Close before RUNNING is parked as WAITCLOSE and finished by onStartCommand, and
 * onDestroy returns everything to FREE.
 */
package com.elravo.notify;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import java.util.List;
import java.util.TimerTask;

public class notifyService extends Service {

    public class NotifyBinder extends Binder {
        private NotifyBinder() {}
    }

    /**
     * This is the process name IsAppRun matches; notifyManager overwrites the default with the
     * app's package name.
     */
    static public String PackName = "net.dorpa.apphome";

    /**
     * Set from the activity lifecycle callbacks; while it is false, IsAppRun reports not running
     * and timer ticks post notifications.
     */
    static private boolean AppIsActive = true;
    private static int WELCOM_NOTIFY_ID = 1;

    /**
     * Order matters: Start and Close compare states with >= and <, so CLOSING and WAITCLOSE must
     * stay above RUNNING.
     */
    static  public int SERVICE_STA_FREE = 0;
    static  public int SERVICE_STA_INIT = 1;
    static  public int SERVICE_STA_RUNNING = 2;
    static  public int SERVICE_STA_CLOSING = 3;
    static  public int SERVICE_STA_WAITCLOSE = 4;

    static private int serviceSta = SERVICE_STA_FREE;

    static public  String Tag = "notifyService";

    private notifyTimer _timer = null;

    private touchNotify _touchNotify = null;

    public int timerCounter = 0;

    /**
     * Non-null from Start until Close or onDestroy, marking that a start has been issued.
     */
    private static Intent curIntent = null;

    public static  void SetAppSta(boolean ac){
        AppIsActive = ac;
    }

    /**
     * Posting again under an id already shown replaces that notification.
     */
    private void ShowPushNotify(int nid, Notification nt){
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        nm.notify(nid,nt);
        Log.d(Tag,"notifyService.ShowPushNotify id:" + nid + " -----------------");
    }

    /**
     * The startForeground call takes the data-sync type on Android Q or later.
     */
    private void ShowNotify(int nid, Notification nt){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            startForeground(nid,nt, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        }else {
            startForeground(nid,nt);
        }

        Log.d(Tag,"notifyService.ShowNotify id:" + nid + " -----------------");
    }

    /**
     * A repeated call does not start a second service: it returns true, or false if a close is
     * pending (state 3 or 4).
     */
    static public boolean Start(Context context){
        if(curIntent != null){
            if(serviceSta >= SERVICE_STA_CLOSING){
                return false;
            }
            return true;
        }

        Intent in = new Intent(context, notifyService.class);
        curIntent = in;
        serviceSta = SERVICE_STA_INIT;

        context.startForegroundService(in);
        return  true;
    }

    /**
     * Only RUNNING stops the service at once. Before RUNNING, the request becomes WAITCLOSE for
     * onStartCommand to finish; CLOSING or WAITCLOSE ignores it.
     */
    static public void Close(Context context){
        if(curIntent == null){
            return;
        }

        if(serviceSta < SERVICE_STA_RUNNING){
            serviceSta = SERVICE_STA_WAITCLOSE;
            return;
        }

        if(serviceSta > SERVICE_STA_RUNNING){
            return;
        }

        context.stopService(curIntent);
        curIntent = null;
        serviceSta = SERVICE_STA_FREE;
    }

    /**
     * An empty package name counts as running; otherwise the name must exactly equal a running
     * process name.
     */
    private boolean IsAppRun(Context context, String pkgName){
        if(!AppIsActive){
            return false;
        }

        if(pkgName.isEmpty()){
            return  true;
        }

        ActivityManager am = (ActivityManager)(context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        for(ActivityManager.RunningAppProcessInfo pro : processes){
            if(pro.processName.equals(pkgName)){
                return true;
            }
        }

        return false;
    }

    private void RemoteNotifys(List<NotifyBody> nodes){
        for(int i = 0; i < nodes.size(); ++i){
            ShowPushNotify(nodes.get(i).id,nodes.get(i).notify);
        }
    }

    /**
     * The first call creates touchNotify and goes foreground with its WelcomingNotify
     * notification; later calls post the list CheckNotify returns.
     */
    private void TouchNotify(){
        if(_touchNotify == null){
            _touchNotify = new touchNotify(this);
            Notification nt = _touchNotify.WelcomingNotify(this);
            ShowNotify(WELCOM_NOTIFY_ID,nt);
        }else {
            Log.d(Tag,"notifyService.TouchNotify  -----------------");
            List<NotifyBody> nodes = _touchNotify.CheckNotify(this);
            RemoteNotifys(nodes);
        }
    }

    /**
     * Replaces any existing timer, so repeated start commands never stack timers; the tick runs on
     * the Timer's thread.
     */
    private void StartTimer(Context context){
        if(_timer != null){
            StopTimer();
        }
        _timer  = new notifyTimer();

        _timer.StartTimer(new TimerTask() {
            @Override
            public void run() {
                timerCounter ++;
                if(!IsAppRun(context,PackName)) {
                    TouchNotify();
                }

                Log.d(Tag,"notifyService.timer.run counts:" + timerCounter + " -----------------");
            }
        });

        Log.d(Tag,"notifyService.StartTimer ----------------------");
    }

    /**
     * Dropping touchNotify makes the next TouchNotify go foreground with the welcome notification
     * again; stopForeground(true) also removes the foreground notification.
     */
    private void StopTouch(){
        if(_touchNotify != null){
            _touchNotify.CloseNotify();
            _touchNotify = null;
        }

        stopForeground(true);
    }

    private void StopTimer(){
        timerCounter = 0;
        if(_timer != null) {
            _timer.cancel();
            _timer = null;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new NotifyBinder();
    }

    /**
     * Only a start in INIT goes foreground here; in WAITCLOSE that is left to onStartCommand.
     */
    @Override
    public void onCreate() {
        if(serviceSta == SERVICE_STA_INIT){
            serviceSta = SERVICE_STA_RUNNING;
            TouchNotify();
        }

        Log.d(Tag,"notifyService.onCreate ----------------------");
        super.onCreate();
    }

    /**
     * Each start command restarts the timer; START_STICKY asks the system to recreate the service
     * after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(serviceSta == SERVICE_STA_WAITCLOSE){
            serviceSta = SERVICE_STA_CLOSING;
            // A start through startForegroundService must reach the foreground before it stops.
            TouchNotify();
            StopTouch();
            stopSelf();
            return START_NOT_STICKY;
        }

        StartTimer(this);
        return START_STICKY;
    }

    /**
     * Clearing curIntent and the state lets the next Start launch a fresh service.
     */
    @Override
    public void onDestroy() {
        StopTimer();
        StopTouch();
        curIntent = null;
        serviceSta = SERVICE_STA_FREE;
    }
}
