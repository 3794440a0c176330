/*
 * Holds the plug-in's shared state and runs its JS requests. InitBios runs at application start.
 * It tracks the resumed activity, creates the file store, the task worker and the account manager,
 * and opens the chat store of a stored account. TryActive starts the notification channel once the
 * host page exists. Login, logout, relink and bind build requests that SendAuth queues; AuthDone
 * then updates the account, the chat store and the push address. Asynchronous answers reach JS
 * through BackUI on the main looper, and notifications arriving through notifyProxy are posted as
 * NotifyComing events.
 */
package com.elravo.bios;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.elravo.base.ActivityWatch;
import com.elravo.base.BiosBase;
import com.elravo.base.UIMsgBlock;
import com.elravo.base.WebProxy;
import com.elravo.camera.CameraPageActivity;
import com.elravo.common.AccountMgr;
import com.elravo.common.AppVersion;
import com.elravo.common.AsyncTasks;
import com.elravo.common.DeviceInfo;
import com.elravo.common.FileStore;
import com.elravo.common.account.ClientProxy;
import com.elravo.common.account.GatewayClient;
import com.elravo.common.auth.AuthBase;
import com.elravo.common.auth.AuthDevice;
import com.elravo.common.auth.AuthReq;
import com.elravo.common.auth.AuthRespon;
import com.elravo.common.auth.PreAuthRespon;
import com.elravo.facecheck.FaceCheckMgr;
import com.elravo.im.ChatMgr;
import com.elravo.notify.NotifyParas;
import com.elravo.notify.mipush.MPManager;
import com.elravo.notify.notifyManager;
import com.elravo.notify.notifyMode;
import com.elravo.notify.notifyProxy;
import com.elravo.utils.ActivityException;
import com.elravo.utils.CJson;
import com.elravo.utils.LocationInfo;
import com.elravo.utils.imagesutils;

import java.util.Base64;
import java.util.List;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

/**
 * The core every BiosModule shares: start, accounts, chat store, pages and notifications. It is
 * the handler that the file store, the task worker and the managers log through.
 */
public class BiosBody extends BiosBase implements notifyProxy {
    /**
     * Event name used when a notification is posted to JS.
     */
    public static final String EVT_NOTIFY = "NotifyComing";
    private static final String TMP_PICTURE_DIR = "tmp_picture";

    private WebProxy _proxy = null;
    /**
     * The last resumed activity. It is cleared only when that activity is destroyed, so it can be
     * one that is paused.
     */
    private Activity _cur_act = null;
    /**
     * An orientation waiting for the next created activity; UNSPECIFIED means none is waiting.
     */
    private int _orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    private AccountMgr _acc_mgr = null;
    private ChatMgr _chat_mgr = null;
    /**
     * The uid the chat store was opened for, which lets OpenChat skip reopening it.
     */
    private long _chat_uid = 0;
    private AppVersion _app_ver = new AppVersion("", BuildConfig.BIOS_VER, BuildConfig.BUILD_FLAG);
    /**
     * The login address from the latest pre-auth reply; empty until one arrives.
     */
    private String _auth_url = "";
    /**
     * Makes TryActive's work run at most once.
     */
    private boolean _active = false;
    private notifyMode _notify = null;
    /**
     * The push poll address and token from the latest login reply; both are cleared at logout.
     */
    private String _push_url = "";
    private String _push_auth = "";
    /**
     * The latest notification received, returned by GetNotifyMsg.
     */
    private NotifyParas _notify_msg = null;

    public void VLog(String log) { Log.debug(log); }
    public void DLog(String log) { Log.debug(log); }
    public void WLog(String log) { Log.warn(log); }
    public void ELog(String log) { Log.error(log); }

    public void SetProxy(WebProxy proxy) { _proxy = proxy; }

    /**
     * Runs in the host's Application.onCreate, before any activity exists.
     */
    public void InitBios(Application application) {
        _app = application;
        // Registered before any activity exists, so the first activity is seen as well.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // A lock asked for before any activity existed reaches the first one, the main activity.
                if (_orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                    activity.setRequestedOrientation(_orientation);
                    // Reset, so only one activity receives the waiting lock.
                    _orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
                }
            }
            @Override
            public void onActivityStarted(Activity activity) { }
            @Override
            public void onActivityResumed(Activity activity) { _cur_act = activity; }
            @Override
            public void onActivityPaused(Activity activity) { }
            @Override
            public void onActivityStopped(Activity activity) { }
            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
            @Override
            public void onActivityDestroyed(Activity activity) {
                // Cleared only if the destroyed activity is still the current one.
                if (_cur_act == activity) _cur_act = null;
            }
        });
        FileStore.Create(this);
        AsyncTasks.Get(this);
        _acc_mgr = AccountMgr.Get(_pre_auth_addr, this);
        // A stored account gets its chat store at start, before any login.
        if (_acc_mgr.HaveLocalAcc()) OpenChat(_acc_mgr.GetLocalAcc().getAccId());
    }

    /**
     * Applies the lock to the current activity at once, or keeps it for the next created activity.
     */
    public void SetOrientation(int orientation) {
        Activity activity = CurActivity();
        if (activity != null) activity.setRequestedOrientation(orientation);
        else _orientation = orientation;
    }

    @Override
    public String internal() { return _app.getFilesDir().getAbsolutePath(); }

    @Override
    public String External() {
        // getExternalFilesDir gives null when external storage is unavailable, and then the
        // internal dir is used.
        java.io.File ext = _app.getExternalFilesDir(null);
        return ext == null ? internal() : ext.getAbsolutePath();
    }

    @Override
    public Application getApplication() { return _app; }

    @Override
    public Context GetContext() { return _app; }

    @Override
    public Activity CurActivity() { return _cur_act; }

    @Override
    public Activity MainActivity() { return _proxy == null ? null : _proxy.MainActivity(); }

    public void BackUI(UIMsgBlock block) {
        // Posts Send to the main looper, so callbacks run on the main thread whatever thread the
        // task ended on.
        new Handler(Looper.getMainLooper()).post(block::Send);
    }

    public AccountMgr GetAccMgr() { return _acc_mgr; }

    public ChatMgr GetChatMgr() { return _chat_mgr; }

    private void OpenChat(long uid) {
        // The same uid with an open store is a no-op; a new uid replaces the store.
        if (_chat_mgr != null && _chat_uid == uid) return;
        _chat_uid = uid;
        _chat_mgr = new ChatMgr(uid, this);
    }

    /**
     * What needs the main activity runs once, on the first call that finds it.
     */
    public void TryActive() {
        // Returns until the proxy has a main activity. The flag is set first, so a later call does
        // nothing.
        if (_active || MainActivity() == null) return;
        _active = true;
        // Only devices of the one maker checked here, with push ids set in _mipush_paras, use
        // MPManager, given the stored account's id when there is one. Otherwise a polling manager
        // starts with the current push address, which stays empty until a login reply sets it.
        if ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER) && !_mipush_paras.isEmpty()) {
            _notify = _acc_mgr.HaveLocalAcc()
                    ? new MPManager(this, _mipush_paras, _acc_mgr.GetLocalAcc().getAccIdStr())
                    : new MPManager(this, _mipush_paras);
        } else {
            notifyManager nm = new notifyManager(this, _push_url, _push_auth,
                    BiosConfig.NOTIFY_DELAY, BiosConfig.NOTIFY_PERIOD);
            _notify = nm;
            nm.Start(true);
        }
    }

    public void UpdateAppver(String version, int vercode) {
        VLog("update app version:" + version + " code:" + vercode);
        // Only the version name is kept; vercode is only logged. Later pre-auth and auth requests
        // carry the new version.
        _app_ver = new AppVersion(version, BuildConfig.BIOS_VER, BuildConfig.BUILD_FLAG);
    }

    public void VersionPreAuth(UniJSCallback callback) {
        int ret = _acc_mgr.PreAuthAsync(_app_ver.MakePAReq(), new AccountMgr.PreAuthCallBack() {
            @Override
            public void PreAuthAns(PreAuthRespon resp) {
                // The reply's auth address is the one a later login goes to.
                _auth_url = resp.getUrl() == null ? "" : resp.getUrl();
                BackUI(new UIMsgBlock(callback, 0, "success", resp));
            }

            @Override
            public void ErrorBack(int nRet, String sErr) {
                BackUI(new UIMsgBlock(callback, nRet, sErr));
            }
        });
        // A nonzero return means the task was not queued; that code is answered with "task queue
        // fail".
        if (ret != 0) BackUI(new UIMsgBlock(callback, ret, "task queue fail"));
    }

    private AuthDevice MakeDevice() {
        DeviceInfo dev = new DeviceInfo(true);
        // The device record carries the notification mode and token only after TryActive has made
        // a channel.
        return _notify == null ? new AuthDevice(dev) : new AuthDevice(_notify.NotifyMode(), _notify.NotifyToken(), dev);
    }

    private String LocalPlatform() {
        return _acc_mgr.GetLocalAcc().getPlatform();
    }

    public void Login(String url, String guide, JSONObject auth, boolean nation, UniJSCallback callback) {
        // The platform is empty when auth or its platform key is missing.
        String platform = auth == null || auth.getString("platform") == null ? "" : auth.getString("platform");
        AuthBase base = new AuthBase(AccountMgr.AOPT_LANDR, platform, guide, MakeDevice(), _app_ver);
        // An explicit url wins over the pre-auth address. When both are empty, the account
        // manager's address is not changed.
        String addr = url == null || url.isEmpty() ? _auth_url : url;
        if (!addr.isEmpty()) _acc_mgr.UpAuthAddr(addr);
        SendAuth(_acc_mgr.MakeAuthReq(base, auth, nation), callback);
    }

    public void Logout(UniJSCallback callback) {
        // Logout and relink take the platform from the stored account.
        SendAuth(_acc_mgr.MakeAuthReq(new AuthBase(AccountMgr.AOPT_LOGOUT, LocalPlatform(), MakeDevice(), _app_ver)), callback);
    }

    public void relink(UniJSCallback callback) {
        SendAuth(_acc_mgr.MakeAuthReq(new AuthBase(AccountMgr.AOPT_RELINK, LocalPlatform(), MakeDevice(), _app_ver)), callback);
    }

    public void Bind(String index, JSONObject param, boolean type, UniJSCallback callback) {
        // true binds and false unbinds; index takes the place login gives to the platform.
        AuthBase base = new AuthBase(type ? AccountMgr.AOPT_BIND : AccountMgr.AOPT_UNBIND, index, MakeDevice(), _app_ver);
        SendAuth(_acc_mgr.MakeAuthReq(base, param, false), callback);
    }

    private void SendAuth(AuthReq req, UniJSCallback callback) {
        int ret = _acc_mgr.AccAuthAsync(req, new AccountMgr.AccAuthCallBack() {
            @Override
            public void AuthAns(AuthRespon resp) {
                // The request's flag decides whether AuthDone clears or updates the account.
                AuthDone(req.getBase().getFlag(), resp, callback);
            }

            @Override
            public void onError(AsyncTasks.TaskBase task, int code) {
                // Uses the reply's own message when a reply arrived, otherwise "auth request
                // fail".
                AuthRespon resp = ((AccountMgr.AuthOptTask) task).Resp();
                BackUI(new UIMsgBlock(callback, code, resp == null ? "auth request fail" : resp.getBc().getMsg()));
            }
        });
        if (ret != 0) BackUI(new UIMsgBlock(callback, ret, "task queue fail"));
    }

    private void AuthDone(int flag, AuthRespon resp, UniJSCallback callback) {
        // Logout clears the account, the chat store and the push address, and calls Start(false)
        // on a polling manager before answering success.
        if (flag == AccountMgr.AOPT_LOGOUT) {
            _acc_mgr.LogoutClear();
            _chat_mgr = null;
            _push_url = "";
            _push_auth = "";
            if (_notify instanceof notifyManager) ((notifyManager) _notify).Start(false);
            BackUI(new UIMsgBlock(callback, 0, "success"));
            return;
        }
        // When the account cannot be updated, the answer is -1 and the chat store and push state
        // stay as they were.
        if (!_acc_mgr.UpdateAccountInfo(resp)) {
            BackUI(new UIMsgBlock(callback, -1, "no account key"));
            return;
        }
        // Order: the chat store for the new uid, then the push state, then the answer with the
        // account.
        OpenChat(resp.GetUid());
        PushUpdate(resp);
        BackUI(new UIMsgBlock(callback, 0, "success", _acc_mgr.Account()));
    }

    /**
     * The login reply's client proxy carries the push poll address and its secret.
     */
    private void PushUpdate(AuthRespon resp) {
        ClientProxy proxy = resp.Cli();
        // The client is read only when the reply has one. Without it, the previous address and
        // token stay.
        GatewayClient cli = proxy == null || proxy.Cli() == null ? null : CJson.ToObj(proxy.Cli(), GatewayClient.class);
        if (cli != null) {
            _push_url = cli.getAddr();
            _push_auth = cli.getToken();
        }
        // A polling manager gets the address and is started; the push-id manager instead gets the
        // account id.
        if (_notify instanceof notifyManager) {
            ((notifyManager) _notify).UpdateUrl(_push_url, _push_auth);
            ((notifyManager) _notify).Start(true);
        } else if (_notify instanceof MPManager) {
            ((MPManager) _notify).SetAccount(resp.getId());
        }
    }

    public String GetCurAttr() {
        // The attribute is null when the account is not online.
        return _acc_mgr.IsOnline() ? _acc_mgr.Account().getAttr() : null;
    }

    public JSONObject AppPage() {
        JSONObject page = new JSONObject();
        page.put("page", _acc_mgr.SvrPage());
        return page;
    }

    public NotifyParas GetNotifyMsg() { return _notify_msg; }

    @Override
    public void NotifyComing(NotifyParas paras) {
        // Stored before posting, so GetNotifyMsg has it even when no proxy is set.
        _notify_msg = paras;
        if (_proxy != null) _proxy.PostMsg(EVT_NOTIFY, paras.toJSO());
    }

    public void ReadLocalFile(String file, UniJSCallback callback) {
        int ret = FileStore.Get().AsyncFindFile(file, new FileStore.ReadFileCallBack() {
            @Override
            public void ReadFile(String path, byte[] data) {
                JSONObject ans = new JSONObject();
                // The uri is LOAD_RES followed by the found path; data is the file's bytes in
                // Base64.
                ans.put("uri", imagesutils.LOAD_RES + path);
                ans.put("data", Base64.getEncoder().encodeToString(data));
                BackUI(new UIMsgBlock(callback, ans));
            }

            @Override
            public void onError(AsyncTasks.TaskBase task, int code) {
                BackUI(new UIMsgBlock(callback, code, "file not find"));
            }
        });
        if (ret != 0) BackUI(new UIMsgBlock(callback, ret, "task queue fail"));
    }

    /**
     * Opens the map app at index map among those that take a geo: intent (the first one when the
     * index is out of range).
     */
    public void NavigateToLocation(LocationInfo loc, int map) throws ActivityException {
        Activity activity = MainActivity();
        if (activity == null) throw new ActivityException(-2, "no activity");
        String pos = loc.getLatitude() + "," + loc.getLongitude();
        String desc = loc.getDesc() == null ? "" : loc.getDesc();
        // For example, latitude 1.5, longitude 2.5 and desc "A B" give
        // geo:1.5,2.5?q=1.5,2.5(A%20B).
        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + pos + "?q=" + pos + "(" + Uri.encode(desc) + ")"));
        List<ResolveInfo> apps = activity.getPackageManager().queryIntentActivities(it, 0);
        if (apps.isEmpty()) throw new ActivityException(-3, "no map app");
        // An out-of-range index such as -1, or 5 with two apps, picks the first app.
        it.setPackage(apps.get(map >= 0 && map < apps.size() ? map : 0).activityInfo.packageName);
        try {
            activity.startActivity(it);
        } catch (ActivityNotFoundException e) {
            throw new ActivityException(-4, "open map fail:" + e.getMessage());
        }
    }

    public FaceCheckMgr GetFaceCheckMgr() {
        // A new manager each call, bound to the current activity, which can be null.
        return new FaceCheckMgr(CurActivity(), this);
    }

    /**
     * The page's answer comes back through BiosModule.onActivityResult.
     */
    public void OpenCameraActivity(int opt, UniJSCallback callback) {
        FileStore fs = FileStore.Get();
        fs.FileMakeDir(TMP_PICTURE_DIR);
        Intent it = new Intent(GetContext(), CameraPageActivity.class);
        it.putExtra(CameraPageActivity.OPT_TYPE, opt);
        it.putExtra(CameraPageActivity.TMP_PICTURE, fs.GetPath(TMP_PICTURE_DIR, false));
        // The callback is registered under a fresh request code before the start, so
        // onActivityResult can find it.
        int code = ActivityWatch.Watch(callback);
        if (_proxy == null || _proxy.StartActivityIntent(it, code) != 0) {
            // On failure the watch is removed; the cancel block ActivityBack returns is not sent,
            // and the callback instead gets -1 "start camera page fail".
            ActivityWatch.ActivityBack(code, 0, null);
            BackUI(new UIMsgBlock(callback, -1, "start camera page fail"));
        }
    }
}
