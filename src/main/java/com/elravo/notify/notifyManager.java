/*
 * Connects a host app to the foreground notification service and routes notification data that
 * arrives in activity intents back to it. Construction stores the push URL and auth in touchNotify
 * statics, gives notifyService the package name and gives touchNotify the current activity's
 * class; the five-argument form also sets the notifyTimer statics. Start queues a task on
 * AsyncTasks that calls StartTouch or StopTouch on this manager. StartTouch registers activity
 * lifecycle callbacks once and starts notifyService, and StopTouch closes it. The callbacks keep
 * notifyService's app-active flag current and feed each resumed activity's intent to NotifyComing,
 * which forwards parsed parameters to the proxy.
 */
package com.elravo.notify;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elravo.common.AsyncTasks;

public class notifyManager implements notifyMode {

    /**
     * Null until InitNotify registers it; ClearNotify unregisters and resets it, and both check it
     * to avoid registering or removing twice.
     */
    private Application.ActivityLifecycleCallbacks _notify_afc = null;
    private  notifyProxy _nty_proxy;

    /**
     * Leaves the notifyTimer delay and period at their current static values.
     */
    public notifyManager(notifyProxy caller, String pushUrl, String pushAuth){
        _nty_proxy = caller;
        initManager(pushUrl,pushAuth);
    }

    /**
     * Values are seconds, since notifyTimer multiplies them by 1000; because they are static, they
     * apply to every notifyTimer created afterwards, including the service's.
     */
    private void initManager(String pushUrl, String pushAuth, long timerDelay, long timerPeriod){
        _nty_proxy.VLog("notifyManager.initManager delay:" + timerDelay + "  peroid:" + timerPeriod);
        notifyTimer.delaySec = timerDelay;
        notifyTimer.periodSec = timerPeriod;
        initManager(pushUrl,pushAuth);
    }

    /**
     * The proxy is assigned first because initManager logs through it and reads the context and
     * current activity from it.
     */
    public notifyManager(notifyProxy caller,String pushUrl, String pushAuth, long timerDelay,long timerPeriod ){
        _nty_proxy = caller;
        initManager(pushUrl,pushAuth,timerDelay,timerPeriod);
    }

    /**
     * All four targets are static, so the most recently constructed manager's values win; the back
     * class is null if no activity is current.
     */
    private void initManager(String pushUrl, String pushAuth) {
        touchNotify.Url = pushUrl;
        touchNotify.Auth = pushAuth;
        notifyService.PackName = GetContext().getPackageName();
        touchNotify.notifyBackClass = GetMainActivityClass();
        _nty_proxy.VLog("backClass:" + touchNotify.notifyBackClass + " notifyManager.initManager url:" + pushUrl);
    }

    private  void ClearNotify(){
        if(_notify_afc == null){
            _nty_proxy.VLog("notify Activity not initialized");
            return;
        }

        Application app = _nty_proxy.getApplication();
        app.unregisterActivityLifecycleCallbacks(_notify_afc);
        _notify_afc = null;
    }

    private Context GetContext(){
        return _nty_proxy.GetContext();
    }

    private Class GetMainActivityClass(){
        Activity mc = _nty_proxy.CurActivity();
        if(mc == null){
            return null;
        }

        return mc.getClass();
    }

    /**
     * Registers the callbacks once per manager; a repeated StartTouch only logs.
     */
    private void InitNotify(){
        if(_notify_afc != null){
            _nty_proxy.VLog("notify Activity Already initialized");
            return;
        }

        _nty_proxy.VLog("notify Activity Attempt to initialize");
        _notify_afc = new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Intent i = activity.getIntent();
                String msg = i.getStringExtra(touchNotify.NEP_MSG_EVENTS);
                _nty_proxy.VLog("notifyManager.onActivityCreated intent msg evts:" +msg);
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                _nty_proxy.VLog("notifyManager.onActivityResumed ------------");
                WakeUp(activity);
                notifyService.SetAppSta(true);
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            // Marks the app inactive when the current activity stops, so the next timer tick posts
            // notifications; one left for another of the app's activities keeps it active.
            @Override
            public void onActivityStopped(Activity activity) {
                _nty_proxy.VLog("notifyManager.onActivityStopped ------------");
                if(activity == _nty_proxy.CurActivity())
                    notifyService.SetAppSta(false);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                _nty_proxy.VLog("notifyManager.onActivityDestroyed GameActivity destroyed");
            }
        };

        Application app = _nty_proxy.getApplication();
        app.registerActivityLifecycleCallbacks(_notify_afc);
    }

    /**
     * Asks the system notification service whether this app's notifications are allowed at all.
     */
    public static boolean IsNotifyCallUsing(Context context){
        return ((NotificationManager)(context.getSystemService((Context.NOTIFICATION_SERVICE)))).areNotificationsEnabled();
    }

    /**
     * Reads the activity's current intent; nothing here removes its extras, so a later resume of
     * the same activity hands them over again.
     */
    private void WakeUp(Activity act){
        NotifyComing(act.getIntent());
    }

    public boolean CheckNotifyPower(){
        return IsNotifyCallUsing(GetContext());
    }

    @Override
    public String NotifyMode() {
        return "Normal";
    }

    @Override
    public String NotifyToken() {
        return "";
    }

    /**
     * Reads the id extra, defaulting to 0, and the event extra. For id 5 with a JSON event string,
     * id 5 goes to touchNotify.CloseNotify and the parsed flag, type and events go to the proxy.
     * An id of 0 or below skips the close, and an absent or empty event string skips the proxy.
     */
    public void NotifyComing(Intent it){
        if(it == null){
            return;
        }

        int nid = it.getIntExtra(touchNotify.NEP_MSG_ID,0);
        String msg = it.getStringExtra(touchNotify.NEP_MSG_EVENTS);
        if(msg == null){
            msg = "";
        }

        if(nid > 0){
            _nty_proxy.VLog("notifyManager.WakeUp close notify id:" + nid);
            touchNotify.CloseNotify(GetContext(),nid);
        }

        if(!msg.isEmpty()) {
            _nty_proxy.VLog("notifyManager.WakeUp id:" + nid + " msg:" + msg);
            NotifyParas paras = NotifyParas.Parse(msg);
            _nty_proxy.NotifyComing(paras);
        }
    }

    /**
     * Overwrites the same statics the constructor set, so later touchNotify uses pick up the new
     * endpoint.
     */
    public void UpdateUrl(String pushUrl, String pushAuth){
        touchNotify.Url = pushUrl;
        touchNotify.Auth = pushAuth;
        _nty_proxy.VLog("notifyManager.UpdateUrl url:" + pushUrl);
    }

    /**
     * Takes the mode from the callback at construction; DoTask returns -1 when there is none,
     * otherwise 0 after starting or stopping it.
     */
    public static class NotifyTask  extends AsyncTasks.TaskBody{
        notifyMode  _notify_body = null;
        boolean _is_start = true;
        public NotifyTask(boolean start, NotifyOptCallBack callBack){
            super(callBack);
            _notify_body = callBack.Body();
            _is_start = start;
        }

        @Override
        public String TaskType() {
            return "notifyOpt";
        }

        @Override
        public int DoTask() {
            if(_notify_body == null){
                return -1;
            }

            if(_is_start){
                _notify_body.StartTouch();
            }else{
                _notify_body.StopTouch();
            }

            return 0;
        }
    }

    /**
     * Routes callBack to onError with code 0, so subclasses receive completion there.
     */
    public abstract static class NotifyOptCallBack extends AsyncTasks.TaskCallback {
        public abstract notifyMode Body();

        @Override
        public void callBack(AsyncTasks.TaskBase tb) {
            onError(tb,0);
        }
    }

    /**
     * Hands the start or stop to AsyncTasks as a task bound to this manager; the empty onError
     * discards the result code.
     */
    public void Start(boolean start){
        AsyncTasks.Get().InsertTask(new NotifyTask(start, new NotifyOptCallBack() {
            @Override
            public notifyMode Body() {
                return notifyManager.this;
            }

            @Override
            public void onError(AsyncTasks.TaskBase tb, int retCode) {

            }
        }));
    }

    /**
     * The callbacks are registered before the service starts; notifyService.Start returns false
     * while a close is pending, and that result is ignored here.
     */
    @Override
    public void StartTouch() {
        _nty_proxy.VLog("notifyManager.StartTouch notifyService");
        InitNotify();
        notifyService.Start(GetContext());
    }

    /**
     * The lifecycle callbacks stay registered after stopping.
     */
    @Override
    public void StopTouch() {
        notifyService.Close(GetContext());
    }
}
