/*
 * Keeps the signed-in account state and talks to two HTTP endpoints: a pre-auth endpoint fixed at
 * construction and an auth endpoint created on first use. PreAuth and AccAuth run synchronously,
 * throw HttpException and return null on an empty body. PreAuthTask and AuthOptTask queue the same
 * calls on the AsyncTasks worker; there DoTask calls back into the singleton from Get(), and the
 * result reaches a callback on that worker thread. A successful AuthRespon is applied by
 * UpdateAccountInfo, which rewrites the local account record and fills in the online account and
 * gateway; LogoutClear clears them again.
 */
package com.elravo.common;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.elravo.base.BiosBase;
import com.elravo.base.BiosHandler;
import com.elravo.common.account.AccountInfo;
import com.elravo.common.account.GatewayInfo;
import com.elravo.common.account.LocalAcc;
import com.elravo.common.account.LocalAccInfo;
import com.elravo.common.auth.AuthBase;
import com.elravo.common.auth.AuthReq;
import com.elravo.common.auth.AuthRespon;
import com.elravo.common.auth.PreAuthReq;
import com.elravo.common.auth.PreAuthRespon;
import com.elravo.utils.HttpException;
import com.elravo.utils.HttpUtils;

import java.util.Objects;

public class AccountMgr {

    public static final int AOPT_BIND   = 0x00;   //账号绑定
    public static final int AOPT_LOGIN  = 0x01;   //绑定登录
    public static final int AOPT_LANDR  = 0x03;   //绑定登录或者匿名登录
    public static final int AOPT_RELINK = 0x04;   //重新链接
    public static final int AOPT_LOGOUT= 0x100;   //退出登录
    public static final int AOPT_UNBIND= 0x200;   //解除绑定

    /**
     * Set only by Get(String, BiosHandler); Get() returns null until that overload has run once,
     * and later calls to that overload ignore their arguments.
     */
    private static AccountMgr _account_mgr;
    private LocalAcc  _local_acc;               //本地配置数据

    private AccountInfo  _account_info;			//登录的用户在线数据
    private GatewayInfo  _gateway_info;			//登录的用户可用的网关数据
    private HttpUtils _auth_svr;
    private HttpUtils _pre_svr;

    /**
     * Page value from the last successful auth response; it is empty until then and LogoutClear
     * does not reset it.
     */
    private String  _svr_page;
    private BiosHandler _bios_hdlr;

    public static AccountMgr Get()
    {   return _account_mgr;    }

    public static AccountMgr Get(String pre_auth_addr, BiosHandler hdlr)
    {
        if ( _account_mgr == null )
            _account_mgr = new AccountMgr(pre_auth_addr, hdlr);
        return _account_mgr;
    }

    public AccountMgr (String pre_auth_addr, BiosHandler hdlr)
    {
        _account_info = null;
        _gateway_info = null;
        _auth_svr = null;
        _svr_page = "";
        _bios_hdlr = null;

        _local_acc = LocalAcc.Get();
        _pre_svr = new HttpUtils(pre_auth_addr, hdlr);
        _bios_hdlr = hdlr;

        hdlr.DLog("create AccountMgr pre auth:" + pre_auth_addr
                + " read local acc:" + _local_acc.getAccId() );
    }

    public GatewayInfo Gateway()
    {   return _gateway_info;   }

    public void UpdateGateway(GatewayInfo value)
    {   _gateway_info = value; }

    public AuthRespon AccAuth(AuthReq auth_req) throws HttpException
    {
        // The auth endpoint is built lazily from BiosBase._acc_auth_addr unless UpAuthAddr set one
        // earlier; UpAuthAddr can also replace it later.
        if ( _auth_svr ==null )
        {
            _bios_hdlr.WLog("init auth svr be def acc auth addr:"
                    + BiosBase._acc_auth_addr);
            UpAuthAddr ( BiosBase._acc_auth_addr );
        }
        String sBody = _auth_svr.ApiPost("", auth_req.ToJson(), null);

        _bios_hdlr.VLog("call AccountMgr AccAuth flag:"
                + auth_req.getBase().getFlag() + " resp:" + sBody);
        // An empty body yields null instead of being parsed.
        return Objects.equals(sBody, "")
                ? null : AuthRespon.Parse(sBody);
    }

    /**
     * Returns -100 when the AsyncTasks singleton has not been created, otherwise InsertTask's
     * code: 0 when queued, -1 when the queue is full, -2 when the worker is stopped.
     */
    public int AccAuthAsync (AuthReq auth_req,
                             AccAuthCallBack fcbk)
    {
        AsyncTasks mgr = AsyncTasks.Get();
        if( mgr==null )return -100;

        AuthOptTask task = new AuthOptTask(auth_req, fcbk);
        return mgr.InsertTask( task );
    }

    public AuthReq MakeAuthReq (AuthBase base)
    {
        return MakeAuthReq(base, null, false);
    }

    /**
     * The single-argument overload passes nation=false, so by default a valid local account's
     * token is attached.
     */
    public AuthReq MakeAuthReq (AuthBase base,
                    JSONObject auth_ext, boolean nation)
    {
        AuthReq auth_req = new AuthReq(base);

        // 绑定需要匿名的账号uid，不能把原来账号传递
        if(!nation&&_local_acc!=null&&_local_acc.IsValid())
            auth_req.setToken(_local_acc);
        if ( auth_ext != null )
            auth_req.AddAuth( auth_ext );
        return auth_req;
    }

    public PreAuthRespon PreAuth(PreAuthReq req) throws HttpException
    {
        _bios_hdlr.VLog("call AccountMgr PreAuth req:" + req.ToJson());
        String sBody = _pre_svr.ApiPost("", req.ToJson(), null);

        _bios_hdlr.VLog("call AccountMgr PreAuth req:" + req.ToJson()
                + " resp:" + sBody);
        return Objects.equals(sBody, "")
                ? null : PreAuthRespon.Parse(sBody);
    }

    public int PreAuthAsync(PreAuthReq req,
                            PreAuthCallBack fcbk)
    {
        AsyncTasks mgr = AsyncTasks.Get();
        if( mgr==null )return -100;

        PreAuthTask task = new PreAuthTask(req, fcbk);
        return mgr.InsertTask( task );
    }

    public LocalAcc GetLocalAcc()
    {   return _local_acc;  }

    public LocalAccInfo GetLocalAccInfo()
    {   return _local_acc.GetInfo();    }

    /** 判断是否配置有离线账号信息*/
    public boolean HaveLocalAcc()
    {
        // An account id of 0 or less counts as no local account.
        return _local_acc != null && _local_acc.getAccId()>0;
    }

    public void LogoutClear ()
    {
        // Overwrites the local record with an empty key, session and platform and an id of 0
        // instead of removing it; clearing _account_info makes IsOnline false.
        _local_acc.UpdateAcc ("", 0L, "", "");
        _account_info = null;
        _gateway_info = null;
        _bios_hdlr.DLog("AccountMgr LogoutClear new local acc:"
                + _local_acc.getAccId());
    }

    public boolean UpdateAccountInfo(AuthRespon auth)
    {
        // A response with an empty key is rejected before anything is written, leaving the local
        // and online state unchanged.
        if ( Objects.equals(auth.getKey(), "") )
            return false;

        // 记录最后一次登录账号信息
        _local_acc.UpdateAcc( auth.getKey(), auth.GetUid(),
                auth.getGSess(), auth.getPF() );

        _svr_page = auth.getPage();
        _account_info = auth.GetAccount();
        // Stamps this device's "(manufacturer)model" string onto the account taken from the
        // response.
        _account_info.setDev( DeviceInfo.Model() );
        _gateway_info = auth.GetGateway();

        _bios_hdlr.DLog("AccountMgr UpdateAccountInfo new local acc:"
                + _local_acc.getAccId());
        return true;
    }

    public String SvrPage()
    {   return _svr_page;   }

    //判断是否已经登陆
    public boolean IsOnline()
    {
        return _account_info != null;
    }

    public AccountInfo Account()
    {   return _account_info;   }

    public boolean CheckPlatformBind (String bind)
    {
        // Reads the online account, so call this only after UpdateAccountInfo has succeeded; a
        // null bind list means no platform is bound.
        String[] bd = _account_info.getBinds();
        if(bd == null) return false;
        for(int i=0; i<bd.length; ++i){
            if(Objects.equals(bd[i],bind))
                return true;
        }
        return false;
    }

    public void UpAuthAddr(String addr)
    {   _auth_svr = new HttpUtils(addr, _bios_hdlr); }

    /**
     * Callback for PreAuthAsync that sends a finished PreAuthTask to PreAuthAns or ErrorBack
     * according to the response's code.
     */
    public abstract static class PreAuthCallBack
            extends AsyncTasks.TaskCallback
    {
        public abstract void PreAuthAns(PreAuthRespon resp);
        public abstract void ErrorBack(int nRet, String sErr);

        @Override
        public void callBack(AsyncTasks.TaskBase args)
        {
            // TaskDoing calls this only when DoTask returned 0, which for PreAuthTask means a
            // response with code 0; the code check repeats that test.
            PreAuthTask pa_task = (PreAuthTask)args;
            if( pa_task.Resp().getBc().CodeVal() != 0 ) {
                onError( args, pa_task.Resp().getBc().CodeVal() );
            } else {
                PreAuthAns( pa_task.Resp() );
            }
        }

        @Override
        public void onError(AsyncTasks.TaskBase t, int code)
        {
            PreAuthTask pa_task = (PreAuthTask)t;
            // Reports the code and message stored in the task's response and ignores the code
            // argument. Failures must therefore leave a response in the task, which DoTask does on
            // each of its failure paths after the manager lookup.
            ErrorBack( pa_task._resp.getBc().CodeVal(),
                    pa_task._resp.getBc().getMsg() );
        }
    }

    public static class PreAuthTask
            extends AsyncTasks.TaskBody
    {
        private PreAuthReq _req;
        private PreAuthRespon _resp;

        public PreAuthTask(PreAuthReq req,
                           AsyncTasks.TaskCallback back)
        {
            super( back );
            _req = req;
        }

        @Override
        public String TaskType()
        {   return "PreAuth";    }

        @Override
        public int DoTask() {
            VLog(" pre auth task:" + TaskId()
                    + " call do task req:" + _req.ToJson());

            // Returns 0 on success; otherwise the response's non-zero code, the HTTP error code,
            // or -1 for a missing manager, an empty reply or a reply that is not JSON.
            int ret = 0;
            AccountMgr mgr = AccountMgr.Get();
            if ( mgr == null )
            {
                WLog ( "get AccountMgr.Get() null" );
                return -1;
            }
            try
            {
                _resp = mgr.PreAuth(_req);
                // An empty reply is an error with a response of its own, so ErrorBack can report it.
                if( _resp == null )
                    _resp = new PreAuthRespon(-1, "empty reply");
                if( _resp.getBc().CodeVal()!=0 )
                    ret = _resp.getBc().CodeVal();
            }
            catch (HttpException e)
            {
                ret = e.getErrorcode();
                _resp = new PreAuthRespon(ret, e.getMessage());
            }
            catch (JSONException e)
            {
                // A reply that is not JSON is reported as an error too.
                ret = -1;
                _resp = new PreAuthRespon(ret, e.getMessage());
            }
            return ret;
        }

        public PreAuthRespon Resp()
        {   return _resp;   }
    }


    /**
     * Callback for AccAuthAsync. Subclasses supply onError, where Resp() may be null after an
     * empty or non-JSON reply.
     */
    public static abstract class AccAuthCallBack
            extends AsyncTasks.TaskCallback {

        public abstract void AuthAns(AuthRespon resp);

        @Override
        public void callBack(AsyncTasks.TaskBase args) {

            AuthOptTask auth_task = (AuthOptTask)args;

            if ( auth_task.Resp().getBc().CodeVal() != 0 ) {

                onError( args, auth_task.Resp().getBc().CodeVal());
            } else {

                AuthAns ( auth_task.Resp() );
            }
        }
    }

    public static class AuthOptTask extends AsyncTasks.TaskBody {

        private AuthReq _auth_req;
        private AuthRespon _resp;

        public AuthOptTask(AuthReq req,
                           AsyncTasks.TaskCallback back)
        {
            super( back );
            _auth_req = req;
        }

        @Override
        public String TaskType()
        {   return "accAuth";    }

        @Override
        public int DoTask()
        {
            VLog(" auth op task:" + TaskId()
                    + " call do task req:" + _auth_req.ToJson());

            // Returns 0 only with a non-null response whose code is 0; HTTP failures return the
            // exception's error code and leave _resp as it was.
            int ret = 0;
            AccountMgr mgr = AccountMgr.Get();
            if ( mgr == null )
            {
                WLog ( "get AccountMgr.Get() null" );
                return -1;
            }
            try
            {
                _resp = mgr.AccAuth ( _auth_req );
                // An empty reply leaves _resp null and reaches onError with -1.
                if ( _resp == null )
                    ret = -1;
                else if ( _resp.getBc().CodeVal() != 0 )
                    ret = _resp.getBc().CodeVal();
            }
            catch (HttpException e)
            {
                ret = e.getErrorcode();
            }
            catch (JSONException e)
            {
                // A reply that is not JSON leaves _resp null, as an empty one does.
                ret = -1;
            }
            return ret;
        }

        public AuthRespon Resp()
        {   return _resp;   }
    }

}
