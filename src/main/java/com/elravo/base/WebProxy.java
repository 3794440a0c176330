package com.elravo.base;

import android.app.Activity;
import android.content.Intent;

/**
 * The module side that the bios body talks to: events to JS, the host page and activity starts.
 */
public interface WebProxy {
    int GetFlag();
    void PostMsg(String eventName, Object def);
    Activity MainActivity();
    int StartActivityIntent(Intent intent, int requestCode);
}
