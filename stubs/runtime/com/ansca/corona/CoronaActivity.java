/*
 * Stand-in for the Corona runtime's CoronaActivity (not the Corona runtime): the activity that
 * holds the runtime, its task dispatcher and the handlers of permission requests.
 */
package com.ansca.corona;

import android.app.Activity;
import android.os.Bundle;

import com.ansca.corona.permissions.PermissionsSettings;

import java.io.File;
import java.util.HashMap;

/**
 * Keeps one runtime and maps request codes, counted up from 1000, to permission-result handlers
 * and their settings; onRequestPermissionsResult passes an answer only to the handler registered
 * under that answer's code.
 */
public class CoronaActivity extends Activity {
    public interface OnRequestPermissionsResultHandler {
        void onHandleRequestPermissionsResult(CoronaActivity activity, int requestCode,
                String[] permissions, int[] grantResults);
    }

    private final CoronaRuntime runtime = new CoronaRuntime();
    private final HashMap<Integer, OnRequestPermissionsResultHandler> handlers = new HashMap<>();
    private final HashMap<OnRequestPermissionsResultHandler, PermissionsSettings> settings = new HashMap<>();
    private int nextRequestCode = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The runtime's temporary directory
        new File(getCacheDir(), "tmp").mkdirs();
        CoronaEnvironment.activity = this;
    }

    public CoronaRuntime getRuntime() {
        return runtime;
    }

    public CoronaRuntimeTaskDispatcher getRuntimeTaskDispatcher() {
        return new CoronaRuntimeTaskDispatcher(runtime);
    }

    /**
     * Returns the request code under which the answer reaches the handler.
     */
    public int registerRequestPermissionsResultHandler(OnRequestPermissionsResultHandler handler,
            PermissionsSettings permissionsSettings) {
        int requestCode = nextRequestCode++;
        handlers.put(requestCode, handler);
        settings.put(handler, permissionsSettings);
        return requestCode;
    }

    public PermissionsSettings unregisterRequestPermissionsResultHandler(OnRequestPermissionsResultHandler handler) {
        handlers.values().remove(handler);
        return settings.remove(handler);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        OnRequestPermissionsResultHandler handler = handlers.get(requestCode);
        if (handler != null) {
            handler.onHandleRequestPermissionsResult(this, requestCode, permissions, grantResults);
        }
    }
}
