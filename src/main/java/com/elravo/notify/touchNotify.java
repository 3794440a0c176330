/*
 * Builds system notifications on the channels it registers, and can poll an HTTP endpoint for
 * pending push messages. InitChannel and InitLocalChannel each create their channels once and seed
 * the static id counters that GetNewNotifyId and GetLocalNotifyId advance; both getters return 0
 * until their channel exists. CheckNotify posts to Url with the Auth header, parses the JSON
 * "msgs" array into NotifyMsg objects, and pairs each with a built Notification in a NotifyBody.
 * Tapping a built notification opens notifyBackClass, which MPManager sets.
 */
package com.elravo.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.elravo.utils.HeaderUtils;
import com.elravo.utils.HttpException;
import com.elravo.utils.HttpUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class touchNotify {

    /**
     * Activity class that notification taps open; it is assigned by MPManager.TryInitHandler.
     */
    public static Class<?> notifyBackClass = null ;

    /**
     * Endpoint and Authorization header value for polling. An empty Url makes both request methods
     * return an empty string without connecting.
     */
    public static String Url ;
    public static String Auth ;
    public static String PAGE_NAME = "com.melogame." ;
    public static String Tag = "touchNotify" ;
    /**
     * Intent extra keys that deliver the tapped message's id and event parameters to
     * notifyBackClass.
     */
    public static String NEP_MSG_ID = PAGE_NAME + "normalnotify.touchNotify.MsgId" ;
    public static String NEP_MSG_EVENTS = PAGE_NAME + "normalnotify.touchNotify.MsgEvents" ;
    public static final String CHANNEL_SHOW_ID = "1001" ;//通知渠道号, 用于显示启动通知
    public static final String CHANNEL_PUSHMSG = "1002" ;//通知渠道号, 用于显示推送通知
    public static final String CHANNEL_LOCAL_MSG = "1000" ;//通知渠道号, 用于显示本地通知栏

    private static boolean _init_flag = false ;
    /**
     * Zero means the matching channel has not been created. InitChannel sets this to 1000 and
     * InitLocalChannel sets the local counter to 100000, and the id getters pre-increment from
     * there.
     */
    private static int _notify_id = 0 ;
    private static int _notify_local_id = 0 ;

    public static void CloseNotify( Context ctx , int id ) {
        NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // An id of 0 cancels every notification of this app, not a single one.
        if( id != 0 ) {
            Log.d(Tag,"touchNotify.CloseNotify id:" + id);
            mNotificationManager.cancel(id);
        }else{
            mNotificationManager.cancelAll() ;
        }
    }

    private String _wcTitle = "Dorpa+推送服务" ;
    private String _wcText = "接收来自Dorpa+的推送消息,关闭此通知可能无法接收到来自Dorpa+的最新消息" ;

    public void CloseNotify() {
    }

    /**
     * Channels are created only on the first construction; later instances skip that work.
     */
    public touchNotify(Context c){
        InitChannel(c) ;
    }

    // 直接调用 HTTP 接口检查是否有更新推送消息
    private String GetHttpNotify(){
        if( Objects.equals(Url, "") ) return "" ;
        Log.d(Tag,"NormalNotifyWorker TouchNotify url:" + Url) ;
        HttpURLConnection conn ;

        try {
            URL u = new URL(Url);
            conn = (HttpURLConnection) u.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            conn.setRequestProperty("Authorization", Auth);
            int rc = conn.getResponseCode();
            Log.d(Tag, "TouchNotify: http resp code:" + rc);

            // Joins the lines of a 200 response without line breaks. Any other status, or an I/O
            // error, yields an empty string.
            if( rc == 200 ) {
                InputStream is = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                StringBuilder builder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                reader.close();
                return builder.toString();
            }
        } catch (MalformedURLException e) {
            Log.d(Tag, "TouchNotify: http MalformedURLException:" + e) ;
        } catch (IOException e) {
            Log.d(Tag, "TouchNotify: http IOException:" + e) ;
        }
        return "";
    }

    public static int GetLocalNotifyId() {
        // Returns 0 before InitLocalChannel has run. After it, ids run 100001, 100002 and so on,
        // while push ids start at 1001.
        if( _notify_local_id == 0 ) return 0 ;
        return ++_notify_local_id ;
    }

    // 调用 HTTP 接口检查是否有更新推送消息
    private List<NotifyMsg> GetNewNotify(){
        List<NotifyMsg> msgs = new ArrayList<>() ;
        String rstr = RemoteNotify() ;
        // An empty string covers an empty Url, a failed request and an empty reply alike.
        if( rstr.isEmpty() ) return msgs ;

        Log.d(Tag, "GetNew Notify: resp str:" + rstr);

        // If the response is not JSON or has no "msgs" array, the result is an empty list.
        JSONObject bd;
        // A body that is not a JSON object, or one without a "msgs" array, gives an empty list.
        try {
            bd = JSON.parseObject(rstr);
        } catch (JSONException e) {
            return msgs ;
        }
        JSONArray cmd_l = bd.getJSONArray("msgs");
        if (cmd_l != null) {
            for (int idx = 0; idx < cmd_l.size(); idx++) {
                // Each element takes a fresh id. If InitChannel has not run, every message gets 0.
                NotifyMsg nm = NotifyMsg.Parse(GetNewNotifyId(), cmd_l.getJSONObject(idx));
                msgs.add(nm);
            }
        }

        return msgs ;
    }

    public static int GetNewNotifyId() {
        // Example: after InitChannel sets 1000, the first call returns 1001 and the next returns
        // 1002.
        if( _notify_id == 0 ) return 0 ;
        return ++_notify_id ;
    }

    public static NotifyBody GetNotifyBody( NotifyMsg msg , Context c , String channelID ) {
        Notification nt = MakeNotify(msg,c, channelID) ;
        return new NotifyBody(msg.MsgId(), nt) ;
    }

    public static void InitChannel(Context c){
        int appNotifyID = 1000;

        // The counter also serves as the init flag, so the channels are created once per process.
        if( _notify_id > 0 ) return ;
        _notify_id = appNotifyID ;

        NotificationManager mNotificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel cns = new NotificationChannel(
                CHANNEL_SHOW_ID,//CHANNEL_ID,
                "服务启动", // name,
                NotificationManager.IMPORTANCE_HIGH // importance
        );
        cns.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        mNotificationManager.createNotificationChannel(cns);

        NotificationChannel cps = new NotificationChannel(
                CHANNEL_PUSHMSG,//CHANNEL_ID,
                "推送消息", // name,
                NotificationManager.IMPORTANCE_HIGH // importance
        );
        cps.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        mNotificationManager.createNotificationChannel(cps);

        Log.d(Tag,"touchNotify.InitChannel ----------------------");
    }

    // 初始化本地通知栏通道
    public static void InitLocalChannel(Context c){
        int appNotifyID = 100000;

        // Same once-only guard as InitChannel, but it uses the local counter.
        if( _notify_local_id > 0 ) return ;
        _notify_local_id = appNotifyID ;

        NotificationManager mNotificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel cns = new NotificationChannel(
                CHANNEL_LOCAL_MSG,//CHANNEL_ID,
                "本地消息", // name,
                NotificationManager.IMPORTANCE_HIGH // importance
        );
        cns.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        mNotificationManager.createNotificationChannel(cns);
        Log.d(Tag,"touchNotify.InitLocalChannel ----------------------");
    }

    public static Notification MakeNotify(NotifyMsg msg, Context c, String channelID ) {
        Intent ni = new Intent(c , notifyBackClass);
        // SINGLE_TOP with CLEAR_TOP lets an existing instance of the target activity receive the
        // extras through onNewIntent instead of being recreated.
        ni.setFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ni.putExtra(NEP_MSG_ID, msg.MsgId());
        ni.putExtra(NEP_MSG_EVENTS, msg.GetPars());

        // UPDATE_CURRENT replaces the extras of a pending intent that has the same request code.
        // The message id serves as that request code, so distinct ids keep separate intents.
        // Recent Android versions require the IMMUTABLE flag.
        int pending_flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE ;

        int notice_icon_id = getNotificationIconID(c);
        PendingIntent pi = PendingIntent.getActivity(c, msg.MsgId(), ni, pending_flag);

        //创建视图
        return new NotificationCompat.Builder(c.getApplicationContext(), channelID)
                .setContentIntent(pi)
                .setSmallIcon(notice_icon_id)
                .setContentTitle(msg.getTitle())
                .setContentText(msg.getText())
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setCategory(Notification.CATEGORY_SOCIAL)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .build() ;
    }

    // 调用 HTTP 接口处理通知消息
    private String RemoteNotify(){
        if( Objects.equals(Url, "") ){
            Log.d(Tag,"notifyService.RemoteNotify url empty  -----------------") ;
            return "" ;
        }

        try {
            Log.d(Tag, "call  HttpUtils.Post url:" + Url);

            // The request has an empty body. An HttpException is swallowed and reported as an
            // empty string.
            return HttpUtils.Post(Url , "" ,
                    HeaderUtils.Make(
                            "Content-Type", "application/json;charset=utf-8" ,
                            "Authorization", Auth
                    ));
        } catch (HttpException e) {
        }
        return "" ;
    }

    // 获取服务通知ICON标识
    public static int getNotificationIconID(Context c) {
        // Tries three drawable names in order and returns the first one found, or 0 if none
        // exists.
        Log.d(Tag, "try get notification icon ---: ic_notification_simple") ;
        int resId = c.getResources().getIdentifier("ic_notification_simple", "drawable", c.getPackageName());
        if (resId == 0){
            Log.d(Tag, "try get notification icon ---: ic_notification") ;
            resId = c.getResources().getIdentifier("ic_notification", "drawable", c.getPackageName());
        }
        if (resId == 0){
            Log.d(Tag, "try get notification icon ---: icon") ;
            resId = c.getResources().getIdentifier("icon", "drawable", c.getPackageName());
        }
        return resId;
    }

    public List<NotifyBody> CheckNotify( Context ctx ){
        List<NotifyBody> nbs = new ArrayList<>() ;

        List<NotifyMsg> msgs = GetNewNotify() ;

        for( int i = 0 ; i<msgs.size() ; i++ ){
            // Every message is built for the push-message channel. An empty poll gives an empty
            // list.
            NotifyBody nb = GetNotifyBody(msgs.get(i),ctx, CHANNEL_PUSHMSG ) ;
            nbs.add(nb) ;
        }

        return nbs ;
    }

    public Notification WelcomingNotify(Context c) {
        //点击事件
        Intent ni = new Intent(c , notifyBackClass);

        int notice_icon_id = getNotificationIconID(c);
        // Request code 0 and no extras, so a tap only brings up notifyBackClass.
        PendingIntent pi = PendingIntent.getActivity(c, 0,
                ni, PendingIntent.FLAG_IMMUTABLE);

        //创建视图
        NotificationCompat.Builder builder = new NotificationCompat.Builder(c.getApplicationContext(), CHANNEL_SHOW_ID)
                .setTimeoutAfter(1000)
                .setContentIntent(pi)
                .setSmallIcon(notice_icon_id)
                .setContentTitle(_wcTitle)
                .setContentText(_wcText)
                .setAutoCancel(true)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setPriority(NotificationCompat.PRIORITY_MAX);

        Log.d(Tag,"touchNotify.WelcomingNotify ----------------------") ;

        return builder.build();
    }
}
