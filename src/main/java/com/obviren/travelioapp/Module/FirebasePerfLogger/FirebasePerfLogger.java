/*
 * A React Native module with two methods. startTrace records the elapsed-realtime clock under the
 * trace name; stopTrace removes that entry and logs the difference. Both are synchronized on the
 * module, so calls from different threads don't interleave on the shared map.
 */
package com.obviren.travelioapp.Module.FirebasePerfLogger;

import android.os.SystemClock;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.HashMap;
import java.util.Map;

/**
 * Native module that times named performance traces started and stopped from JS, and logs each
 * trace's duration.
 */
public class FirebasePerfLogger extends ReactContextBaseJavaModule {
    private static final String TAG = "FirebasePerfLogger";
    /**
     * Keyed by trace name. Starting a running name again overwrites its start, so only the latest
     * start counts.
     */
    private final Map<String, Long> traceStarts = new HashMap<>();

    public FirebasePerfLogger(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JS looks the module up under this name.
        return "FirebasePerfLogger";
    }

    @ReactMethod
    public synchronized void startTrace(String traceName) {
        traceStarts.put(traceName, SystemClock.elapsedRealtime());
    }

    @ReactMethod
    public synchronized void stopTrace(String traceName) {
        // remove reads and clears the start together, so a second stop for the same name logs the
        // warning.
        Long start = traceStarts.remove(traceName);
        if (start == null) {
            Log.w(TAG, "Trace " + traceName + " was not started");
            return;
        }
        // For example, a start at 1000 and a stop at 1250 logs 250 ms.
        Log.i(TAG, "Trace " + traceName + " took " + (SystemClock.elapsedRealtime() - start) + " ms");
    }
}
