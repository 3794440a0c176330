/*
 * Calls FaceCheckIdNo with an auth JSON and reads the code under data. It expects 0 when the SDK
 * is set to pass, and -1 for an empty agreementNo, for a failed verification, and when the host
 * activity has been destroyed.
 */
package com.elravo.facecheck;

import static org.junit.Assert.assertEquals;

import com.elravo.bios.TestHost;
import com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FaceCheckTest {
    /**
     * All eight fields are filled; the second check empties agreementNo by replacing its value
     * "o1".
     */
    private static final String AUTH = "{\"faceId\":\"f1\",\"agreementNo\":\"o1\",\"appid\":\"a1\",\"version\":\"1.0.0\","
            + "\"nonce\":\"n1\",\"uid\":\"u1\",\"sig\":\"s1\",\"licence\":\"l1\"}";

    private static int Check(TestHost host, String auth) throws Exception {
        TestHost.Answer ans = new TestHost.Answer();
        host.module.FaceCheckIdNo(auth, ans);
        // The verification result is taken from data.code, not from the top-level code.
        return ans.Await().getJSONObject("data").getIntValue("code");
    }

    @Test
    public void FaceCheckAnswersTheVerification() throws Exception {
        TestHost host = new TestHost();
        WbCloudFaceVerifySdk.SetVerifyPass(true);
        assertEquals(0, Check(host, AUTH));
        // The SDK's login refuses a missing input.
        assertEquals(-1, Check(host, AUTH.replace("\"o1\"", "\"\"")));
        WbCloudFaceVerifySdk.SetVerifyPass(false);
        assertEquals(-1, Check(host, AUTH));
        // With no activity to run on, the check still answers.
        WbCloudFaceVerifySdk.SetVerifyPass(true);
        // The SDK is set to pass just before this, so the -1 that follows comes only from the
        // destroyed host activity.
        host.host.pause().stop().destroy();
        assertEquals(-1, Check(host, AUTH));
    }
}
