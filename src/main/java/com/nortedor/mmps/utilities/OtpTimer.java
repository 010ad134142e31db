/*
 * Repeats a callback on the main thread every given number of seconds, using one Handler and the
 * single Runnable now scheduled. The tick field is the state that start, stop and each run share:
 * a run re-posts itself only while it is still the current tick.
 */
package com.nortedor.mmps.utilities;

import android.os.Handler;
import android.os.Looper;

import com.nortedor.mmps.callbacks.RefreshCallback;

/**
 * Calls a screen's onRefresh on the main thread at a fixed interval until stopped.
 */
public class OtpTimer {

    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable tick;

    /**
     * The first call comes after one interval. Starting again replaces the running schedule, and
     * the timer can be started again after stop.
     */
    public void start(final RefreshCallback host, int seconds) {
        stop();
        // Multiplying by a long keeps large second counts from overflowing int, e.g. 30 gives
        // 30000 ms.
        final long intervalMs = seconds * 1000L;
        tick = new Runnable() {
            @Override
            public void run() {
                // The next run is posted only after this returns, so each period is the interval
                // plus the time onRefresh takes; an onRefresh that calls stop ends the cycle.
                host.onRefresh();
                // Re-armed only if stop or a new start has not replaced this run.
                if (tick == this)
                    handler.postDelayed(this, intervalMs);
            }
        };
        handler.postDelayed(tick, intervalMs);
    }

    public void stop() {
        if (tick != null) {
            handler.removeCallbacks(tick);
            tick = null;
        }
    }
}
