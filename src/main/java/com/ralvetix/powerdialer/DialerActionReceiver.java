/*
 * Receives broadcasts carrying a resume, stop or pause action and forwards each one to the
 * matching AutoDialer call. A null or unrecognised action does nothing.
 */
package com.ralvetix.powerdialer;

import app.dialer.AutoDialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

public final class DialerActionReceiver extends BroadcastReceiver {
    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        String action = intent.getAction();
        if (action != null) {
            // Each branch compares the hash first and then equals, so a different string with a
            // colliding hash triggers nothing.
            int hashCode = action.hashCode();
            if (hashCode == "com.example.powerdialer.action.RESUME".hashCode()) {
                if (action.equals("com.example.powerdialer.action.RESUME")) {
                    AutoDialer.INSTANCE.resume();
                }
            } else if (hashCode != "com.example.powerdialer.action.STOP".hashCode()) {
                if (hashCode == "com.example.powerdialer.action.PAUSE".hashCode() && action.equals("com.example.powerdialer.action.PAUSE")) {
                    AutoDialer.pause();
                }
            } else if (action.equals("com.example.powerdialer.action.STOP")) {
                AutoDialer.stop();
            }
        }
    }
}
