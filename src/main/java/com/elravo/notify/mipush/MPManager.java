/*
 * Bridges MiPushClient callbacks into the app's notification proxy. CommandResult stores the
 * registration id, and MsgComing hands notification messages through a shared static
 * ReceiverHandler to the most recently constructed MPManager, which parses them and passes them to
 * its notifyProxy. A constructor first splits key and token from its parameter string.
 * TryInitHandler then creates the handler once, registers with the push service using the proxy's
 * main activity, and records that activity's class and the local channel in touchNotify.
 * Notification messages that arrive before the handler exists are dropped.
 */
package com.elravo.notify.mipush;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.elravo.base.BiosBase;
import com.elravo.notify.NotifyParas;
import com.elravo.notify.notifyMode;
import com.elravo.notify.notifyProxy;
import com.elravo.notify.notifyService;
import com.elravo.notify.touchNotify;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

public class MPManager implements notifyMode {
    /**
     * Type codes passed to MsgComing and carried in Message.what. Only Pass_Msg, Notify_Msg and
     * Notify_Coming are handled by MsgComing.
     */
    public static final int Pass_Msg = 1 ;// 消息传递大类
    public static final int Notify_Msg = 2 ;
    public static final int Notify_Coming = 3 ;
    public static final int Notify_Commnd = 4 ;
    public static final int Notify_Rgst = 5 ;

    public static final String PUSH = "mi_push" ;//推送提供商名称标识

    private notifyProxy _nty_proxy = null ;

    /**
     * Receiver of messages from ReceiverHandler. Release clears it only while it still points at
     * the caller.
     */
    private static MPManager _mi_push_ = null ;
    public static BiosBase _bios = null ;
    /**
     * Empty until a successful register result arrives; RegId and NotifyToken both return it.
     */
    public static String _reg_id = "" ;

    private static String appKey ;
    private static String appToken ;

    public static class ReceiverHandler extends Handler{
        private Context context;

        /**
         * The null check on context makes each handler register at most once, even if called again
         * with other keys.
         */
        public void InitHandler(Context context , String appKey , String appToken){
            if( this.context == null ) {
                this.context = context;
                MiPushClient.registerPush(this.context, appKey, appToken);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // Only obj is read, so Notify_Msg and Notify_Coming are handled alike. With no live
            // MPManager the message is only logged.
            String info = (String)msg.obj;
            Log.d("mipush","mipush receiver msg:" + info) ;
            if( _mi_push_ != null ) _mi_push_.NewNotifyComing(info) ;
        }
    }

    private static ReceiverHandler sHandler = null ;

    /**
     * Failed commands are ignored. For register, the first list entry becomes the registration id,
     * and an empty list stores an empty string.
     */
    public static void CommandResult(String command, Boolean rtn, List<String> data) {
        Log.v("mipush","CommandResult command: " + command + " rst:" + rtn);
        if(!rtn) return ;
        if( "set-account".equals(command) ) {
            return ;
        }
        if( "set-alias".equals(command) ) {
            return ;
        }
        if( "register".equals(command) ) {
            String reg_id = data.isEmpty() ? "":data.get(0) ;
            _reg_id = reg_id ;
        }
    }

    public static void MsgComing( int ty , String info ){
        switch (ty) {
            case Pass_Msg:
                Log.d("mipush", "pass msg coming:" + info);
                break;
            case Notify_Coming:
            case Notify_Msg:
                ReceiveMsg(ty,info);
                break;
        }
    }

    // 通过 Handler 转发收到的消息
    public static void  ReceiveMsg(int ty , String info){
        // Messages received before TryInitHandler succeeds are discarded, not queued.
        if( sHandler == null ) return ;

        Message msg = new Message();
        msg.obj = info;
        msg.what = ty;
        Log.v("mipush", "MIPushManager.MsgComing ty:" + ty + " info:" + info);
        sHandler.sendMessage(msg);
    }

    public static String RegId(){ return _reg_id ; }

    public static void RegisterBack(){
    }

    // 从初始化配置参数中分解出具体参数
    public static void initParas( String params ){
        // Expects "key|token", e.g. "k1|t1" gives appKey "k1" and appToken "t1". Without a second
        // field, ppars[1] throws ArrayIndexOutOfBoundsException.
        String[] ppars = params.split("\\|",0) ;
        appKey = ppars[0] ;
        appToken = ppars[1] ;
    }

    /**
     * The static instance is set before initialisation so later messages reach this object. The
     * account is set only when TryInitHandler returns true.
     */
    public MPManager(notifyProxy proxy , String paras , String account ){
        _mi_push_ = this ;

        _nty_proxy = proxy ;

        // 从 paras 中分解出所需要的参数
        initParas(paras) ;
        // 初始化启动服务, 成功后设置帐号
        if(TryInitHandler()) SetAccount(account) ;
    }

    @Override
    public String NotifyMode(){
        return "Xiaomi" ;
    }

    @Override
    public String NotifyToken(){ return _reg_id ; }

    public MPManager( notifyProxy proxy , String paras ){
        _mi_push_ = this ;

        _nty_proxy = proxy ;

        // 从 paras 中分解出所需要的参数
        initParas(paras) ;
        // 初始化启动服务
        TryInitHandler();
    }

    public void NewNotifyComing( String data ){
        NotifyParas p = NotifyParas.Parse(data) ;
        _nty_proxy.NotifyComing(p) ;
    }

    private Activity GetContext(){
        if( _nty_proxy == null ) return null ;
        return _nty_proxy.MainActivity();
    }

    public void ShowNotify(String data){
    }

    @Override
    public void StartTouch(){
    }

    // 关闭 - 解除绑定
    @Override
    public void StopTouch(){
        notifyService.Close(GetContext()) ;
    }

    // 尝试初始化处理
    public static void InitHandler(Context c, String appKey , String appToken){
        if( sHandler == null ) {
            // The no-argument Handler constructor binds to the calling thread's Looper, so
            // handleMessage runs on that thread.
            sHandler = new ReceiverHandler();
            sHandler.InitHandler(c, appKey, appToken);
        }
    }

    // 释放本对象引用
    public void Release(){
        // The comparison keeps a newer instance registered when an older one is released.
        if( _mi_push_ == this ) _mi_push_ = null ;
    }

    // 为本终端设置帐号
    public void SetAccount(String account){
        MiPushClient.setUserAccount(GetContext(), account, null);
    }

    // 为本终端设置别名 : 帐号
    public void SetAlias(String account){
        MiPushClient.setAlias(GetContext(), account, null);
    }

    /**
     * Once any instance has created the handler, this returns true without touching touchNotify
     * again. Otherwise it needs the proxy's main activity.
     */
    public Boolean TryInitHandler() {
        if( sHandler != null ) return true ;

        Activity mainActivity = GetContext();
        if( mainActivity == null ) return false ;

        Class<? extends Activity> mainActivityClass = mainActivity.getClass() ;
        InitHandler(mainActivity,appKey,appToken) ;

        // 缓存基本配置参数
        touchNotify.notifyBackClass = mainActivityClass ;

        //初始化本地通知消息渠道
        touchNotify.InitLocalChannel(mainActivity) ;

        return true ;
    }
}
