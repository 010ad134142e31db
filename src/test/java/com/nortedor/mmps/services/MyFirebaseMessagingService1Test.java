/*
 * Starts MyFirebaseMessagingService1 with an intent whose extras hold a data message, then
 * inspects what it posted through the application's shadow NotificationManager. One test checks
 * the notification's text, title, picture and tap target, and the other checks that messages with
 * empty or missing text post nothing.
 */
package com.nortedor.mmps.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.nortedor.mmps.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingService1Test {

    /** Delivers a data message to the service as the push service does: as a started intent's extras. */
    private static ShadowNotificationManager deliver(String... keysAndValues) {
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT");
        push.putExtra("from", "/topics/school");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            push.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        // create() then startCommand with flags 0 and start id 1, so the service sees the intent
        // as one delivered start.
        Robolectric.buildService(MyFirebaseMessagingService1.class, push).create().startCommand(0, 1);
        // The application has one NotificationManager, so its shadow collects notifications from
        // every deliver call in the same test.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void dataMessagePostsNotificationThatOpensMain() {
        ShadowNotificationManager notifications =
                deliver("message", "Sports day moved to Friday", "senderName", "Ann", "gorupName", "Grade 5");

        // The notification is posted with id 101.
        Notification shown = notifications.getNotification(101);
        assertEquals(1, notifications.size());
        assertEquals("Sports day moved to Friday", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The title is the group name, a colon, then the sender's name.
        assertEquals("Grade 5:Ann", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // A picture in the extras, with the message repeated as summary text.
        assertNotNull(shown.extras.get(Notification.EXTRA_PICTURE));
        assertEquals("Sports day moved to Friday", shown.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        // Tapping the notification starts MainActivity as an activity, not a broadcast or service.
        assertTrue(shadowOf(shown.contentIntent).isActivityIntent());
    }

    @Test
    public void messageWithoutTextPostsNothing() {
        // Empty text, no text with a sender, and no extras at all: none of the three posts
        // anything.
        ShadowNotificationManager notifications = deliver("message", "", "senderName", "Ann", "gorupName", "Grade 5");
        deliver("senderName", "Ann");
        deliver();

        assertEquals(0, notifications.size());
        assertNull(notifications.getNotification(101));
    }
}
