// Stand-in for the face verification SDK: the verification mode given in InputData.
package com.tencent.cloud.huiyansdkface.facelight.process;

public class FaceVerifyStatus {
    public enum Mode { GRADE }
}
