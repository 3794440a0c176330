/*
 * Callback contract through which the camera proxy sends numbered messages, writes logs and
 * reaches its activity.
 */
package com.elravo.camera;

import android.app.Activity;

import com.elravo.utils.Logger;

public interface CameraCaller {
    enum BackMsg { BM_ERR, BM_PRE_READY, BM_AF_COMPLETE, BM_TP_BEGIN, BM_TP_BACK, BM_TP_ERROR, BM_CAMERA_STA}

    void SendMsg(int msgid, Object obj);
    Logger Log();
    Activity GetActivity();
}
