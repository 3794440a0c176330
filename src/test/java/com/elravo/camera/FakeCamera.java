/*
 * Plays the Android camera side for CameraPageActivity under Robolectric. Install registers two
 * cameras built by Characteristics, turns on the camera feature and grants permissions. PickQr and
 * Shoot then act as the user on the page's views. Shoot creates the preview surface, runs the
 * camera loopers and fires the frame that Session kept from setRepeatingRequest. When the page
 * then calls capture, Session copies the static scene JPEG into the matching CaptureReader, whose
 * acquireLatestImage returns it once as a JpegImage. Session and CaptureReader share state through
 * static fields, so only one shot can be in flight at a time.
 */
package com.elravo.camera;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.media.Image;
import android.media.ImageReader;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Range;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.elravo.bios.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays the device for a CameraPageActivity: a back camera "0" and a front camera "1" (as phones
 * number them), the album picker and the capture frames. Its pages need
 * {@code @Config(shadows = {FakeCamera.Session.class, FakeCamera.CaptureReader.class,
 * FakeCamera.Album.class})}.
 */
public class FakeCamera {
    /**
     * Every camera built by Characteristics offers exactly these three output sizes.
     */
    public static final Size[] SIZES = {new Size(640, 480), new Size(1280, 720), new Size(1920, 1080)};

    public static void Install() {
        Application app = RuntimeEnvironment.getApplication();
        CameraManager cm = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cm).addCamera("0", Characteristics(CameraCharacteristics.LENS_FACING_BACK));
        shadowOf(cm).addCamera("1", Characteristics(CameraCharacteristics.LENS_FACING_FRONT));
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        // Granting CAMERA up front lets pages open the camera without a permission request; a test
        // that wants the request must deny it first.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * A varargs parameter of a generic type needs the unchecked suppression.
     */
    @SuppressWarnings("unchecked")
    public static CameraCharacteristics Characteristics(int facing, Range<Integer>... fps) {
        CameraCharacteristics cc = ShadowCameraCharacteristics.newCameraCharacteristics();
        StreamConfigurationMapBuilder map = StreamConfigurationMapBuilder.newBuilder();
        for (Size s : SIZES) map.addOutputSize(s);
        shadowOf(cc).set(CameraCharacteristics.LENS_FACING, facing);
        shadowOf(cc).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map.build());
        // When no fps ranges are passed, the camera offers (15, 30) and (30, 30).
        shadowOf(cc).set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES,
                fps.length > 0 ? fps : new Range[] {new Range<>(15, 30), new Range<>(30, 30)});
        return cc;
    }

    /** The user picks, in the album, a PNG showing a QR code of text. */
    public static void PickQr(CameraPageActivity page, String text) throws Exception {
        // The click makes the page start the album chooser for a result, which is read back on the
        // next line.
        page.findViewById(R.id.select_image).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(page).getNextStartedActivityForResult();
        File png = new File(page.getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A 240x240 QR bitmap is written as a PNG into the page's cache dir; its file URI
            // becomes the chooser's result, and Album decodes it.
            Qr(text).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(page).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // Idling the main looper lets the page handle the result and finish.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void Shoot(CameraPageActivity page) throws Exception {
        Shoot(page, "fake camera");
    }

    /**
     * The preview surface appears and the camera session opens; "take picture" is pressed (on the
     * selfie page) and a preview frame completes. A still capture the page then asks for delivers
     * a JPEG showing a QR code of text.
     */
    public static void Shoot(CameraPageActivity page, String text) throws Exception {
        // Pages use different ids for their preview view, so whichever one is present is used.
        SurfaceView preview = page.findViewById(R.id.preview_layout) != null
                ? page.findViewById(R.id.preview_layout) : page.findViewById(R.id.tp_preview_layout);
        // Robolectric's holder never creates a surface on its own, so every registered callback's
        // surfaceCreated is called here by hand.
        for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) cb.surfaceCreated(preview.getHolder());
        // Lets the camera's background loopers open the device and the session; this is where
        // setRepeatingRequest sets Session.frame.
        IdleCamera();
        View take = page.findViewById(R.id.take_picture);
        // take is null on pages that have no take_picture button, and then no click happens.
        if (take != null) take.performClick();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Qr(text).compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        // scene has to be set before frame runs, because a capture the page asks for in the frame
        // callback copies scene.
        Session.scene = jpeg.toByteArray();
        // frame is only set once setRepeatingRequest has run, so the session must already be open
        // at this point.
        Session.frame.run();
        // The completed frame is posted to the camera handler, so the camera loopers run first,
        // then the main looper delivers the page's result.
        IdleCamera();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs what the camera's background threads have queued. */
    private static void IdleCamera() {
        // The main looper is skipped here; callers idle it themselves when they need to.
        for (Looper l : ShadowLooper.getAllLoopers()) {
            if (l != Looper.getMainLooper()) shadowOf(l).idle();
        }
    }

    public static Bitmap Qr(String text) throws Exception {
        // Encodes a 240x240 matrix; each set module becomes opaque black and every other pixel
        // opaque white.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap bmp = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) bmp.setPixel(x, y, m.get(x, y) ? 0xff000000 : 0xffffffff);
        }
        return bmp;
    }

    /**
     * Robolectric's ImageReader, whose next image is the JPEG the camera wrote into its surface
     * (its own images carry no planes).
     */
    @Implements(ImageReader.class)
    public static class CaptureReader extends ShadowImageReader {
        /**
         * Maps each surface an ImageReader handed out to that reader's shadow, so Session.capture
         * can find the reader behind a request target. The map is static and shared by all
         * readers.
         */
        static final Map<Surface, CaptureReader> readers = new HashMap<>();
        byte[] frame;

        @Implementation
        protected Surface nativeGetSurface() {
            Surface s = super.nativeGetSurface();
            readers.put(s, this);
            return s;
        }

        @Implementation
        protected Image acquireLatestImage() {
            // Each frame is handed out once; clearing it makes later calls return null until the
            // next capture.
            byte[] data = frame;
            frame = null;
            return data == null ? null : new JpegImage(data);
        }
    }

    /**
     * The capture session: the preview request's frames complete on demand, and a still capture
     * writes the scene into the capture surface.
     */
    @Implements(value = CameraCaptureSessionImpl.class, isInAndroidSdk = false)
    public static class Session extends ShadowCameraCaptureSessionImpl {
        /**
         * Set by setRepeatingRequest; each run posts one onCaptureCompleted, with a null result,
         * to the request's handler.
         */
        static Runnable frame;
        /**
         * The JPEG bytes Shoot sets, which capture copies into the reader behind each target.
         */
        static byte[] scene;
        /**
         * The real session object, passed back to the callbacks as their session.
         */
        @RealObject CameraCaptureSession self;

        @Implementation
        protected int setRepeatingRequest(CaptureRequest req, CameraCaptureSession.CaptureCallback cb, Handler h) {
            frame = () -> h.post(() -> cb.onCaptureCompleted(self, req, null));
            return 1;
        }

        @Implementation
        protected int capture(CaptureRequest req, CameraCaptureSession.CaptureCallback cb, Handler h) {
            for (Surface target : req.getTargets()) {
                CaptureReader reader = CaptureReader.readers.get(target);
                // Targets with no CaptureReader, such as the preview surface, are skipped.
                if (reader == null) continue;
                reader.frame = scene;
                // Locking and posting a canvas on the reader's surface is how Robolectric's
                // ImageReader signals a new image to its listener.
                target.unlockCanvasAndPost(target.lockCanvas(null));
            }
            return 1;
        }
    }

    /** The album's images, decoded as the framework does (Robolectric's own gives a blank 100x100). */
    @Implements(MediaStore.Images.Media.class)
    public static class Album {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
            // The stream is closed after decoding; decodeStream returns null if the bytes are not
            // an image.
            try (InputStream in = cr.openInputStream(url)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /**
     * A bare Image that carries JPEG bytes; only the format and the single plane hold data, and
     * width, height and timestamp are all 0.
     */
    static class JpegImage extends Image {
        final byte[] data;

        JpegImage(byte[] data) { this.data = data; }

        public int getFormat() { return ImageFormat.JPEG; }
        public int getWidth() { return 0; }
        public int getHeight() { return 0; }
        public long getTimestamp() { return 0; }
        public int getTransform() { return 0; }
        public int getScalingMode() { return 0; }
        public void close() { }

        /**
         * One plane whose buffer wraps the whole JPEG; each call wraps it afresh, starting at
         * position 0.
         */
        public Plane[] getPlanes() {
            return new Plane[] {new Plane() {
                public int getRowStride() { return 0; }
                public int getPixelStride() { return 0; }
                public ByteBuffer getBuffer() { return ByteBuffer.wrap(data); }
            }};
        }
    }
}
