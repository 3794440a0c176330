// Stand-in for the face verification SDK: the outcome handed to onFinish.
package com.tencent.cloud.huiyansdkface.facelight.api.result;

public class WbFaceVerifyResult {
    private final boolean success;
    private final String liveRate, similarity;
    private final WbFaceError error;

    public WbFaceVerifyResult(boolean success, String liveRate, String similarity, WbFaceError error) {
        this.success = success;
        this.liveRate = liveRate;
        this.similarity = similarity;
        this.error = error;
    }

    public boolean isSuccess() { return success; }

    public String getLiveRate() { return liveRate; }

    public String getSimilarity() { return similarity; }

    public WbFaceError getError() { return error; }
}
