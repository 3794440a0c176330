/*
 * Drives CameraPageActivity the way the uni-app host does. OpenCamera from JS makes the host
 * activity start the page for a result, and the test builds that page from the recorded intent.
 * FakeCamera then acts as the user and the device, and onActivityResult hands the page's result
 * code and intent back to the module, which answers the JS callback. The host, started and ans
 * fields carry this state from Open to Ended. One TestHost with the cameras installed serves every
 * Open within a test. A separate test checks how CameraSupport matches fps ranges and preview
 * sizes.
 */
package com.elravo.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.hardware.camera2.CameraCharacteristics;
import android.util.Range;

import com.alibaba.fastjson.JSONObject;
import com.elravo.base.BiosBase;
import com.elravo.bios.R;
import com.elravo.bios.TestHost;
import com.elravo.utils.MSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FakeCamera.Session.class, FakeCamera.CaptureReader.class, FakeCamera.Album.class})
public class CameraPageTest {
    private TestHost host;
    private ShadowActivity.IntentForResult started;
    private TestHost.Answer ans;

    /** OpenCamera(opt) from JS, and the page the host activity was asked to start. */
    private CameraPageActivity Open(int opt) throws Exception {
        // Only the first Open in a test builds the host and installs the cameras; later calls
        // reuse both.
        if (host == null) {
            host = new TestHost();
            FakeCamera.Install();
        }
        ans = new TestHost.Answer();
        host.module.OpenCamera(opt, ans);
        // started is null when the module started no page; Open then returns null and the answer
        // comes straight from the module.
        started = shadowOf(host.host.get()).getNextStartedActivityForResult();
        return started == null ? null : Robolectric.buildActivity(CameraPageActivity.class, started.intent).setup().get();
    }

    /** The host hands the ended page's result to the module; JS gets its answer. */
    private JSONObject Ended(CameraPageActivity page) throws Exception {
        // This must run after the user action on the page, so that the page's result code and
        // intent are set.
        host.module.onActivityResult(started.requestCode, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        return ans.Await();
    }

    @Test
    public void QrPageAnswersCodeOfPickedImageAndOfCameraFrame() throws Exception {
        CameraPageActivity page = Open(CameraPageActivity.OPT_QR);
        FakeCamera.PickQr(page, "pay:42");
        assertEquals("pay:42", Ended(page).getJSONObject("data").getString("qrcode"));

        // A second page on the same host; this time the code comes from a camera frame rather than
        // from a picked image.
        page = Open(CameraPageActivity.OPT_QR);
        FakeCamera.Shoot(page, "seen:7");
        assertEquals("seen:7", Ended(page).getJSONObject("data").getString("qrcode"));
    }

    @Test
    public void SelfiePageAnswersPngThatLocalFileReads() throws Exception {
        CameraPageActivity page = Open(CameraPageActivity.OPT_SELFIE);
        FakeCamera.Shoot(page);
        JSONObject data = Ended(page).getJSONObject("data");
        byte[] png = Files.readAllBytes(Paths.get(data.getString("uri").substring("file://".length())));
        assertEquals(BiosBase.GetMd5(png), data.getString("md5"));
        // The frame FakeCamera delivers is a 240-pixel-wide QR bitmap, and the saved PNG keeps
        // that width.
        assertEquals(240, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());

        TestHost.Answer file = new TestHost.Answer();
        host.module.LocalFile(data.getString("uri"), file);
        // LocalFile reads the same file URI and answers its bytes as Base64, which must equal the
        // PNG byte for byte.
        assertArrayEquals(png, Base64.getDecoder().decode(file.Await().getJSONObject("data").getString("data")));
    }

    @Test
    public void PageEndsWithItsCode() throws Exception {
        // With option 2, no page is started: Open returns null and the module answers -100 by
        // itself.
        assertNull(Open(2));
        assertEquals(-100, ans.Await().getIntValue("code"));

        CameraPageActivity page = Open(CameraPageActivity.OPT_SELFIE);
        // Pressing the close button ends the page, and the answer then carries code 1.
        page.findViewById(R.id.tp_close_qr).performClick();
        assertEquals(1, Ended(page).getIntValue("code"));

        // Install granted CAMERA, so it is denied here to make the QR page ask for it; answering
        // that request with DENIED ends the page with -101.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        page = Open(CameraPageActivity.OPT_QR);
        ShadowActivity.PermissionsRequest asked = shadowOf(page).getLastRequestedPermission();
        page.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(-101, Ended(page).getIntValue("code"));
    }

    @Test
    public void SupportMatchesNearestFpsAndSize() {
        // A back camera with four fps ranges and the three FakeCamera.SIZES output sizes.
        CameraSupport sup = new CameraSupport(1, FakeCamera.Characteristics(CameraCharacteristics.LENS_FACING_BACK,
                new Range<>(10, 15), new Range<>(24, 24), new Range<>(15, 30), new Range<>(60, 60)));
        // Asking for 30 returns the range (15, 30); asking for 50 returns the fixed range (60,
        // 60).
        assertEquals(new Range<>(15, 30), sup.MatchFps(30));
        assertEquals(new Range<>(60, 60), sup.MatchFps(50));
        // The aspect ratio outweighs closeness: 4:3 asked, 640x480 wins over 1280x720.
        assertEquals("640x480", sup.MatchViewSize(new MSize(1000, 750)).toString());
        // 1200x680 is close to 16:9 (about 1.76), so the 1280x720 size is chosen.
        assertEquals("1280x720", sup.MatchViewSize(new MSize(1200, 680)).toString());
    }
}
