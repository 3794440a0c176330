/*
 * Runs a camera screen in one of two modes chosen by an intent extra: scanning QR codes or taking
 * a selfie. CreateReady reads the extras and builds the Camera2Proxy, then CreateDone picks the
 * mode, builds the CameraPara, creates a JPEG ImageReader and attaches a preview view whose
 * surface callback opens the camera. Camera events come back through SendMsg and go to the mode's
 * CameraCallBack, where a focus completion calls TakePicture. Captured JPEGs reach the ImageReader
 * listener, which either decodes a QR code or saves a PNG, and the result is returned through
 * ActBack. DestroyCall unregisters the lifecycle hook, stops the proxy and closes the reader.
 */
package com.elravo.camera;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.media.Image;
import android.media.ImageReader;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.elravo.base.BiosBase;
import com.elravo.base.LeafActivity;
import com.elravo.base.UIMsgBlock;
import com.elravo.bios.R;
import com.elravo.common.FileStore;
import com.elravo.utils.ActivityException;
import com.elravo.utils.Logger;
import com.elravo.utils.MSize;
import com.elravo.utils.imagesutils;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Acts as the CameraCaller for Camera2Proxy, which reports back through SendMsg, Log and
 * GetActivity.
 */
public class CameraPageActivity extends LeafActivity implements CameraCaller {
    public static String    TAG = "MLCamera";
    public static Logger _Log = new Logger("uni", TAG);

    // option type key
    public final static String      OPT_TYPE  = "opt_type";
    /**
     * The two mode values form the range 0..1 that CheckOpt accepts; CreateDone reports any other
     * value with code -100.
     */
    public final static int         OPT_QR    = 0;
    public final static int         OPT_SELFIE = 1;
    /**
     * Intent key for an optional directory; NewPicturePath puts it in front of generated file
     * names when it is non-empty.
     */
    public static final String TMP_PICTURE = "tmp_picture";

    // min interval between qr checks (ms)
    public final static long QR_CHECK_CD = 200L;

    // camera
    private  Camera2Proxy      _camera_obj = null;
    /**
     * Stays null until UseQrLayout or UseSelfie gets it from MakePara; PreviewSize returns null
     * before that, and AdjustPreview and InitPicture depend on it being set.
     */
    private  CameraPara        _open_paras = null;
    /**
     * Created by InitPicture and closed in DestroyCall; its surface is the second output passed to
     * OpenCamera.
     */
    private ImageReader       _picture_reader = null;

    /**
     * Kept so that DestroyCall can unregister the same callback instance that CreateDone
     * registered.
     */
    private Application.ActivityLifecycleCallbacks _lf_cb = null;

    /**
     * Created in UseQrLayout and reset after every decode attempt in CheckQr.
     */
    private MultiFormatReader _decoder = null;

    private int           _opt_type = OPT_QR;
    /**
     * Set in CreateReady from GetCameraID; PictureComing compares it with the front id to decide
     * whether to mirror.
     */
    private int           _camera_id = 0;
    /**
     * Comes from getStringExtra and is null when the extra is absent; NewPicturePath treats null
     * and empty alike.
     */
    private String         _tp_path = "";

    // CBack define
    public class CameraCallBack {
        public void PreviewReady() {}
        public void FocusComplete() {}
        public void TakePictureBegin() {}
        public void TakePictureOver() {}
        public void TakePictureFail(Exception e) {}
        public void CameraStaChange(Camera2Proxy.CameraStaType sta) {_Log.debug("camera sta change:" + sta);}
        public void Error(String msg) {ErrorBack(-10000, msg);}
        public void SendOpt(int opt) {}
    }
    /**
     * Stays null until a mode is set up, so SendMsg checks it before each dispatch.
     */
    protected CameraCallBack        _camera_back = null;

    // methods
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void CreateReady(Bundle savedInstanceState) throws ActivityException {
        setRequestedOrientation(IsPortrait() ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // An intent with no OPT_TYPE extra falls back to QR mode.
        _opt_type = getIntent().getIntExtra(OPT_TYPE, OPT_QR);
        this._tp_path = getIntent().getStringExtra(TMP_PICTURE);
        _Log.debug("call camera page activity CreateReady opt:" + _opt_type);
        this._camera_obj = Camera2Proxy.Make(this);
        // A null proxy makes creation fail with code -102 before any layout is set.
        if (this._camera_obj == null) throw new ActivityException(-102, "get camera fail");
        // Must run after _opt_type is read, because GetCameraID chooses front or back from it.
        this._camera_id = GetCameraID();
    }

    /**
     * Always true here; PreviewSize, DisplayMetricsSize, UseQrLayout/UseSelfie via AdjustPicture
     * and the requested orientation all branch on it.
     */
    public boolean IsPortrait() { return true;}

    public int GetCameraID() {
           // The selfie mode uses the front camera id; QR mode uses the back one.
           return _opt_type == OPT_SELFIE ? CameraSupport.iFrontId : CameraSupport.iBackId; }

    public      MSize     PreviewSize() {
        if (this._open_paras == null) return null;
        // With IsPortrait returning true, this returns PvSize().Rotate() rather than PvSize()
        // itself.
        return !IsPortrait() ? _open_paras.PvSize() : _open_paras.PvSize().Rotate();}
    /**
     * The screen size is rotated only when the caller asks for portrait and the activity is
     * portrait; otherwise the raw widthPixels/heightPixels are used.
     */
    public     MSize     DisplayMetricsSize(boolean portrait) {
        DisplayMetrics df = getResources().getDisplayMetrics();
        MSize re = new MSize(df.widthPixels, df.heightPixels);
        if (portrait && IsPortrait()) re.RotateSelf();
        return re;
    }

    /**
     * Copies the requested size and applies Ajust with the portrait display's aspect ratio; the
     * result is the preview size handed to MakePara.
     */
    public   MSize     DisplayAdapter(MSize src) {
        MSize tmp = new MSize(src);
        MSize display_size = DisplayMetricsSize(true);
        tmp.Ajust(display_size.AspectRatio(), true);
        _Log.debug("adpater preview size intput:" + src + " output:" + tmp);
        return tmp;
    }

    @Override
    public String[]        NeedPermission() {
        return new String[] {Manifest.permission.CAMERA};
    }

    // View works
    public MSize AdapterDisplay(MSize src_size) {
        MSize tmp = new MSize(src_size);
        MSize display_size = DisplayMetricsSize(false);
        tmp.Adjust(display_size, false);
        _Log.debug("adpater display size intput:" + src_size + " output:" + tmp + " display:" + display_size);
        return tmp;
    }

    /**
     * Needs _open_paras to be set, since PreviewSize feeds AdapterDisplay; the view's layout width
     * and height are replaced with the adjusted size.
     */
    public      void     AdjustPreview(View preview_layout) {
        ViewGroup.LayoutParams lp = preview_layout.getLayoutParams();
        MSize ok_view = AdapterDisplay(PreviewSize());
        lp.width = ok_view.getWidth();
        lp.height = ok_view.getHeight();
        preview_layout.setLayoutParams(lp);
        _Log.debug("View Adjust preview size:" + ok_view);
    }

    public void InitPicture(int format, ImageReader.OnImageAvailableListener cb) {
        // Allows up to two images in the reader at once; each listener must close its Image to
        // free a slot.
        InitPicture(format, cb, 2);
    }
    /**
     * The reader is sized to TpSize from _open_paras, so MakePara must have succeeded first; the
     * listener runs on the proxy's background handler and is skipped when cb or the proxy is null.
     */
    public void InitPicture(int format, ImageReader.OnImageAvailableListener cb, int max) {
        MSize tmp = _open_paras.TpSize();
        _picture_reader = ImageReader.newInstance(tmp.getWidth(), tmp.getHeight(), format, max);
        if (cb != null && _camera_obj != null) _picture_reader.setOnImageAvailableListener(cb, _camera_obj.BgHandler());
    }

    /**
     * Application-level callbacks fire for every activity and these ignore the activity argument,
     * so any activity resume or pause resumes or pauses the proxy.
     */
    public   Application.ActivityLifecycleCallbacks LifecycleCallback() {
            return new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) { }
                @Override
                public void onActivityStarted(@NonNull Activity activity) { }
                @Override
                public void onActivityResumed(@NonNull Activity activity) { _camera_obj.Resumed(); }
                @Override
                public void onActivityPaused(@NonNull Activity activity) { _camera_obj.Paused(); }
                @Override
                public void onActivityStopped(@NonNull Activity activity) { }
                @Override
                public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) { }
                @Override
                public void onActivityDestroyed(@NonNull Activity activity) { }
            };
    }

    public  void  TexturePreview(@NonNull TextureView preview) {
        // The view is sized first; the camera opens later, when the texture becomes available.
        AdjustPreview(preview);
        preview.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
                // The buffer uses the unrotated PvSize, while the view was sized from the rotated
                // PreviewSize.
                preview.getSurfaceTexture().setDefaultBufferSize(_open_paras.PvSize().getWidth(), _open_paras.PvSize().getHeight());
                // _picture_reader is read when the surface appears, so InitPicture must run before
                // the preview is set up, or the camera opens with no capture target.
                if (!_camera_obj.OpenCamera(_open_paras.CameraSID(), new Surface(surface),
                        _picture_reader == null ? null :_picture_reader.getSurface(), _open_paras.FPS())) {
                    // A failed open is only logged; no error is sent back to the caller.
                    _Log.debug("preview surface created open camera fails");
                    return;
                }
            }
            @Override
            public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) { }
            // Returning true lets the TextureView release the SurfaceTexture itself.
            @Override
            public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {return true; }
            @Override
            public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) { }
        });
    }

   public void     SurfacePreview(@NonNull SurfaceView preview) {
        AdjustPreview(preview);
        SurfaceHolder holder = preview.getHolder();
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(@NonNull SurfaceHolder holder) {
                // Fixes the surface buffer to the unrotated PvSize before it is handed to
                // OpenCamera.
                holder.setFixedSize(_open_paras.PvSize().getWidth(), _open_paras.PvSize().getHeight());
                if (!_camera_obj.OpenCamera(_open_paras.CameraSID(), holder.getSurface(),
                        _picture_reader == null ? null :_picture_reader.getSurface(), _open_paras.FPS())) {
                    _Log.debug("preview surface created open camera fails");
                } else {
                    _Log.debug("try open camera preview size:" + _open_paras.PvSize());
                }
            }
            @Override
            public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) { }
            @Override
            public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
                // Pauses the proxy when the surface goes away; the null check covers DestroyCall
                // having cleared _camera_obj.
                if (_camera_obj != null) _camera_obj.Paused();
            }
        });
    }

    /**
     * Returns -1 when there is no working proxy, 1 when the proxy rejects the request and 0 when
     * it accepts it.
     */
    public int       TakePicture(String tag) {
        if (_camera_obj == null || !_camera_obj.Working()) return -1;
        return !_camera_obj.TakePicture(tag) ? 1 : 0;
    }

    /**
     * Example: portrait without mirror rotates by 90 with scale 1; portrait with mirror rotates by
     * 270 with -1 as the first scale; landscape with mirror rotates by 0 and only flips. When
     * neither flag is set the same bitmap is returned; otherwise src is recycled, so callers must
     * use only the returned bitmap.
     */
    public static Bitmap AdjustPicture(Bitmap src, boolean portrait, boolean mirror) {
        if (!portrait && ! mirror) return src;
        Bitmap re = imagesutils.RotateBitmap(src, portrait ? (mirror ? 270 : 90) : 0, mirror ? -1 : 1, 1);
        src.recycle();
        return re;
    }

    /**
     * Builds a name from the current date as yyyyMMdd, then BiosBase.GetRStr(8), a dot and the
     * type, for example a type of png gives eight date digits, the GetRStr text and .png, with
     * _tp_path and a slash in front when it is set.
     */
    public String NewPicturePath(String type) {
        Date date = new Date();
        SimpleDateFormat  sdf = new SimpleDateFormat("yyyyMMdd");
        String re =  sdf.format(date) + BiosBase.GetRStr(8) + "." + type;
        return _tp_path == null || _tp_path.isEmpty() ? re : (_tp_path + "/" +re);
    }

    /**
     * For JPEG images the whole encoded file is in plane 0, so its bytes can be decoded directly;
     * BitmapFactory returns null when the bytes cannot be decoded.
     */
    public Bitmap TranImage(Image src) {
        if (src == null) return null;
        ByteBuffer buffer = src.getPlanes()[0].getBuffer();
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Null input sends nothing; otherwise the text is returned as the qrcode field of a standard
     * answer.
     */
    public void QrCodeBack(String str) {
        if (str == null) return;
        _Log.debug("check qr code get data:" + str);
        JSONObject ans = new JSONObject();
        ans.put("qrcode", str);
        ActBack(UIMsgBlock.StandAns(ans));
    }

    /**
     * A decoded QR code ends the flow without resuming the camera; a failed read, no code or no
     * data resumes the proxy so live scanning continues.
     */
    @Override
    public void ImageSelected(int code, Uri data) {
        if (data != null) {
            try {
                Bitmap re = MediaStore.Images.Media.getBitmap(getContentResolver(), data);
                String qr_result = CheckQr(re);
                if (qr_result != null) {
                    QrCodeBack(qr_result);
                    return;
                }
            } catch (IOException e) {
                _Log.warn("image select url(" + data + ") get image fails:" + e.getMessage());
            }
        } else {
            _Log.debug("image selected code:" + code);
        }
        if (_camera_obj != null) _camera_obj.Resumed();
    }

    /**
     * Copies the ARGB pixels into an int array of width times height, converts them to luminance,
     * binarizes with HybridBinarizer and decodes; a NotFoundException or empty text gives null.
     */
    public String CheckQr(Bitmap img) {
        if (img == null) return null;
        String re = "";
        int[] pixels = new int[img.getWidth() * img.getHeight()];
        img.getPixels(pixels, 0, img.getWidth(), 0, 0, img.getWidth(),
                img.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(img.getWidth(),
                img.getHeight(), pixels);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        try {
            Result r = _decoder.decode(bitmap);
            if (r != null) re = r.getText();
        } catch (NotFoundException ignored) {
        } finally {
            // Runs on success and failure alike so the next decode starts with a fresh reader
            // state.
            _decoder.reset();
        }
        return  re.isEmpty() ? null : re;
    }

    /**
     * The camera is paused while the picker is shown; a denied permission resumes it at once, and
     * after a pick ImageSelected resumes it unless a code was found.
     */
    public void SelectQrImage() {
        if (_camera_obj != null) _camera_obj.Paused();
        this.CheckPermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new PermissionHook() {
                    @Override
                    public void onFail(String[] denyList, int[] deny_code) {
                        if (_camera_obj != null) _camera_obj.Resumed();
                    }

                    @Override
                    public void onPass() {
                        ChooserImage(null, getString(R.string.slt_qr_image));
                    }
                });
    }

    public void CheckImageQr(Image src) {
        // acquireLatestImage can return null when no image is ready, which this check absorbs.
        if (src == null) return;
        Bitmap img = TranImage(src);
        String qr = CheckQr(img);
        // Closed after conversion to free the reader slot, since the reader holds at most two
        // images.
        src.close();
        if (qr != null) QrCodeBack(qr);
    }

    /**
     * Writes four fixed bytes to a fresh png path and answers with that path as uri.
     */
    public void TestWriteData() {
        String path = NewPicturePath("png");
        FileStore.Get().WriteFile(path, new byte[] {97, 98, 99, 100});
        JSONObject ok = new JSONObject();
        ok.put("uri", path);
        ActBack(UIMsgBlock.StandAns(ok));
    }

    /**
     * PNG is lossless, so the quality argument of 100 has no effect; the returned MD5 is computed
     * over the encoded bytes that are written, and null means the write or hashing failed.
     */
    public String SavePicture(Bitmap data, String path) {
        _Log.debug("save tmp picture path:" + path);
        try {
            FileOutputStream fos = new FileOutputStream(path);
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            data.compress(Bitmap.CompressFormat.PNG, 100, bs);
            byte[] out = bs.toByteArray();
            String md5 = BiosBase.GetMd5(out);
            _Log.debug("save tmp picture path:" + path + " data length:" + out.length);
            fos.write(out);
            fos.close();
            return md5;
        } catch (IOException | NoSuchAlgorithmException e) {
            _Log.debug("save tmp picture fail:" + e.getMessage());
            return null;
        }
    }

    /**
     * Inserts a new MediaStore image entry, writes the bitmap into it as JPEG and returns the file
     * path that imagesutils resolves for the new URI; null input or an IOException gives null.
     */
    public String SavePicture(Bitmap data) {
        if (data == null) return null;
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri new_path = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try {
            OutputStream s = getContentResolver().openOutputStream(new_path);
            data.compress(Bitmap.CompressFormat.JPEG, 100, s);
            s.close();
        } catch (IOException e) {
            return null;
        }
        return imagesutils.getImageAbsolutePath(BiosBase.AppContext(), new_path);
    }

    /**
     * Decodes the captured JPEG, rotates or mirrors it for the mode, saves it as PNG under a new
     * path and answers with the path and MD5; a decode or save failure sends nothing.
     */
    public void PictureComing(Image src) {
        if (src == null) return;
        Bitmap tran = TranImage(src);
        src.close();
        if (tran == null) return;
        // Only the front camera is mirrored; with IsPortrait true the picture is always rotated.
        Bitmap adj = AdjustPicture(tran, IsPortrait(), _camera_id == CameraSupport.iFrontId);
        String path = NewPicturePath("png");
        String md5 = SavePicture(adj, path);
        src.close();
        _Log.debug("call PictureComing ------ path:" + path+" md5:" + md5);
        if (md5 == null) return;
        JSONObject ok = new JSONObject();
        // The path is prefixed with imagesutils.LOAD_RES before it is returned as uri.
        ok.put("uri", imagesutils.LOAD_RES + path);
        ok.put("md5", md5);
        ActBack(UIMsgBlock.StandAns(ok));
    }

    /**
     * Accepts exactly the two mode values 0 and 1.
     */
    public static boolean CheckOpt(int opt) { return opt >= OPT_QR && opt <= OPT_SELFIE;}

    public void BindCloseBnt(Button bnt) {
        bnt.setOnClickListener(v -> {
            _Log.debug("call camera page touch close qr");
            // Closing is reported through ErrorBack with code 1.
            ErrorBack(1, "stop task");
        });
    }

    /**
     * Order matters: the content view must exist before its views are found, MakePara must succeed
     * before InitPicture and the preview setup, and the decoder must exist before the first image
     * arrives.
     */
    public void UseQrLayout() throws ActivityException {
        _Log.debug("call camera page activity UseQrLayout");
        setContentView(R.layout.camera_qr);
        BindCloseBnt(findViewById(R.id.close_qr));
        findViewById(R.id.select_image).setOnClickListener(v -> SelectQrImage());
        // Asks for a preview fitted to the display and a picture size of CameraPara._2k_view; a
        // null result ends setup with code -103.
        this._open_paras = _camera_obj.MakePara(_camera_id, DisplayAdapter(CameraPara._def_view), CameraPara._2k_view, CameraPara._def_fps);
        if (_open_paras == null) {
            ErrorBack(-103, "get camera fail");
            return;
        }
        this._decoder = new MultiFormatReader();
        // Every captured JPEG is scanned for a QR code by CheckImageQr.
        InitPicture(ImageFormat.JPEG, reader -> CheckImageQr(reader.acquireLatestImage()));
        // init preview things
        View preview_layout = findViewById(R.id.preview_layout);
        // The layout may provide either view type; anything else aborts setup with code -10000.
        if (preview_layout instanceof SurfaceView) {
            SurfacePreview((SurfaceView) preview_layout);
        } else if (preview_layout instanceof TextureView) {
            TexturePreview((TextureView) preview_layout);
        } else {
            throw new ActivityException(-10000, "preview layout fail");
        }
        // init call back
        // like to auto take picture
        _camera_back = new CameraCallBack() {
            // Throttles captures: with QR_CHECK_CD at 200, a focus at 1000 takes a picture, one at
            // 1200 is skipped because 1000 + 200 >= 1200, and one at 1201 takes the next picture.
            private long  _last_time_flag = 0L;
            @Override
            public void FocusComplete() {
                long current = System.currentTimeMillis();
                if (_last_time_flag + QR_CHECK_CD >= current) return;
                _last_time_flag = current;
                TakePicture("");
            }
        };
    }

    /**
     * A picture is taken only after the button is pressed, the write permission is granted and the
     * next focus completion arrives.
     */
    public void UseSelfie() throws ActivityException {
        _Log.debug("call camera page activity UseSelfie");
        setContentView(R.layout.camera_slf);
        BindCloseBnt(findViewById(R.id.tp_close_qr));
        _camera_back = new CameraCallBack() {
            private boolean _take_task = false;
            @Override
            public void FocusComplete() {
                // The flag is one-shot: it is cleared before taking the picture, so each button
                // press yields at most one capture.
                if (!_take_task) return;
                _take_task = false;
                TakePicture("");
                _Log.debug("UseSelfie tak picture task begin");
            }

            @Override
            public void SendOpt(int opt) {
                // Any positive opt arms the next capture; zero or a negative value disarms it.
                _take_task = opt > 0;
            }
        };
        Button tp_bnt = findViewById(R.id.take_picture);
        tp_bnt.setOnClickListener(v -> {
            _Log.debug("try start take picture task");
            CheckPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    new PermissionHook() {
                        @Override
                        public void onFail(String[] denyList, int[] deny_code) {
                            _Log.debug("not have permission");
                        }

                        @Override
                        public void onPass() {
                            // Arms the capture only once the write permission is granted.
                            _camera_back.SendOpt(1);
                        }
                    });
        });
        // Same as QR mode except the picture size is CameraPara._image_picture.
        this._open_paras = _camera_obj.MakePara(_camera_id, DisplayAdapter(CameraPara._def_view),
                CameraPara._image_picture, CameraPara._def_fps);
        if (_open_paras == null) {
            ErrorBack(-103, "get camera fail");
            return;
        }
        // The captured image goes to PictureComing, which saves it and answers.
        InitPicture(ImageFormat.JPEG, reader -> {
            _Log.debug("UseSelfie task over get image data");
            PictureComing(reader.acquireLatestImage());
        });
        // init preview things
        View preview_layout = findViewById(R.id.tp_preview_layout);
        if (preview_layout instanceof SurfaceView) {
            SurfacePreview((SurfaceView) preview_layout);
        } else if (preview_layout instanceof TextureView) {
            TexturePreview((TextureView) preview_layout);
        } else {
            throw new ActivityException(-10000, "preview layout fail");
        }
    }

 @Override
    public void CreateDone() {
        // The lifecycle hook is registered only when an application object is available.
        if (BiosBase.GetApp()!= null) {
            _lf_cb = LifecycleCallback();
            BiosBase.GetApp().registerActivityLifecycleCallbacks(_lf_cb);
        }
        try {
            if (_opt_type == OPT_QR) {
                UseQrLayout();
            } else if (_opt_type == OPT_SELFIE) {
                UseSelfie();
            } else {
                // Any mode value other than OPT_QR or OPT_SELFIE is reported with code -100.
                ErrorBack(-100, "opt not support");
            }
        } catch (ActivityException e) {
            // Setup errors thrown by either mode are reported with their own code and message.
            ErrorBack(e.getCode(), e.getMessage());
        }
    }
 @Override
    public void DestroyCall() {
        // Each field is cleared before its resource is released, so code that checks these fields
        // for null, such as surfaceDestroyed, skips the stopped proxy.
        if (_lf_cb != null) {
            Application.ActivityLifecycleCallbacks tmp = _lf_cb;
            _lf_cb = null;
            BiosBase.GetApp().unregisterActivityLifecycleCallbacks(tmp);
        }
        if (_camera_obj != null) {
            Camera2Proxy tmp = _camera_obj;
            _camera_obj = null;
            tmp.Stop();
        }
        if (_picture_reader != null) {
            _picture_reader.close();
            _picture_reader = null;
        }
        _Log.debug("call Camera page activity destroy call ----");
    }

    @Override
    public void SendMsg(int msg_type, Object data) {
        // Matches msg_type against BackMsg ordinals; unknown types are ignored, and data must be
        // an Exception for BM_TP_ERROR and a CameraStaType for BM_CAMERA_STA. An error arriving
        // before a mode is set goes straight to ErrorBack with code -10000.
        if (msg_type == BackMsg.BM_ERR.ordinal()) {
            if (_camera_back != null) _camera_back.Error(data.toString());
            else ErrorBack(-10000, data.toString());
        } else if (msg_type == BackMsg.BM_PRE_READY.ordinal()) {
            if (_camera_back != null) _camera_back.PreviewReady();
        } else if (msg_type == BackMsg.BM_AF_COMPLETE.ordinal()) {
            if (_camera_back != null) _camera_back.FocusComplete();
        } else if (msg_type == BackMsg.BM_TP_BEGIN.ordinal()) {
            if (_camera_back != null) _camera_back.TakePictureBegin();
        } else if (msg_type == BackMsg.BM_TP_BACK.ordinal()) {
            if (_camera_back != null) _camera_back.TakePictureOver();
        } else if (msg_type == BackMsg.BM_TP_ERROR.ordinal()) {
            if (_camera_back != null) _camera_back.TakePictureFail((Exception)data);
        } else if (msg_type == BackMsg.BM_CAMERA_STA.ordinal()) {
            if (_camera_back != null) _camera_back.CameraStaChange((Camera2Proxy.CameraStaType)data);
        }
    }

    @Override
    public Logger Log() { return _Log; }
    @Override
    public Activity GetActivity() { return this;}
}
