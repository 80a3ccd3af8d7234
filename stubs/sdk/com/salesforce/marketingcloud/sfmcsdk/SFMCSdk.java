// Stand-in for the Salesforce Marketing Cloud SDK (not served by any registry): hands out the configured SDK (queueing requests made before configure) and its push module.
package com.salesforce.marketingcloud.sfmcsdk;

import android.content.Context;
import android.util.Log;

import com.salesforce.marketingcloud.sfmcsdk.modules.push.PushMessageManager;
import com.salesforce.marketingcloud.sfmcsdk.modules.push.PushModuleReadyListener;

import java.util.ArrayList;
import java.util.List;

public final class SFMCSdk {
    static final String TAG = "SFMC";

    private static SFMCSdk instance;
    private static final List<SFMCSdkReadyListener> pending = new ArrayList<>();

    public final Identity identity = new Identity();
    private final PushMessageManager pushMessageManager;

    private SFMCSdk(Context context) {
        pushMessageManager = new PushMessageManager(context);
    }

    /** A later call replaces the SDK with one over the given context. */
    public static void configure(Context context) {
        SFMCSdk sdk = new SFMCSdk(context.getApplicationContext());
        List<SFMCSdkReadyListener> waiting;
        synchronized (SFMCSdk.class) {
            instance = sdk;
            waiting = new ArrayList<>(pending);
            pending.clear();
        }
        Log.d(TAG, "configure, delivering " + waiting.size() + " queued request(s)");
        for (SFMCSdkReadyListener listener : waiting) {
            listener.ready(sdk);
        }
    }

    /** Answers on the calling thread when configured, else on the thread that configures. */
    public static void requestSdk(SFMCSdkReadyListener listener) {
        SFMCSdk sdk;
        synchronized (SFMCSdk.class) {
            sdk = instance;
            if (sdk == null) {
                pending.add(listener);
            }
        }
        Log.d(TAG, sdk == null ? "requestSdk queued until configure" : "requestSdk");
        if (sdk != null) {
            listener.ready(sdk);
        }
    }

    public void mp(PushModuleReadyListener listener) {
        Log.d(TAG, "push module requested");
        listener.ready(() -> pushMessageManager);
    }
}
