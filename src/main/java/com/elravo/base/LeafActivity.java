/*
 * Base of the plug-in's result pages. onCreate checks the permissions the subclass needs. Once
 * they pass, it runs CreateReady then CreateDone. If the request for missing permissions returns a
 * refusal, or CreateReady throws an ActivityException, the page ends through ErrorBack. ActBack
 * puts the answer into the result intent under ActivityWatch's keys and finishes, so the answer
 * reaches JS only through the starter's onActivityResult.
 */
package com.elravo.base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elravo.utils.ActivityException;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the plug-in's pages. The page asks for NeedPermission() first, then runs CreateReady and
 * CreateDone; a refused permission or an ActivityException ends it with ErrorBack. ActBack and
 * ErrorBack set the answer that ActivityWatch hands to the waiting JS callback.
 */
public abstract class LeafActivity extends Activity {
    /**
     * The only request codes this class reacts to: the first in onRequestPermissionsResult, the
     * second in onActivityResult.
     */
    private static final int PERMISSION_CODE = 0x51;
    private static final int CHOOSER_CODE = 0x52;

    /**
     * The hook waiting for a permission result. It is set only when something must be requested
     * and is cleared when the result arrives, so a repeated result is ignored.
     */
    private PermissionHook _hook = null;

    public abstract static class PermissionHook {
        public abstract void onFail(String[] denyList, int[] deny_code);
        public abstract void onPass();
    }

    public abstract void CreateReady(Bundle savedInstanceState) throws ActivityException;
    public abstract void CreateDone();

    public void DestroyCall() {}

    /**
     * Defaults to no permissions, so onPass runs inside onCreate.
     */
    public String[] NeedPermission() {
        return new String[0];
    }

    public void ImageSelected(int code, Uri data) {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If permissions must be requested, CreateReady runs later, from
        // onRequestPermissionsResult, with the savedInstanceState captured here.
        CheckPermission(NeedPermission(), new PermissionHook() {
            @Override
            public void onFail(String[] denyList, int[] deny_code) {
                ErrorBack(-101, "permission denied");
            }

            @Override
            public void onPass() {
                try {
                    CreateReady(savedInstanceState);
                    CreateDone();
                } catch (ActivityException e) {
                    ErrorBack(e.getCode(), e.getMessage());
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        DestroyCall();
        super.onDestroy();
    }

    public void CheckPermission(String[] permissions, PermissionHook hook) {
        // Requests only the permissions not yet granted. An empty array, or all already granted,
        // calls onPass at once without any dialog.
        List<String> deny = new ArrayList<>();
        for (String p : permissions) {
            if (checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) deny.add(p);
        }
        if (deny.isEmpty()) {
            hook.onPass();
            return;
        }
        _hook = hook;
        requestPermissions(deny.toArray(new String[0]), PERMISSION_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != PERMISSION_CODE || _hook == null) return;
        PermissionHook hook = _hook;
        _hook = null;
        List<String> deny = new ArrayList<>();
        List<Integer> codes = new ArrayList<>();
        for (int i = 0; i < permissions.length; ++i) {
            // A permission with no matching grant result counts as denied, with code
            // PERMISSION_DENIED.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                deny.add(permissions[i]);
                codes.add(i < grantResults.length ? grantResults[i] : PackageManager.PERMISSION_DENIED);
            }
        }
        if (deny.isEmpty()) {
            hook.onPass();
        } else {
            hook.onFail(deny.toArray(new String[0]), codes.stream().mapToInt(Integer::intValue).toArray());
        }
    }

    /** Opens an image picker; the pick reaches ImageSelected. */
    public void ChooserImage(String mime, String title) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType(mime == null ? "image/*" : mime);
        // The chooser's result comes back to onActivityResult under CHOOSER_CODE.
        startActivityForResult(Intent.createChooser(pick, title), CHOOSER_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CHOOSER_CODE) {
            // A result other than RESULT_OK, or one with no data, gives ImageSelected a null Uri.
            ImageSelected(resultCode, resultCode == RESULT_OK && data != null ? data.getData() : null);
        }
    }

    /**
     * Writes code, msg and data as JSON text into the result intent; ActivityWatch.ActivityBack
     * parses them back. Only code 0 gives RESULT_OK. For example, ErrorBack(-101, ...) gives
     * RESULT_CANCELED with -101 in the intent. The block's callback is not invoked.
     */
    public void ActBack(UIMsgBlock block) {
        JSONObject ans = block.Ans();
        Intent it = new Intent();
        it.putExtra(ActivityWatch.ANS_CODE, ans.getIntValue("code"));
        it.putExtra(ActivityWatch.ANS_MSG, ans.getString("msg"));
        if (ans.get("data") != null) it.putExtra(ActivityWatch.ANS_DATA, JSON.toJSONString(ans.get("data")));
        setResult(ans.getIntValue("code") == 0 ? RESULT_OK : RESULT_CANCELED, it);
        finish();
    }

    public void ErrorBack(int code, String msg) {
        // A null callback, because the answer travels in the result intent.
        ActBack(new UIMsgBlock(null, code, msg));
    }
}
