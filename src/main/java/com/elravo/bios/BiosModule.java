/*
 * Exposes native bios features to the uni-app JavaScript side as a module: chat storage, face
 * check, camera, map navigation, account login and binding, version pre-auth, local file reads and
 * system bar visibility. Every instance shares one static BiosBody, which InitModule prepares at
 * application start. Each new instance registers itself with the body as its WebProxy, so the body
 * can post global events, reach the main activity and launch activities through a module. Most JS
 * methods log, delegate to the body or one of its managers, and answer the JS callback with a
 * JSONObject or a code and message. Activities started through StartActivityIntent report back in
 * onActivityResult, where ActivityWatch turns registered request codes into replies.
 */
package com.elravo.bios;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.elravo.base.ActivityWatch;
import com.elravo.base.BiosBase;
import com.elravo.base.UIMsgBlock;
import com.elravo.base.WebProxy;
import com.elravo.camera.CameraPageActivity;
import com.elravo.common.AsyncTasks;
import com.elravo.common.account.AccountInfo;
import com.elravo.common.account.GatewayInfo;
import com.elravo.common.account.LocalAccInfo;
import com.elravo.facecheck.FaceCheckMgr;
import com.elravo.utils.ActivityException;
import com.elravo.utils.LocationInfo;
import com.elravo.utils.imagesutils;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements WebProxy so the shared BiosBody can call back into a module instance for events, the
 * main activity and activity launches.
 */
public class BiosModule extends UniModule implements WebProxy {
	/**
	 * Static and final, so one BiosBody is created at class load and shared by InitModule and
	 * every module instance; state set through one instance is seen by all.
	 */
	private  static  final BiosBody _bios = new BiosBody();
	/**
	 * Random per-instance tag from BiosBase.GetIRand, returned by GetFlag and written into log
	 * lines so messages from different module instances can be told apart.
	 */
	private int _flag = 0;

	public BiosModule(){
		_flag = BiosBase.GetIRand();
		_bios.VLog("create BiosModule instance flag:"+GetFlag());
		// Each new instance hands itself to the body, so the body's PostMsg, MainActivity and
		// StartActivityIntent calls go through a module instance.
		_bios.SetProxy(this);
	}

	@SuppressLint("SourceLockedOrientationActivity")
	public static void InitModule(Application application){
		// AppHookProxy.onCreate calls this during application creation; it works only on the
		// static body, so it needs no module instance.
		_bios.InitBios(application);
		// Portrait is locked at startup, on the main activity once it exists, which is why the
		// locked-orientation lint warning is suppressed on this method.
		_bios.SetOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		_bios.VLog("call MLBiosModule.InitModule ----");
	}

	@Override
    public int GetFlag() {
        return _flag;
    }

	/**
	 * Wraps def under the key data and fires it as a global event on the SDK instance; for example
	 * PostMsg with name evt and object obj gives JS listeners of evt the map {data: obj}.
	 */
	@Override
	public void PostMsg(String eventName, Object def){
		Map <String ,Object> data =new HashMap<>();
		data.put("data",def);
		mWXSDKInstance.fireGlobalEventCallback(eventName,data);
		_bios.VLog("MLBiosModule("+GetFlag()+") try post msg id:"+eventName+" body:"+data);
	}

	/**
	 * The cast assumes the SDK instance context is an Activity; any other context throws
	 * ClassCastException here instead of returning null.
	 */
	@Override
	public Activity MainActivity() {
		return (Activity) mWXSDKInstance.getContext();
	}

	/**
	 * Returns 0 once startActivityForResult has been called, and -1 when there is no SDK instance
	 * or its context is not an Activity; the outcome later arrives in onActivityResult under the
	 * same requestCode.
	 */
	@Override
	public int StartActivityIntent(Intent intent, int requestCode){
		if( null!=mUniSDKInstance && mUniSDKInstance.getContext() instanceof Activity){
			((Activity) mUniSDKInstance.getContext()).startActivityForResult(intent,requestCode);
			return 0;
		}else {
			_bios.ELog("uni sdk instance context not activity");
		}
		return -1;
	}
/**
 * Runs off the UI thread. Like the other Im methods, it starts from an empty JSONObject, lets the
 * chat manager fill it from param, and always replies through BackUI; without a chat manager the
 * callback gets the empty object.
 */
@UniJSMethod(uiThread = false)
    public void ImSaveChatHistory(String param, UniJSCallback callback){
	    _bios.VLog("ImSaveChatHistory"+param);
        JSONObject stat = new JSONObject();
        if( null!= _bios.GetChatMgr() ){
            _bios.GetChatMgr().AddChatInfos(param,stat);
        }
        _bios.BackUI(new UIMsgBlock(callback,stat));
    }

@UniJSMethod(uiThread = false)
    public void ImSaveFriends(String param, UniJSCallback callback){
	    _bios.VLog("ImSaveFriends"+param);
        JSONObject stat = new JSONObject();
        if( null!= _bios.GetChatMgr() ){
            _bios.GetChatMgr().SaveFriends(param,stat);
        }
        _bios.BackUI(new UIMsgBlock(callback,stat));
    }

@UniJSMethod(uiThread = false)
    public void ImSetRosterAttr(String param, UniJSCallback callback){
	    _bios.VLog("ImSetRosterAttr"+param);
        JSONObject stat = new JSONObject();
        if( null!= _bios.GetChatMgr() ){
            _bios.GetChatMgr().SetAbsAttr(param,stat);
        }
        _bios.BackUI(new UIMsgBlock(callback,stat));
    }




@UniJSMethod(uiThread = false)
    public void ImChatWater(String param, UniJSCallback callback){
	    _bios.VLog("ImChatWater"+param);
        JSONObject ret = new JSONObject();
        if( null!= _bios.GetChatMgr() ){
            _bios.GetChatMgr().GetMeetChatInfos(param,ret);
        }
        _bios.BackUI(new UIMsgBlock(callback,ret));
    }


@UniJSMethod(uiThread = false)
    public void ImLoadRoster(String param, UniJSCallback callback){
	    _bios.VLog("ImLoadRoster"+param);
        JSONObject roster = new JSONObject();
        if( null!= _bios.GetChatMgr() ){
            _bios.GetChatMgr().GetAbstract(param,roster);
        }
        _bios.BackUI(new UIMsgBlock(callback,roster));
    }
/**
 * Roster entry and chat history are removed in one manager call; stat carries whatever status the
 * manager writes into it.
 */
@UniJSMethod(uiThread = false)
    public void ImRemoveRosterAndHistory(String param, UniJSCallback callback){
	    _bios.VLog("ImRemoveRosterAndHistory"+param);
        JSONObject stat = new JSONObject();
        if( null!= _bios.GetChatMgr() ){
            _bios.GetChatMgr().RemoveAbstractAndHistory(param,stat);
        }
        _bios.BackUI(new UIMsgBlock(callback,stat));
    }

@UniJSMethod(uiThread = false)
    public void ImClearRosterUnread(String param, UniJSCallback callback){
	    _bios.VLog("ImClearRosterUnread"+param);
        JSONObject stat = new JSONObject();
        if( null!= _bios.GetChatMgr() ){
            _bios.GetChatMgr().ClearMeetChatUnRead(param,stat);
        }
        _bios.BackUI(new UIMsgBlock(callback,stat));
    }

@UniJSMethod(uiThread = false)
    public void ImLoadFriend(String param, UniJSCallback callback){
	    _bios.VLog("ImLoadFriend"+param);
        JSONObject friendInfo = new JSONObject();
        if( null!= _bios.GetChatMgr() ){
            _bios.GetChatMgr().GetFriends(param,friendInfo);
        }
        _bios.BackUI(new UIMsgBlock(callback,friendInfo));
    }

/**
 * Without a face check manager the callback gets code -1 at once; otherwise openCloudFaceService
 * receives param and the shared ret object.
 */
@UniJSMethod(uiThread = false)
    public void FaceCheckIdNo(String param, final UniJSCallback callback){
	_bios.VLog("FaceCheckIdNo"+param);
        final JSONObject ret = new JSONObject();
        if( null!=_bios.GetFaceCheckMgr()){
            _bios.GetFaceCheckMgr().openCloudFaceService(param,ret, new FaceCheckMgr.CheckCallback() {
                @Override
                public void onError(AsyncTasks.TaskBase task,int code){
                    // Only this error hook replies from this method, sending ret as the manager
                    // left it; no other reply is posted here.
                    _bios.BackUI(new UIMsgBlock(callback,ret));
                }
            });
        }else {
            ret.put("code", -1);
            _bios.BackUI(new UIMsgBlock(callback,ret));
        }
    }

    @UniJSMethod(uiThread = false)
    public void OpenCamera(int opt ,final UniJSCallback callback){
        _bios.VLog("BiosModule("+GetFlag()+") call OpenCamera");
        // Options rejected by CameraPageActivity.CheckOpt are answered with -100, and no camera
        // activity is started.
        if( !CameraPageActivity.CheckOpt(opt)){
            UIMsgBlock.SendBack(callback,-100,"opt not support");
            return;
        }
        _bios.OpenCameraActivity(opt, callback);
    }

    @UniJSMethod(uiThread = true)
    public void NavigateTo(JSONObject param, final UniJSCallback callback){
        // The target must sit under the key postion; without it the reply is -1 and no
        // LocationInfo is built.
        JSONObject target = param.getJSONObject("postion");
        if( null==target){
            UIMsgBlock.SendBack(callback,-1,"navigate target not find");
            return;
        }
        LocationInfo loc = new LocationInfo(target);
        loc.SetDesc(param.getString("desc"));
        // fastjson's getIntValue gives 0 when map is absent, so NavigateToLocation then receives
        // map 0.
        int map = param.getIntValue("map");
        try {
            _bios.NavigateToLocation(loc, map);
            UIMsgBlock.SendBack(callback,0,"success");
        } catch (ActivityException e) {
            _bios.VLog("call NavigateToLocation exception: "+e);
            UIMsgBlock.SendBack(callback,e.getCode(),e.getMessage());
        }
    }

    /**
     * GetAccount and GetGateway both reply with the stored object itself, or -1 when the account
     * manager holds none.
     */
    @UniJSMethod(uiThread = true)
    public void GetAccount(UniJSCallback callback){
        _bios.VLog("BiosModule("+GetFlag()+") call GetAccount");
        AccountInfo account = _bios.GetAccMgr().Account();
        if( null==account ){
            UIMsgBlock.SendBack(callback,-1,"no account info");
        }else {
            UIMsgBlock.SendBack(callback,account);
        }
    }

    @UniJSMethod(uiThread = true)
    public void GetGateway(UniJSCallback callback){
        _bios.VLog("BiosModule("+GetFlag()+") call GetGateway");
        GatewayInfo gateway = _bios.GetAccMgr().Gateway();
        if( null==gateway ){
            UIMsgBlock.SendBack(callback,-1,"no account info");
        }else {
            UIMsgBlock.SendBack(callback,gateway);
        }
    }

    @UniJSMethod(uiThread = false)
    public void AccountLogin(String url, JSONObject ext,  UniJSCallback callback){
        // With ext null, Login gets an empty guide code and no auth info. With guide_code present,
        // auth_info is read only from its nested key, so {guide_code: G} alone gives a null
        // auth_info.
        String guide_code="";
        JSONObject auth_info = null;
        if( null != ext){
            if( ext.containsKey("guide_code") ){
                guide_code =ext.getString("guide_code");
                if( ext.containsKey("auth_info") ){
                    auth_info = ext.getJSONObject("auth_info");
                }
            }else {
                // without a guide code the whole object is the auth info
                auth_info = ext;
            }
        }
        _bios.Login(url,guide_code,auth_info,false,callback);
    }

    @UniJSMethod(uiThread = false)
    public void AccountLogout(UniJSCallback callback){
        _bios.Logout(callback);
    }

    @UniJSMethod(uiThread = false)
    public void AccountRelink(UniJSCallback callback){
        _bios.relink(callback);
    }

    @UniJSMethod(uiThread = false)
    public void AccountBind(String index , JSONObject param, boolean type, UniJSCallback callback){
        _bios.Bind(index,param,type,callback);
    }

    /**
     * Replies with code 0 and whatever GetCurAttr returns, with no check for an absent value.
     */
    @UniJSMethod(uiThread = true)
    public void GetUserAttr(UniJSCallback callback){
        UIMsgBlock.SendBack(callback,0,"success", _bios.GetCurAttr());
    }

    @UniJSMethod(uiThread = true)
    public void LocalAcc(UniJSCallback callback){
        _bios.VLog("BiosModule("+GetFlag()+") call LocalAcc");
        LocalAccInfo acc = _bios.GetAccMgr().GetLocalAccInfo();
        UIMsgBlock.SendBack(callback,acc);
    }

    /**
     * Runs TryActive, switches the main activity to immersive mode, records the app version when
     * one is given, then lets VersionPreAuth answer; the build field is only logged.
     */
    @UniJSMethod(uiThread = true)
    public void GetVersion(JSONObject param, UniJSCallback callback){
        _bios.VLog("BiosModule("+GetFlag()+") call GetVersion build time:"+param.getString("build"));
        _bios.TryActive();
        // false hides the navigation and status bars; the result, -1 without a main activity, is
        // ignored here.
        ShowSystemUI(false);
        // A missing or empty version skips the app version update, but pre-auth below still runs.
        if( param.getString("version") != null && !param.getString("version").isEmpty() )
            _bios.UpdateAppver(param.getString("version"),param.getIntValue("vercode"));
        // Pre-auth owns the reply to the JS side, so this method sends no callback of its own.
        _bios.VersionPreAuth(callback);
    }

    /**
     * Welcoming and WakeUp answer identically, with the body's notify message.
     */
    @UniJSMethod(uiThread = true)
    public void Welcoming(UniJSCallback callback){
        _bios.VLog("BiosModule("+GetFlag()+") call Welcoming");
        UIMsgBlock.SendBack(callback, _bios.GetNotifyMsg());
    }

    @UniJSMethod(uiThread = true)
    public void WakeUp(UniJSCallback callback){
        _bios.VLog("BiosModule("+GetFlag()+") call WakeUp");
        UIMsgBlock.SendBack(callback, _bios.GetNotifyMsg());
    }

    /**
     * Only the LOAD_RES scheme is served: the prefix is stripped and ReadLocalFile replies with
     * the file. http and https URIs, and any other form, get -1 not support, the network ones
     * after a debug log.
     */
    @UniJSMethod(uiThread = false)
    public void LocalFile(String uri, final UniJSCallback callback){
        if( uri.startsWith(imagesutils.LOAD_RES)){
            String file = uri.substring(imagesutils.LOAD_RES.length());
            _bios.ReadLocalFile( file,callback);
        }else if(uri.startsWith(imagesutils.HTTP_RES)||uri.startsWith(imagesutils.HTTPS_RES)){
            _bios.DLog("get net res");
            _bios.BackUI(new UIMsgBlock(callback,-1,"not support"));
        }else {
            _bios.BackUI(new UIMsgBlock(callback,-1,"not support"));
        }
    }

    /**
     * Maps ShowSystemUI's result to the reply: -1 when there is no main activity, 0 after the
     * flags are applied.
     */
    @UniJSMethod(uiThread = true)
    public void ShowGestureBar(boolean show ,UniJSCallback callback){
        if( ShowSystemUI(show)!=0 ){
            UIMsgBlock.SendBack(callback,-1,"Internal Error");
        }else {
            UIMsgBlock.SendBack(callback,0,"success");
        }
    }

    /**
     * Always replies with code 0, passing the body's page object as it is.
     */
    @UniJSMethod(uiThread = true)
    public void GetAppPage(UniJSCallback callback){
        JSONObject defPage = _bios.AppPage();
        UIMsgBlock.SendBack(callback,0,defPage);
    }

    /**
     * Returns -1 when MainActivity yields null and 0 once the decor view flags are set; GetVersion
     * ignores the result, while ShowGestureBar reports it.
     */
    public int ShowSystemUI(boolean show){
        Activity activity =MainActivity();
        if( null==activity ){
            return -1;
        }
       // show true clears every flag so both bars return. false combines the layout flags, which
       // let content draw behind the bars, with the hide flags and IMMERSIVE_STICKY, so a swipe
       // brings the bars back only briefly.
       activity.getWindow().getDecorView().setSystemUiVisibility(show?0:(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));

       return 0;
    }

    /**
     * The SDK calls this for results of activities started with startActivityForResult;
     * ActivityWatch decides which request codes belong to this module.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        _bios.DLog("onActivityResult requestCode:"+requestCode+" result:"+resultCode);
        // Codes not registered with ActivityWatch are logged as a warning and dropped without a
        // reply.
        if (!ActivityWatch.IsWatchRequest(requestCode) )
        {
            _bios.WLog("onActivityResult requestCode:"+requestCode+" result:"+resultCode+" not def type");
            return;
        }
        // ActivityBack turns the result into a reply block for the pending JS callback; a null
        // block means there is nothing to send.
        UIMsgBlock msgBlock =ActivityWatch.ActivityBack(requestCode,resultCode,data);
        if( null!=msgBlock ){
            _bios.BackUI(msgBlock);
        }
    }
}
