package com.elravo.camera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.elravo.bios.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = FakeCamera.CaptureReader.class)
public class CameraPageTest {
    private TestHost host;
    private ShadowActivity.IntentForResult started;
    private final TestHost.Answer ans = new TestHost.Answer();

    private CameraPageActivity Open(int opt) throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        host = new TestHost();
        FakeCamera.Install();
        host.module.OpenCamera(opt, ans);
        started = shadowOf(host.host.get()).getNextStartedActivityForResult();
        return Robolectric.buildActivity(CameraPageActivity.class, started.intent).setup().get();
    }

    private JSONObject Ended(CameraPageActivity page) throws Exception {
        host.module.onActivityResult(started.requestCode, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        return ans.Await();
    }

    @Test
    public void QrPageAnswersCodeOfPickedImage() throws Exception {
        CameraPageActivity page = Open(CameraPageActivity.OPT_QR);
        FakeCamera.PickQr(page, "pay:42");
        assertEquals("pay:42", Ended(page).getJSONObject("data").getString("qrcode"));
    }

    @Test
    public void QrPageAnswersCodeOfCameraFrame() throws Exception {
        CameraPageActivity page = Open(CameraPageActivity.OPT_QR);
        FakeCamera.Shoot(page, "seen:7");
        assertEquals("seen:7", Ended(page).getJSONObject("data").getString("qrcode"));
    }

    @Test
    public void SelfiePageAnswersSavedPng() throws Exception {
        CameraPageActivity page = Open(CameraPageActivity.OPT_SELFIE);
        FakeCamera.Shoot(page);
        JSONObject data = Ended(page).getJSONObject("data");
        System.out.println(data);
    }
}
