/*
 * Runs a face-verification session through WbCloudFaceVerifySdk and reports the outcome as one
 * integer code. openCloudFaceService reads the session parameters from a JSON string and
 * initializes the SDK with a Bundle of options. Once the SDK login succeeds, it starts
 * verification. A login failure or a finished verification ends in one call to the stored
 * CheckCallback, passing the code kept in the caller's info object, and then the SDK is released.
 * Log output goes through the static BiosHandler, which all instances share.
 */
package com.elravo.facecheck;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elravo.base.BiosHandler;
import com.elravo.common.AsyncTasks;
import com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyLoginListener;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyResultListener;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;
import com.tencent.cloud.huiyansdkface.facelight.process.FaceVerifyStatus;

public class FaceCheckMgr {
    /**
     * Because this field is static, the handler set by the latest two-argument constructor serves
     * DLog for every instance; while it is null, log lines are dropped.
     */
    public static BiosHandler _hlr = null;

    public FaceCheckMgr() {
        _activity = null;
        _call_back = null;
    }

    public FaceCheckMgr(Activity activity, BiosHandler hlr) {
        _call_back = null;
        _activity = activity;
        _hlr = hlr;
    }

    public static void DLog(String s) {
        if (_hlr != null) { _hlr.DLog(s); }
    }

    public void openCloudFaceService(String authInfo, final JSONObject info, final CheckCallback callback) {
        // Writes -1 into the caller's own JSONObject; only a successful verification overwrites it
        // with 0, so every other ending reports -1.
        info.put("code", -1);
        // The SDK listeners below report through this field, not through the parameter.
        _call_back = callback;
        // Without an activity nothing starts, and the callback is called with code -1.
        if (_activity == null) { callback.onError(null, info.getInteger("code")); return; }
        DLog("openCloudFaceService Begin");
        // Reads the keys faceId, agreementNo, appid, version, nonce, uid, sig and licence; a
        // missing key gives null for that argument.
        JSONObject jsonObject = JSON.parseObject(authInfo);
        String faceId = jsonObject.getString("faceId");
        String orderNo = jsonObject.getString("agreementNo");
        String appId = jsonObject.getString("appid");
        String apiVersion = jsonObject.getString("version");
        String nonce = jsonObject.getString("nonce");
        String userId = jsonObject.getString("uid");
        String sign = jsonObject.getString("sig");
        String licence = jsonObject.getString("licence");
        // agreementNo is passed as the order number, and GRADE as the verification mode.
        WbCloudFaceVerifySdk.InputData inputData = new WbCloudFaceVerifySdk.InputData(faceId, orderNo, appId,
                apiVersion, nonce, userId, sign, FaceVerifyStatus.Mode.GRADE, licence);
        Bundle data = new Bundle();
        data.putSerializable("inputData", inputData);

        data.putString("WBFaceVerifyLanguage", "WBFaceVerifyLanguage_zh_cn"); // 语言：中文简体
        data.putString("colorMode", "white"); // 文字样式：白色字体
        data.putBoolean("videoUpload", false); // 不上传视频
        data.putBoolean("playVoice", false); // 不播放语音
        data.putBoolean("isLandscape", false); // 竖屏
        data.putBoolean("isFollowSystem", false);// 不跟随系统亮度
        data.putString("customerTipsInLive", "扫描人脸后与您身份证进行对比");
        data.putString("customerTipsInUpload", "已提交审核，请等待结果");
        data.putString("compareType", "idCard");
        data.putBoolean("isEnableLog", true); // 开启日志

        DLog("WbCloudFaceVerifySdk initSdk");
        // Verification starts only from onLoginSuccess; a failed login goes straight to the
        // callback.
        WbCloudFaceVerifySdk.getInstance().initSdk(_activity, data, new WbCloudFaceVerifyLoginListener() {
            @Override
            public void onLoginSuccess() {
                DLog("onLoginSuccess");
                WbCloudFaceVerifySdk.getInstance().startWbFaceVerifySdk(_activity, new WbCloudFaceVerifyResultListener() {
                    @Override
                    public void onFinish(WbFaceVerifyResult result) {
                        // A null result or a failed one leaves the code at -1; only isSuccess()
                        // sets it to 0.
                        if (result != null) {
                            if (result.isSuccess()) { // 刷脸成功
                                DLog("刷脸成功! liveRate="+ result.getLiveRate() +
                                        "; liveRate="+result.getLiveRate()+"; similarity="+ result.getSimilarity());
                                info.put("code", 0);
                            } else { // 刷脸失败
                                WbFaceError error = result.getError();
                                if (error != null) {
                                    DLog("刷脸失败！" + "domain=" + error.getDomain() + " ;code= " + error.getCode() + " ;desc=" +
                                            error.getDesc() + ";reason=" + error.getReason());
                                    if (error.getDomain().equals("WBFaceErrorDomainCompareServer")) {
                                        DLog( "对比失败，" + "liveRate=" +
                                                result.getLiveRate() + "; similarity=" + result.getSimilarity());
                                    }
                                } else {
                                    DLog("sdk返回error为空！");
                                }
                            }
                        } else {
                            DLog("sdk返回结果为空！");
                        }
                        DLog("返回结果");
                        // The callback is named onError but is called on success too, so the
                        // receiver must check the code, where 0 means the face check passed.
                        _call_back.onError(null, info.getInteger("code"));
                        WbCloudFaceVerifySdk.getInstance().release();
                    }
                });
            }

            @Override
            public void onLoginFailed(WbFaceError error) {
                DLog("onLoginFailed!");
                if (error != null) {
                    DLog("登录失败！" + "domain=" + error.getDomain() +
                            " ;code= " + error.getCode() +
                            " ;desc=" + error.getDesc() + ";reason=" + error.getReason());
                    // The domain only changes which message is logged; the reported code stays -1
                    // either way.
                    if (error.getDomain().equals("WBFaceErrorDomainParams")) {
                        DLog("传入参数有误！");
                    } else {
                        DLog("登录刷脸sdk失败！");
                    }
                } else {
                    DLog("sdk返回error为空！");
                }

                // A failed login never starts verification, so the code reported here is -1.
                _call_back.onError(null, info.getInteger("code"));
                WbCloudFaceVerifySdk.getInstance().release();
            }
        });
    }

    /**
     * The callback gets a null task from this class and the code taken from info.
     */
    abstract  public static class CheckCallback {
        abstract public void onError(AsyncTasks.TaskBase task, int code);
    }

    private Activity _activity;
    private CheckCallback _call_back;
}
