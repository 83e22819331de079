/*
 * Turns each phone-state broadcast into a NotificationCenter post of its state extra, so every
 * added NotificationListener hears it; a broadcast without that extra is dropped.
 */
package plugin.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Posts each phone call state ("RINGING", "OFFHOOK", "IDLE") to NotificationCenter.
 */
public class PhoneStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (state != null) {
            NotificationCenter.getInstance().post(state);
        }
    }
}
