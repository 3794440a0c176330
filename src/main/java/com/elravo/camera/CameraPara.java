/*
 * Holds a camera's requested settings (logical id, target frame rate, preview size and optional
 * transfer size) and narrows them via Fitter to what one camera reports. Before Fitter runs, FPS()
 * is null and the sizes are the caller's requests. Afterwards they are the nearest values that
 * CameraSupport found. PvSize falls back to the 960x540 default and TpSize falls back to the
 * preview size, so neither getter returns null.
 */
package com.elravo.camera;

import android.util.Range;

import com.elravo.base.BiosBase;
import com.elravo.utils.MSize;

/******************************************************************
 *	相机配置数据
*/
public class CameraPara {
	
	public static final int _def_fps = 30;
    public static final MSize _def_view= new MSize(960,540);
    public static final MSize _4k_view = new MSize(3840,2160);
    public static final MSize _2k_view = new MSize(2560,1440);
    public static final MSize _photo_picture = new MSize(4096,3072);
    public static final MSize _image_picture = new MSize(1920,1080);

	private int _camera_id;	//分配的逻辑id
    private int _fps;			// 刷新频率
	private Range<Integer> _fps_rge;	// 匹配后的刷新频率范围
    private MSize _pv_size;		// 本地预览尺寸，底层匹配设置
    private MSize _tp_size;		// 传输尺寸，业务最终设置，相机底层可以不设置

    public CameraPara () {
        // Reads CameraSupport.iBackId when the object is built, so the id depends on which
        // CameraSupport objects were built before; with none built it is 1.
        _camera_id =  CameraSupport.iBackId;
        _fps = _def_fps;
        _fps_rge = null;
        _pv_size = null;
        _tp_size = null;
    }
    
    public CameraPara (int cameraid) {
        _camera_id = cameraid;
        _fps = _def_fps;
        _fps_rge = null;
        _pv_size = null;
        _tp_size = null;
    }

    public CameraPara (int camerId, MSize pv) {
        _camera_id = camerId;
        _fps = _def_fps;
        _fps_rge = null;
        _pv_size = pv;
        _tp_size = null;
    }
    
    public CameraPara (int cameraid, MSize pv, int fps) {
        _camera_id = cameraid;
        _fps = fps;
        _fps_rge = null;
        _pv_size = pv;
        _tp_size = null;
    }
    
    /**
     * @param cameraid		分配的逻辑id
     * @param pvSize		本地预览尺寸，底层匹配设置
     * @param fps			刷新频率
     * @param tranSize	需要传输的尺寸，业务最终设置，相机底层可以不设置
     */
    public CameraPara (int cameraid, MSize pvSize, MSize tranSize, int fps) {
        _camera_id = cameraid;
        _fps_rge = null;
        _pv_size = pvSize;
        _tp_size = tranSize;
        _fps = fps;
    }
    
    public int CameraId() {    	return _camera_id; }
    public String CameraSID() {  	return  Integer.toString(_camera_id); }
    public Range<Integer> FPS() {   return _fps_rge;   }
	
    /**完成相机参数与相机能力的匹配，
     * 无法完成匹配时返回false，并打印错误日志
     */
    public boolean Fitter(CameraSupport camera) {
    	 // Rejects a null, unavailable or different camera without touching any field, so a failed
    	 // call leaves the earlier values in place.
    	 if(camera == null || !camera.IsAvailability()
    		|| camera.getId() != _camera_id )
    	 {
    		 BiosBase.Log.debug(" -------CameraPara.Fitter fails");
    		 return false;
    	 }
         // Passing PvSize() rather than the field means an unset preview is matched starting from
         // the 960x540 default.
         _pv_size = camera.MatchViewSize(PvSize());
         _fps_rge = camera.MatchFps(_fps);
         // An unset transfer size stays null, so TpSize keeps following the matched preview size.
         if(_tp_size != null)
        	 _tp_size = camera.MatchViewSize(_tp_size);
         return true;
    }
    
    
    public MSize PvSize () {  return _pv_size ==null ? _def_view : _pv_size;  }  
    public MSize TpSize () {
    	 if(_tp_size == null) return PvSize();
    	 return _tp_size; 
    }  
}
