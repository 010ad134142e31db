/*
 * Walks the sign-in flow screen by screen: Login, then Confirmation, then MobileVerification,
 * which ends in MainActivity. Each screen is built from the intent the previous one started,
 * through next, which also checks which activity it is. The OTP is taken from the intent extra the
 * app passed on, so the test types the code the server gave. Other tests cover a wrong code, the
 * SMS that fills in the code, and a rejected mobile number. The SMS is assembled by hand as a raw
 * 3GPP PDU and broadcast as the phone would.
 */
package com.nortedor.mmps.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Telephony;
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

import java.io.ByteArrayOutputStream;
import java.time.Duration;

/** Start and sign in: Login, Confirmation, MobileVerification (with the SMS), then Splash. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Also cast to AppController to read the stored verified flag and number.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.server();
        // Runs before any activity is built, so each screen starts with its permissions already
        // granted.
        TestSupport.grantPermissions();
    }

    @Test
    public void signsInFromLoginWithTheServersOtpAndThenOnTheNextStart() {
        String mobile = TestSupport.newMobile();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.edtMobileNo)).setText(mobile);
        login.findViewById(R.id.llNextButton).performClick();

        ConfirmationActivity confirmation = next(ConfirmationActivity.class);
        assertEquals(mobile, ((TextView) confirmation.findViewById(R.id.tvConfirmPhoneNo)).getText().toString());
        // edit goes back to Login with the number, and Next takes it unchanged
        confirmation.findViewById(R.id.ivEditPhoneNo).performClick();
        login = next(Login.class);
        assertEquals(mobile, ((EditText) login.findViewById(R.id.edtMobileNo)).getText().toString());
        login.findViewById(R.id.llNextButton).performClick();
        confirmation = next(ConfirmationActivity.class);
        confirmation.findViewById(R.id.ivConfirm).performClick();
        // Confirming asks the server for an OTP, and the next screen only starts once the reply
        // arrives; peek leaves the intent queued for next to take.
        TestSupport.waitUntil("the OTP", () -> shadowOf(app).peekNextStartedActivity() != null);

        MobileVerification verification = next(MobileVerification.class);
        String otp = verification.getIntent().getStringExtra("otp");
        ((EditText) verification.findViewById(R.id.edtOtpText)).setText(otp);
        verification.findViewById(R.id.llDone).performClick();
        TestSupport.waitUntil("the sign-in", () -> shadowOf(app).peekNextStartedActivity() != null);

        next(MainActivity.class);
        AppController controller = (AppController) app;
        assertTrue(controller.isMobileVerified());
        assertEquals(mobile, controller.getMobileNo());
        String userId = AppConstants.groupRepository.getUserId();
        // The stored user id must match what the server returns for signIn with the same mobile.
        assertEquals(TestSupport.api("POST", "signIn", "h:mobile", mobile).optString("userId"), userId);

        // the next start signs the stored number in without Login
        AppConstants.groupRepository = null;
        Robolectric.buildActivity(SplashActivity.class).setup();
        TestSupport.waitUntil("the stored sign-in", () -> AppConstants.groupRepository != null);
        assertEquals(userId, AppConstants.groupRepository.getUserId());
        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongOtpIsRefused() {
        String mobile = TestSupport.newMobile();
        MobileVerification verification = verification(mobile);
        String otp = verification.getIntent().getStringExtra("otp");
        ((EditText) verification.findViewById(R.id.edtOtpText)).setText(otp.equals("000000") ? "111111" : "000000");
        verification.findViewById(R.id.llDone).performClick();

        assertEquals("Please enter valid OTP", alertText());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(((AppController) app).isMobileVerified());
    }

    @Test
    public void smsFromTheExpectedSenderFillsTheCode() {
        MobileVerification verification = verification(TestSupport.newMobile());
        String otp = verification.getIntent().getStringExtra("otp");
        EditText otpInput = verification.findViewById(R.id.edtOtpText);

        // An SMS from any other sender leaves the field empty; only AD-GRPMSG fills it.
        receiveSms("AD-BANKER", "Your code is " + otp);
        assertEquals("", otpInput.getText().toString());

        receiveSms("AD-GRPMSG", "Your code is " + otp);
        assertEquals(otp, otpInput.getText().toString());
    }

    @Test
    public void numberNotOfTenDigitsIsRefusedAtLogin() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.edtMobileNo)).setText("900000001");
        login.findViewById(R.id.llNextButton).performClick();

        assertEquals("Please enter valid mobile number.", alertText());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** MobileVerification as Confirmation opens it, with an OTP the server sent. */
    private MobileVerification verification(String mobile) {
        // Fetches an OTP from the server directly and passes it with the same extras Confirmation
        // sends, skipping the earlier screens.
        String otp = TestSupport.api("GET", "sendOtp", "h:mobileno", mobile).optString("otp");
        Intent intent = new Intent(app, MobileVerification.class).putExtra("mobileNo", mobile)
                .putExtra("otp", otp).putExtra("FCMToken", "token");
        return Robolectric.buildActivity(MobileVerification.class, intent).setup().get();
    }

    private <T extends Activity> T next(Class<T> activity) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Fails if a different activity was started; getNextStartedActivity also removes the
        // intent from the queue.
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    private static String alertText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage)).getText().toString();
    }

    /** Broadcasts an SMS as the phone does, and waits the receiver's delay. */
    private void receiveSms(String sender, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        byte[] address = gsm7(sender);
        byte[] body = gsm7(text);
        pdu.write(0x00);                 // no service centre
        pdu.write(0x04);                 // SMS-DELIVER
        // An alphanumeric sender is 7-bit packed and its length counts semi-octets, so it is twice
        // the byte count; "AD-GRPMSG" packs into (9*7+7)/8 = 8 bytes, giving 16.
        pdu.write(address.length * 2);   // address length in semi-octets
        pdu.write(0xD0);                 // alphanumeric address
        pdu.write(address, 0, address.length);
        pdu.write(0x00);                 // protocol id
        pdu.write(0x00);                 // GSM 7-bit text
        // The seven octets of the timestamp field that the format requires.
        pdu.write(new byte[] {0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00}, 0, 7);
        // For 7-bit text the length counts septets, which is the character count, not the packed
        // byte count.
        pdu.write(text.length());
        pdu.write(body, 0, body.length);
        app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[] {pdu.toByteArray()}).putExtra("format", "3gpp"));
        // Idling the main looper for 1100 ms covers the receiver's delay, so any filled code is in
        // place before the assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /** Packs letters, digits, spaces and dashes (the same in the GSM alphabet) into septets. */
    private static byte[] gsm7(String text) {
        // Rounds up to whole bytes: 9 characters need 63 bits, so (63+7)/8 = 8 bytes.
        byte[] packed = new byte[(text.length() * 7 + 7) / 8];
        for (int i = 0; i < text.length(); i++) {
            int bit = i * 7;
            // Puts the character's low bits at its bit offset in the current byte; the cast to
            // byte drops the bits that do not fit.
            packed[bit / 8] |= (byte) (text.charAt(i) << (bit % 8));
            // With an offset of 0 or 1 all 7 bits fit in the current byte; above 1 the rest spill
            // into the next one. For i = 2 the offset is 6, so 2 bits land in byte 1 and the upper
            // 5 go to byte 2 through the shift right by 2.
            if (bit % 8 > 1) {
                packed[bit / 8 + 1] |= (byte) (text.charAt(i) >> (8 - bit % 8));
            }
        }
        return packed;
    }
}
