/*
 * Tests changing the signed-in mobile number through the app's screens against the server. The
 * first test walks MainActivity, ChangeMobileNo and MobileVerification, taking each started intent
 * with next() and building that screen from it; the other two start ChangeMobileNo directly with a
 * stored verified number and check that a refused change leaves it in place. Every number comes
 * fresh from TestSupport.newMobile, so data left on the server by other tests cannot collide.
 */
package com.nortedor.mmps.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import com.nortedor.mmps.R;
import com.nortedor.mmps.TestSupport;
import com.nortedor.mmps.utilities.AppConstants;
import com.nortedor.mmps.utilities.AppController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Change the mobile number: the drawer's Change mobile, ChangeMobileNo, then MobileVerification. */
@RunWith(RobolectricTestRunner.class)
public class ChangeMobileNoTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same application object, cast to reach the stored mobile number and verification state.
     */
    private final AppController controller = (AppController) app;

    @Before
    public void setUp() {
        // Starts the server before any screen reads its address.
        TestSupport.server();
    }

    @Test
    public void newNumberIsSignedInAfterItsOtp() {
        // Drawn before the sign-in number, so the new number always differs from the current one.
        String newMobile = TestSupport.newMobile();
        TestSupport.signIn(TestSupport.newMobile());
        MainActivity main = next(MainActivity.class);
        main.findViewById(R.id.ll_changeMobileBtn).performClick();

        ChangeMobileNo change = next(ChangeMobileNo.class);
        ((EditText) change.findViewById(R.id.edtMobileNo)).setText(newMobile);
        change.findViewById(R.id.llNextButton).performClick();
        // The OTP step replies on another thread, so the test waits for a started screen; peek
        // leaves its intent queued for next() to take.
        TestSupport.waitUntil("the OTP", () -> shadowOf(app).peekNextStartedActivity() != null);

        // The code to type is read from the intent's otp extra, where the screen receives it.
        MobileVerification verification = next(MobileVerification.class);
        ((EditText) verification.findViewById(R.id.edtOtpText)).setText(verification.getIntent().getStringExtra("otp"));
        verification.findViewById(R.id.llDone).performClick();
        // The final sign-in also replies on another thread before MainActivity is started.
        TestSupport.waitUntil("the sign-in", () -> shadowOf(app).peekNextStartedActivity() != null);

        next(MainActivity.class);
        assertTrue(controller.isMobileVerified());
        assertEquals(newMobile, controller.getMobileNo());
        // Signing in to the server with the new number gives the same user id the app now holds,
        // so the app is signed in as that number's user.
        assertEquals(TestSupport.api("POST", "signIn", "h:mobile", newMobile).optString("userId"),
                AppConstants.groupRepository.getUserId());
    }

    @Test
    public void currentNumberAndNumbersNotOfSixToTenDigitsAreRefused() {
        String mobile = TestSupport.newMobile();
        controller.saveMobileNo(mobile);
        controller.saveVerifiedStatus(true);
        ChangeMobileNo change = Robolectric.buildActivity(ChangeMobileNo.class).setup().get();
        EditText mobileInput = change.findViewById(R.id.edtMobileNo);

        // Entering the number already stored is refused with a dialog.
        mobileInput.setText(mobile);
        change.findViewById(R.id.llNextButton).performClick();
        assertEquals(mobile + " this phone number is already register",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage)).getText().toString());

        // Five digits fail the 6-to-10-digit rule: the field shows an error and a toast reports
        // the failure.
        mobileInput.setText("12345");
        change.findViewById(R.id.llNextButton).performClick();
        assertEquals("Between 6 and 10 numeric characters", mobileInput.getError().toString());
        assertEquals("Verification failed", ShadowToast.getTextOfLatestToast());

        // Neither refusal starts a screen or changes the stored number or its verified status.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(controller.isMobileVerified());
        assertEquals(mobile, controller.getMobileNo());
    }

    @Test
    public void offlineChangeKeepsTheCurrentNumberSignedIn() {
        String mobile = TestSupport.newMobile();
        controller.saveMobileNo(mobile);
        controller.saveVerifiedStatus(true);
        // With no active network info connectivity reports offline, the case in which
        // NetworkChecker.isOnline returns false.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ChangeMobileNo change = Robolectric.buildActivity(ChangeMobileNo.class).setup().get();

        ((EditText) change.findViewById(R.id.edtMobileNo)).setText(TestSupport.newMobile());
        change.findViewById(R.id.llNextButton).performClick();

        // The refusal appears in the same dialog, with the app's no-connection message.
        assertEquals(app.getString(R.string.noInternetConnectionMessage),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage)).getText().toString());
        assertTrue(controller.isMobileVerified());
        assertEquals(mobile, controller.getMobileNo());
    }

    private <T extends Activity> T next(Class<T> activity) {
        // Takes and removes the next started intent, checks that it targets the expected activity,
        // and builds that activity from it so the screen receives the intent's extras.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(activity, intent).setup().get();
    }
}
