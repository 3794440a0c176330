package com.elravo.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

/**
 * What the file store, the task worker and the managers are handed: logging, the app's dirs, the
 * application and the current activity.
 */
public interface BiosHandler {
    void VLog(String log);
    void DLog(String log);
    void WLog(String log);

    /** The app's internal files dir, without a trailing "/". */
    String internal();
    String External();

    Application getApplication();
    Context GetContext();

    /** The activity now in front, or null before any activity exists. */
    Activity CurActivity();
}
