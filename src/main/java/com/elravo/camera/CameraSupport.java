/*
 * Reads one camera2 device's capabilities (lens facing, SurfaceTexture output sizes and
 * auto-exposure fps ranges) and picks the entry nearest to a requested frame rate or size.
 * Building an instance from characteristics also writes the static iFrontId or iBackId. These are
 * shared by every instance and read by CameraPara's default constructor, and the last front or
 * back camera built sets them.
 */
package com.elravo.camera;

import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.util.Range;
import android.util.Size;

import com.elravo.utils.MSize;

import java.util.Arrays;
import java.util.List;

/******************************************************************
 *	相机能力数据
*/
public class CameraSupport {

	private boolean _availability;		// 是否可用
	private int _camera_id;				// 分配的逻辑id
	public List<Size>  SupportView; 	// 设备支持的摄像头视图尺寸
    public Range<Integer>[]  FpsRanges;	// 设备支持的摄像头帧数范围
	
	public static int iFrontId = 0;  //前置id
	public static int iBackId = 1; 	 //后置id
    
 	/**
 	 * The default object is unavailable, so CameraPara.Fitter rejects it.
 	 */
 	public CameraSupport () { 
 		_camera_id = 0; 
 		_availability = false;
 	} 

 	public CameraSupport (int id, CameraCharacteristics info) {
 		_availability = true;
 		_camera_id  = id;
 		Init(info);
 	}

 	private void Init (CameraCharacteristics info) {
 		
 		 Integer facing = info.get(CameraCharacteristics.LENS_FACING);
	     if (facing != null) {
	         if (facing == CameraCharacteristics.LENS_FACING_FRONT) 
	           iFrontId = _camera_id;  // find front face
	         else if (facing == CameraCharacteristics.LENS_FACING_BACK) 
	            iBackId = _camera_id; // find back
	     }
 		 SupportView  = Arrays.asList(info.get(
 				 CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
 				 .getOutputSizes(SurfaceTexture.class));
         FpsRanges = info.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
         _availability = true;
 	}
 	
 	public boolean IsAvailability () { return _availability; } 
 	
 	/** 返回最接近的需要匹配的刷新率范围 */
	public Range<Integer> MatchFps(int fps) {
		
 		Range<Integer> fpsrge = null;
        // Stops at the first range that contains fps; until then it keeps whichever range seen so
        // far comes nearest to it.
        for (Range<Integer> range : FpsRanges) {
             fpsrge = MatchFpsRange(range, fpsrge, fps);
             if (fpsrge.contains(fps))
                 break;
        }

        return fpsrge;
    }
 	
 	public Range<Integer> MatchFpsRange(Range<Integer> first, 
 			Range<Integer> second, int preferredFps) {
	     if (second == null || first.contains(preferredFps))
	         return first;
	
	     // Distance is how far clamping moves the rate into the range. With preferred 30, second
	     // [15,20] gives -10 and first [10,25] gives -5; since 25 < 100, first is chosen. On a tie
	     // the earlier range, second, is kept.
	     int d1 = second.clamp(preferredFps) - preferredFps;
	     int d2 = first.clamp(preferredFps) - preferredFps;
	     if (d2 * d2 < d1 * d1)
	         return first;
	     return second;
   }

 	/** 返回最接近的需要匹配的视图尺寸 */
 	public MSize MatchViewSize(MSize size) {
 		int idx = -1; 
		double distance = 0.0;
		double distnew;
 		for(int i=0; i < SupportView.size(); i++){ 
			 distnew = size.Variance(SupportView.get(i));
			 // The lowest Variance wins and ties keep the earlier entry; with no supported sizes
			 // the request is returned unchanged.
			 if(idx == -1 || distance > distnew){
					idx = i; distance = distnew;
			 }
 		} 
 		return idx == -1 ? size: new MSize(SupportView.get(idx)); 
 	}
 	
 	public void SetAvailability(boolean bv){   _availability = bv; }
 	public int getId () { return _camera_id; } 
}
