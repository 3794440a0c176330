// Stand-in for the face verification SDK's entry point: the members FaceCheckMgr calls. Login
// checks the "inputData" carried in the Bundle; a verification passes only after a test's own
// SetVerifyPass(true). Callbacks run synchronously on the caller's thread.
package com.tencent.cloud.huiyansdkface.facelight.api;

import android.content.Context;
import android.os.Bundle;

import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyLoginListener;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyResultListener;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;
import com.tencent.cloud.huiyansdkface.facelight.process.FaceVerifyStatus;

import java.io.Serializable;

public class WbCloudFaceVerifySdk {
    private static final WbCloudFaceVerifySdk _inst = new WbCloudFaceVerifySdk();
    private static boolean _verify_pass = false;

    private InputData _input = null;

    public static WbCloudFaceVerifySdk getInstance() { return _inst; }

    /** Test hook: whether the next verifications succeed (default false). */
    public static void SetVerifyPass(boolean pass) { _verify_pass = pass; }

    public void initSdk(Context context, Bundle data, WbCloudFaceVerifyLoginListener listener) {
        InputData in = (InputData) data.getSerializable("inputData");
        String missing = in == null ? "inputData" : in.Missing();
        if (missing != null) {
            listener.onLoginFailed(new WbFaceError("WBFaceErrorDomainParams", "11000",
                    "传入参数有误", missing + " is empty"));
            return;
        }
        // Only keeps the inputs in memory, where the real SDK logs in over the network before
        // answering.
        _input = in;
        listener.onLoginSuccess();
    }

    /**
     * Answers at once with fixed scores of 100 or 0 rather than opening the real SDK's camera
     * flow.
     */
    public void startWbFaceVerifySdk(Context context, WbCloudFaceVerifyResultListener listener) {
        if (_input == null) {
            listener.onFinish(new WbFaceVerifyResult(false, "0", "0",
                    new WbFaceError("WBFaceErrorDomainParams", "11000", "传入参数有误", "not logged in")));
        } else if (_verify_pass) {
            listener.onFinish(new WbFaceVerifyResult(true, "100", "100", null));
        } else {
            listener.onFinish(new WbFaceVerifyResult(false, "100", "0",
                    new WbFaceError("WBFaceErrorDomainCompareServer", "66660011", "对比失败",
                            "similarity too low for " + _input.userId)));
        }
    }

    public void release() { _input = null; }

    public static class InputData implements Serializable {
        public final String faceId, orderNo, appId, version, nonce, userId, sign, licence;
        public final FaceVerifyStatus.Mode mode;

        public InputData(String faceId, String orderNo, String appId, String version, String nonce,
                String userId, String sign, FaceVerifyStatus.Mode mode, String licence) {
            this.faceId = faceId;
            this.orderNo = orderNo;
            this.appId = appId;
            this.version = version;
            this.nonce = nonce;
            this.userId = userId;
            this.sign = sign;
            this.mode = mode;
            this.licence = licence;
        }

        /** Name of the first null/empty input, or null when all are given. */
        String Missing() {
            String[] names = {"faceId", "orderNo", "appId", "version", "nonce", "userId", "sign", "licence"};
            String[] vals = {faceId, orderNo, appId, version, nonce, userId, sign, licence};
            for (int i = 0; i < vals.length; i++) {
                if (vals[i] == null || vals[i].isEmpty()) return names[i];
            }
            return null;
        }
    }
}
