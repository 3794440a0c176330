/*
 * Wraps the Camera2 API so a caller can open one camera onto one or two surfaces, run a repeating
 * preview and take still captures, and get progress back as numbered messages through
 * CameraCaller.SendMsg. The constructor checks for a camera feature and service, indexes each
 * numerically named camera's capabilities, and starts a background handler thread on which the
 * camera callbacks run. OpenCamera stores the surfaces and opens the device; CameraState.onOpened
 * builds the request builders and calls Resumed, which creates the session;
 * CameraSession.onConfigured then starts the repeating preview. Paused closes only the session,
 * and Stop tears down session, device and thread in that order.
 */
package com.elravo.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Range;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.elravo.utils.MSize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Camera2Proxy {
    /**
     * Status values carried as the object of a BM_CAMERA_STA message; the session callbacks here
     * send CST_SESSION_CLOSE and CST_CONFIGURE_FAIL.
     */
    public enum CameraStaType {
        CST_CAMERA_INIT,
        CST_CAMERA_CLOSE,
        CST_SESSION_OPEN,
        CST_CONFIGURE_ERROR,
        CST_CONFIGURE_FAIL,
        CST_SESSION_CLOSE
    }
    /**
     * Session callbacks keep _cm_session in step with the live session, which is what Working
     * reports.
     */
    public class CameraSession extends CameraCaptureSession.StateCallback{

        @Override
        public void onClosed(@NonNull CameraCaptureSession session) {
            // Clearing the field lets Working return false, so a later Resumed can build a new
            // session.
            _cm_session = null;
            _caller.SendMsg(CameraCaller.BackMsg.BM_CAMERA_STA.ordinal(), CameraStaType.CST_SESSION_CLOSE);
        }

        @Override
        public void onConfigureFailed(@NonNull CameraCaptureSession session) {
            _caller.SendMsg(CameraCaller.BackMsg.BM_CAMERA_STA.ordinal(), CameraStaType.CST_CONFIGURE_FAIL);
        }

        @Override
        public void onConfigured(@NonNull CameraCaptureSession session) {
            // The session is stored before the repeating request so that TakePicture and Paused
            // can reach it.
            _cm_session = session;
            _caller.Log().debug("camera session onConfigured");
            try {
                // Preview repeats with the builder made in onOpened; every started frame sends
                // BM_PRE_READY and every completed frame sends BM_AF_COMPLETE, so both messages
                // arrive once per frame, not once per session.
                _cm_session.setRepeatingRequest(_pre_view_blr.build(),
                        new CameraCaptureSession.CaptureCallback() {
                            @Override
                            public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
                                super.onCaptureCompleted(session, request, result);
                                _caller.SendMsg(CameraCaller.BackMsg.BM_AF_COMPLETE.ordinal(), null);
                            }

                            @Override
                            public void onCaptureStarted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, long timestamp, long frameNumber) {
                                _caller.SendMsg(CameraCaller.BackMsg.BM_PRE_READY.ordinal(), null);
                            }
                        },
                        _bg_handler);
            } catch (Exception e) {
                // Any failure while starting the preview closes the session, clears the field and
                // is reported as a configure failure.
                _cm_session.close();
                _cm_session = null;
                _caller.SendMsg(CameraCaller.BackMsg.BM_CAMERA_STA.ordinal(), CameraStaType.CST_CONFIGURE_FAIL);
            }
        }
    }

    /**
     * Device callbacks; the fps range given at construction is applied only to the preview
     * builder.
     */
    public class CameraState extends CameraDevice.StateCallback{
        protected Range<Integer> _fps;
        public CameraState(Range<Integer> fps) {
            super();
            _fps = fps;
        }

        /**
         * Builds a request from the given template aimed at one surface; a null fps leaves the
         * auto-exposure frame rate range at the template's default.
         */
        public CaptureRequest.Builder MakeBuilder(CameraDevice dev, int template, Surface target, Range<Integer>fps) throws CameraAccessException {
            CaptureRequest.Builder builder = dev.createCaptureRequest(template);
             builder.addTarget(target);
            if (fps != null) {
                builder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, fps);
            }
            return builder;
        }
        @Override
        public void onDisconnected(@NonNull CameraDevice dev) {
            // Closing and clearing both fields makes Resumed, Paused and TakePicture see no device
            // or session until OpenCamera is called again.
            dev.close();
            _cm_device = null;
            _cm_session = null;
        }

        @Override
        public void onError(@NonNull CameraDevice dev, int error) {
            dev.close();
            _cm_device = null;
            _cm_session = null;
        }

        @Override
        public void onOpened(@NonNull CameraDevice dev) {
            _cm_device = dev;
            try {
                // Index 0 holds the preview surface because OpenCamera always adds it first.
                _pre_view_blr = MakeBuilder(dev, CameraDevice.TEMPLATE_PREVIEW, _out_sfs.get(0),_fps);
                if (_pre_view_blr != null) {
                    // auto focus
                    _pre_view_blr.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                }
                // The still-capture builder exists only when a second surface was given; without
                // it TakePicture returns false.
                if (_out_sfs.size() > 1) {
                    _tp_blr = MakeBuilder(dev, CameraDevice.TEMPLATE_STILL_CAPTURE, _out_sfs.get(1),null);
                }
            } catch (CameraAccessException e) {
                _caller.Log().error("create capture request exception:" + e.getMessage());
            }

            // With _cm_device now set, Resumed creates the capture session on the stored surfaces.
            Resumed();
        }
    }
    protected CameraCaller _caller = null;
    protected CameraManager cameraMgr = null;
    private HandlerThread _bg_thread = null;
    private Handler _bg_handler = null;
    private CameraDevice _cm_device = null;
    private CameraCaptureSession _cm_session = null;
    /**
     * Output surfaces in fixed order, preview at 0 and optional still target at 1; every session
     * is created with this whole list.
     */
    private final List<Surface> _out_sfs = new ArrayList<>();
    private CaptureRequest.Builder _pre_view_blr = null;
    private CaptureRequest.Builder _tp_blr = null;

    /**
     * Capabilities keyed by numeric camera id, filled once by GetCameras during construction.
     */
    private final Map<Integer, CameraSupport> _support_maps = new HashMap<>();

    /**
     * Returns null when the id has no recorded capabilities or when CameraPara.Fitter rejects the
     * requested sizes and fps against them.
     */
    public CameraPara MakePara(int id, MSize pvsize, MSize tpsize, int fps)
    {
        CameraSupport sup = GetSupport(id);
        if (sup == null) {
            return null;
        }
        CameraPara para = new CameraPara(id, pvsize, tpsize, fps);
        if (!para.Fitter(sup)) {
            return null;
        }
        return para;
    }

    /**
     * Returns false without opening when CAMERA permission is not granted or openCamera throws;
     * true means only that the open request was sent, since the device arrives later in
     * CameraState.onOpened.
     */
    public boolean OpenCamera(String id, Surface pv, Surface tk, Range<Integer>fps){
        int permissionCheck = ContextCompat.checkSelfPermission(_caller.GetActivity(), Manifest.permission.CAMERA);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        // The preview surface must go first. onOpened reads it from index 0. Surfaces of an earlier
        // open are dropped.
        _out_sfs.clear();
        _out_sfs.add(pv);
        if (tk != null) {
            _out_sfs.add(tk);
        }
        try {
            // Device callbacks go to _bg_handler, so this relies on init_bg_handler having run in
            // the constructor.
            cameraMgr.openCamera(id, new CameraState(fps), _bg_handler);
            return true;
        } catch (CameraAccessException e) {
            _caller.Log().error("open camera id:" + id + " exception:" + e.getMessage());
        }
       return false;
    }

    public boolean OpenCamera(String id, Surface pv, Range<Integer>fps)
    {
        return OpenCamera(id, pv, null, fps);
    }
    /**
     * Same as the full form with no still-capture size.
     */
    public CameraPara MakePara(int id, MSize pvsize, int fps)
    {
        return MakePara(id, pvsize, null, fps);
    }
    /**
     * Logs the requested and the fitted preview size; returns null when the id has no support
     * entry or Fitter rejects the size.
     */
    public CameraPara MakePara(int id, MSize pvsize)
    {
        CameraSupport sup = GetSupport(id);
        if (sup == null) {
            return null;
        }
        _caller.Log().debug("set camera perview size " + pvsize);
        CameraPara para = new CameraPara(id, pvsize);
        para.Fitter(sup);
        _caller.Log().debug("use camera perview size " + para.PvSize());
        if (!para.Fitter(sup)) {
            return null;
        }
        return para;
    }
    /**
     * A null preview size is handed on to CameraPara as it is.
     */
    public CameraPara MakePara(int id)
    {
        return MakePara(id,null);
    }
    /**
     * Uses the camera id that a default CameraPara reports.
     */
    public CameraPara MakePara() {
        CameraPara para = new CameraPara();
        CameraSupport sup = GetSupport(para.CameraId());
        if (sup == null){
            return null;
        }
        para.Fitter(sup);
        if (!para.Fitter(sup)) {
            return null;
        }
        return para;
    }

    /**
     * When InitCheck fails, the camera list and thread are left unset and IsValid reports false,
     * which Make turns into a null result.
     */
    public Camera2Proxy(CameraCaller c) {
        _caller = c;
        if (!InitCheck(c.GetActivity())) {
            _caller.Log().error("Camera2Proxy init check error");
            return;
        }
        GetCameras();
        init_bg_handler();
    }

    private void GetCameras() {
        if (cameraMgr == null) {
            return;
        }
        try {
            final String[] ids = cameraMgr.getCameraIdList();
            for (String id : ids) {
                try {
                    _caller.Log().debug("getCameras:" + id);
                    // Ids that do not parse as decimal integers are skipped and get no
                    // CameraSupport entry; an id of "1" is stored under key 1.
                    int i = Integer.parseInt(id);
                    _support_maps.put(i, new CameraSupport(i, cameraMgr.getCameraCharacteristics(id)));
                } catch (NumberFormatException e) {
                }
            }
        } catch (CameraAccessException e) {
            _caller.Log().error("getCameras CameraAccessException:" + e.getMessage(), e);
        }
        // Front and back ids are static fields of CameraSupport, logged after every camera has
        // been indexed.
        _caller.Log().debug("get cameras id front:"+ CameraSupport.iFrontId + " back:" + CameraSupport.iBackId);
    }

    private boolean InitCheck(final Activity context) {
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            _caller.Log().debug("Camera not supported");
            return false;
        }
        cameraMgr = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        if (cameraMgr == null) {
            _caller.Log().debug("get camera service fails");
            return false;
        }
        _caller.Log().debug("Camera2Proxy init check ok");
        return true;
    }

    /**
     * Factory that returns null instead of an instance whose camera service could not be obtained.
     */
    public static Camera2Proxy Make(CameraCaller c) {
        Camera2Proxy cam = new Camera2Proxy(c);
        if (!cam.IsValid()) {
            return null;
        }
        return cam;
    }

    /**
     * Ids with no support entry are ignored.
     */
    private void UpdateCameraAvailability(int id, boolean available) {
        CameraSupport cam = GetSupport(id);
        if (cam != null) {
            cam.SetAvailability(available);
        }
    }
    /**
     * Each part is created only if missing, so repeated calls reuse the same thread and handler.
     */
    private void init_bg_handler() {
        if (_bg_thread == null) {
            _bg_thread = new HandlerThread("background");
            _bg_thread.start();
        }
        if (_bg_handler == null) {
            _bg_handler = new Handler(_bg_thread.getLooper());
        }
    }

    public Handler BgHandler()
    {
        return _bg_handler;
    }

    public CameraSupport GetSupport(int id) {
        return _support_maps.get(id);
    }

    public boolean IsValid() {
        return cameraMgr != null;
    }

    /**
     * Closes only the session; the device stays open so Resumed can rebuild a session without
     * reopening the camera.
     */
    public void Paused() {
        if (_cm_device == null || !Working()) {
            return;
        }
        _cm_session.close();
        _cm_session = null;
    }

    /**
     * Does nothing without a device or while a session is held, so a second call does not create a
     * second session; the new session arrives later in CameraSession.onConfigured.
     */
    public void Resumed() {
        if (_cm_device == null || Working()) {
            return;
        }
        try {
            _cm_device.createCaptureSession(_out_sfs, new CameraSession(), _bg_handler);
        } catch (CameraAccessException e) {
            _caller.Log().error("create capture session exception:" + e.getMessage());
        }
    }

    /**
     * The session is closed before the device that owns it, then the background thread ends.
     */
    public void Stop() {
        Paused();
        if (_cm_device != null) {
            _cm_device.close();
            _cm_device = null;
        }
        if (_bg_thread != null) {
            // quitSafely lets messages already due on the looper run before the thread ends.
            _bg_thread.quitSafely();
            _bg_thread = null;
            _bg_handler = null;
        }
    }

    /**
     * Returns false when no session or no still-capture builder exists; otherwise returns true
     * even if capture throws, in which case BM_TP_ERROR carries the exception.
     */
    public boolean TakePicture(String path)
    {
        if (_cm_session != null && _tp_blr != null) {
            try {
                _cm_session.capture(_tp_blr.build(), new CameraCaptureSession.CaptureCallback() {
                    @Override
                    public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
                        super.onCaptureCompleted(session, request, result);
                        _caller.SendMsg(CameraCaller.BackMsg.BM_TP_BACK.ordinal(), null);
                    }

                    @Override
                    public void onCaptureStarted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, long timestamp, long frameNumber) {
                        _caller.SendMsg(CameraCaller.BackMsg.BM_TP_BEGIN.ordinal(), null);
                    }
                }, _bg_handler);
            } catch (CameraAccessException e) {
                _caller.Log().error("take picture capture request fails:" + e.getMessage());
                _caller.SendMsg(CameraCaller.BackMsg.BM_TP_ERROR.ordinal(), e);
            }
            return true;
        }
        return false;
    }
    /**
     * True while a session is held, which is not the same as frames flowing.
     */
    public boolean Working() {
        return _cm_session != null;
    }
}
