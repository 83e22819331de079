/*
 * Stand-in for the host program of a Corona app (not the Corona runtime), run under Robolectric:
 * creates the CoronaActivity, gives Lua print and timer.performWithDelay, answers
 * require "plugin.keenASR" with the plug-in's LuaLoader, runs a script and plays the device. It
 * grants permissions when asked (-Dpermission=deny refuses them), the microphone stand-in hears
 * -Dkeenasr.speech, and each phone state of -Dphone.states (e.g. RINGING,IDLE) is broadcast after
 * the start.
 *
 *   mvn -q test -Dtest=CoronaHost -Dmain=example/main.lua "-Dkeenasr.speech=hello world"
 */
package com.ansca.corona;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.naef.jnlua.LuaState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;

import plugin.keenASR.LuaLoader;

@RunWith(RobolectricTestRunner.class)
public class CoronaHost {
    public CoronaActivity activity;
    public boolean grantPermissions = !"deny".equals(System.getProperty("permission"));
    private ShadowActivity.PermissionsRequest answeredRequest;

    /**
     * Creates the activity and its runtime, then tells the runtime listeners it has loaded.
     */
    public LuaState launch() {
        activity = Robolectric.buildActivity(CoronaActivity.class).setup().get();
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        final LuaState L = activity.getRuntime().getLuaState();

        L.newTable();
        L.pushJavaFunction(state -> {
            long delay = (long) state.checkNumber(1);
            final int listener = CoronaLua.newRef(state, 2);
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                CoronaLua.newEvent(L, "timer");
                try {
                    CoronaLua.dispatchEvent(L, listener, 0);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                } finally {
                    CoronaLua.deleteRef(L, listener);
                }
            }, delay);
            return 0;
        });
        L.setField(-2, "performWithDelay");
        L.setGlobal("timer");

        L.getGlobal("package");
        L.getField(-1, "preload");
        L.pushJavaFunction(state -> new LuaLoader().invoke(state));
        L.setField(-2, "plugin.keenASR");
        L.pop(2);

        activity.getRuntime().loaded();
        return L;
    }

    public void run(String chunk, String chunkName) {
        LuaState L = activity.getRuntime().getLuaState();
        L.load(chunk, chunkName);
        L.call(0, 0);
    }

    public void sendPhoneState(String state) {
        activity.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state));
    }

    /**
     * Answers the permission requests and runs the queued tasks and timers until none is left.
     */
    public void runTasks() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (answerPermissionRequest() || !looper.getNextScheduledTaskTime().equals(Duration.ZERO)) {
            looper.runOneTask();
        }
    }

    private boolean answerPermissionRequest() {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == answeredRequest) {
            return false;
        }
        answeredRequest = request;
        int[] results = new int[request.requestedPermissions.length];
        if (grantPermissions) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        } else {
            shadowOf(activity.getApplication()).denyPermissions(request.requestedPermissions);
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return true;
    }

    @Test
    public void main() throws Exception {
        String script = System.getProperty("main", "example/main.lua");
        launch();
        run(new String(Files.readAllBytes(Paths.get(script)), StandardCharsets.UTF_8), script);
        activity.getRuntime().started();
        for (String state : System.getProperty("phone.states", "").split(",")) {
            if (!state.isEmpty()) {
                sendPhoneState(state);
            }
        }
        runTasks();
        activity.getRuntime().exiting();
    }
}
