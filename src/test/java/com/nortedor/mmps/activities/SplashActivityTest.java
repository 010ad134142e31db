/*
 * Checks the two ways SplashActivity can end. With nothing stored, it opens Login after its delay
 * and finishes. With no network, it shows an alert that closes together with the activity after a
 * delay. Time is moved on by idling the main looper for fixed durations rather than sleeping.
 */
package com.nortedor.mmps.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.nortedor.mmps.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void startWithNothingStoredOpensLogin() {
        // Only the online path talks to the server, so only this test starts it.
        TestSupport.server();
        TestSupport.grantPermissions();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void offlineStartShowsItsAlertBeforeClosing() {
        TestSupport.grantPermissions();
        // A null active network makes the device look offline to the splash.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // The alert shows as soon as setup finishes, before any time passes.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(splash.isFinishing());
        // Two seconds of idle time close the alert and finish the activity together.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(splash.isFinishing());
    }
}
