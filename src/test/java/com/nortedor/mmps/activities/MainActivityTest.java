/*
 * Robolectric tests of MainActivity: the message feed and its timed refresh, the first-run name
 * and photo dialogs, the My Account dialog, each drawer row, bookmarks, and the contact and
 * student screens. Every test seeds users, groups and posts through TestSupport's api, signs in,
 * and builds the activity with startMain. startMain drains the intents started at launch, so later
 * getNextStartedActivity calls see only what the test itself triggered. Dialogs are found among
 * ShadowDialog's shown dialogs by class, and RecyclerView rows are forced into layout before they
 * are read. The photo tests also cut the network partway through a submit to check the offline
 * path before submitting again.
 */
package com.nortedor.mmps.activities;

import static android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
import static android.view.WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nortedor.mmps.R;
import com.nortedor.mmps.TestSupport;
import com.nortedor.mmps.dialog.AccountInfoDialog;
import com.nortedor.mmps.dialog.AutoHideAlertDialog;
import com.nortedor.mmps.dialog.BookmarkMessageDialog;
import com.nortedor.mmps.dialog.LoadingDialog;
import com.nortedor.mmps.dialog.ProfileNameDialog;
import com.nortedor.mmps.dialog.ProfilePhotoDialog;
import com.nortedor.mmps.dialog.SelectFileDialog;
import com.nortedor.mmps.utilities.AppConstants;
import com.nortedor.mmps.utilities.AppController;
import com.nortedor.mmps.utilities.StorageHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

/**
 * The main feed, the first-run profile dialogs, My Account, the drawer rows and bookmarks, against
 * the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Only the server is shared. Each test creates its own mobile, user and groups.
     */
    @Before
    public void setUp() {
        TestSupport.server();
    }

    @Test
    public void feedShowsTheServersMessagesNewestFirstForAnAdminAndRefreshesOnTheTimer() {
        String mobile = TestSupport.newMobile();
        String uid = TestSupport.createUser(mobile, "Asha Rao");
        // The role is given in lower case here; it still counts as admin, since the post button
        // shows for this user.
        String gid = TestSupport.createGroup(uid, "Class 5A", "admin");
        // Posted oldest first. The feed puts the newest message at position 0.
        post(uid, gid, "Class 5A", "Sports day on Friday");
        post(uid, gid, "Class 5A", "Fees due Monday");
        TestSupport.signIn(mobile);

        MainActivity main = startMain();
        RecyclerView list = main.findViewById(R.id.rv_messageList);
        TestSupport.waitUntil("the feed", () -> list.getAdapter().getItemCount() == 2);
        // The post button appears separately from the list contents, so it gets its own wait.
        TestSupport.waitUntil("the post button for an admin",
                () -> main.findViewById(R.id.ivPostMessage).getVisibility() == View.VISIBLE);
        View newest = row(list, 0);
        assertEquals("Fees due Monday", text(newest, R.id.tvMessageDescription));
        assertEquals("Class 5A", text(newest, R.id.tvGroupName));
        assertEquals("Asha Rao", text(newest, R.id.tvPosterName));
        assertEquals("Sports day on Friday", text(row(list, 1), R.id.tvMessageDescription));
        // The drawer is part of the activity's content view, so its texts are found from
        // android.R.id.content.
        View drawer = main.findViewById(android.R.id.content);
        assertEquals("Asha Rao", text(drawer, R.id.tv_profileName));
        // The short name is the first letters of the two words of the name.
        assertEquals("AR", text(drawer, R.id.tvShortProfileName));
        assertEquals("Version 1.0", text(drawer, R.id.tvAppVersion));

        // an admin may manage members
        main.findViewById(R.id.llMember).performClick();
        Intent members = shadowOf(main).getNextStartedActivity();
        assertEquals(Group.class.getName(), members.getComponent().getClassName());
        // The Members row opens Group in member-list mode through the isOpenForMemberList extra.
        assertTrue(members.getBooleanExtra("isOpenForMemberList", false));

        // the company preference's refreshTime (60 s) drives a refresh without a pull
        post(uid, gid, "Class 5A", "Holiday tomorrow");
        // Moves the main looper's clock 61 seconds ahead, one second past the interval, so the
        // scheduled refresh is due. The refresh's network reply is then awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        TestSupport.waitUntil("the timed refresh", () -> list.getAdapter().getItemCount() == 3);
        assertEquals("Holiday tomorrow", text(row(list, 0), R.id.tvMessageDescription));
    }

    @Test
    public void firstRunAsksForTheNameSavesItAndShowsItInTheDrawer() throws Exception {
        String mobile = TestSupport.newMobile();
        // Registers the mobile through signIn alone, so the server user has no name yet. That
        // makes MainActivity open the name dialog.
        TestSupport.api("POST", "signIn", "h:mobile", mobile, "deviceId", "d", "deviceType", "Android");
        TestSupport.signIn(mobile);
        MainActivity main = startMain();

        Dialog nameDialog = shown(ProfileNameDialog.class);
        assertTrue(hasFlag(nameDialog, FLAG_WATCH_OUTSIDE_TOUCH));
        ((EditText) nameDialog.findViewById(R.id.edtUserName)).setText("Ravi Kumar");
        nameDialog.findViewById(R.id.llSubmit).performClick();
        // The name step is done when its dialog has closed and the photo dialog instance exists.
        TestSupport.waitUntil("the photo step", () -> ProfilePhotoDialog.instance != null && !nameDialog.isShowing());

        // The name is stored on the server, in the local repository and in the drawer.
        assertEquals("Ravi Kumar", serverUser(mobile).optString("name"));
        assertEquals("Ravi Kumar", AppConstants.groupRepository.getUserName());
        assertEquals("Ravi Kumar", text(main.findViewById(android.R.id.content), R.id.tv_profileName));

        // the photo step: a picture from the camera is uploaded and saved as the profile image
        Dialog photoDialog = shown(ProfilePhotoDialog.class);
        assertTrue(hasFlag(photoDialog, FLAG_WATCH_OUTSIDE_TOUCH));
        // Tapping the photo opens the file source dialog, which is full-screen and watches outside
        // touches.
        photoDialog.findViewById(R.id.ivProfileImage).performClick();
        Dialog fileDialog = shown(SelectFileDialog.class);
        assertTrue(hasFlag(fileDialog, FLAG_FULLSCREEN) && hasFlag(fileDialog, FLAG_WATCH_OUTSIDE_TOUCH));
        fileDialog.findViewById(R.id.rlCamera).performClick();
        // The camera option starts ACTION_IMAGE_CAPTURE for result. The test answers with an 8 by
        // 8 bitmap in the data extra, as a camera thumbnail would come.
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        // The first submit ends offline. The second submit, with the network restored, is the one
        // expected to succeed.
        sendWithTheNetworkLostAfterTheUpload(main, photoDialog);
        photoDialog.findViewById(R.id.llSubmit).performClick();
        TestSupport.waitUntil("upload and profile update", () -> !photoDialog.isShowing());
        // A finished photo step clears the dialog's static instance.
        assertNull(ProfilePhotoDialog.instance);
        // The file name saved on the server ends in .jpg and matches the one the repository holds.
        String key = serverUser(mobile).optString("profileImageFileName");
        assertTrue(key.endsWith(".jpg"));
        assertEquals(key, AppConstants.groupRepository.getProfileImageFileName());
    }

    @Test
    public void aPhotoPickedInMyAccountIsUploadedAndSavedAsTheProfileImage() throws Exception {
        String mobile = TestSupport.newMobile();
        TestSupport.createUser(mobile, "Meena Iyer");
        TestSupport.signIn(mobile);
        MainActivity main = startMain();

        main.findViewById(R.id.ll_myAccountBtn).performClick();
        Dialog account = shown(AccountInfoDialog.class);
        assertTrue(hasFlag(account, FLAG_WATCH_OUTSIDE_TOUCH));
        ((EditText) account.findViewById(R.id.edtUserName)).setText("Meena S. Iyer");
        account.findViewById(R.id.ivCamera).performClick();
        shown(SelectFileDialog.class).findViewById(R.id.rlGallery).performClick();
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        // The gallery option picks through ACTION_OPEN_DOCUMENT.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());

        // A real JPEG is written to the cache directory, so the stored object can be compared byte
        // for byte with the picked file.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        sendWithTheNetworkLostAfterTheUpload(main, account);
        account.findViewById(R.id.llSubmit).performClick();
        TestSupport.waitUntil("upload and profile update", () -> !account.isShowing());

        String key = serverUser(mobile).optString("profileImageFileName");
        assertTrue(key.endsWith(".jpg"));
        assertEquals(key, AppConstants.groupRepository.getProfileImageFileName());
        assertEquals("Meena S. Iyer", serverUser(mobile).optString("name"));
        assertEquals("Meena S. Iyer", text(main.findViewById(android.R.id.content), R.id.tv_profileName));
        // Downloading the stored object and matching it to the picked file shows the upload sent
        // the file unchanged.
        try (InputStream in = new URL(AppConstants.s3BaseUrl + key).openStream()) {
            ByteArrayOutputStream stored = new ByteArrayOutputStream();
            in.transferTo(stored);
            assertArrayEquals(Files.readAllBytes(picked.toPath()), stored.toByteArray());
        }
    }

    @Test
    public void aBlankNameIsRefused() {
        String mobile = TestSupport.newMobile();
        TestSupport.api("POST", "signIn", "h:mobile", mobile, "deviceId", "d", "deviceType", "Android");
        TestSupport.signIn(mobile);
        MainActivity main = startMain();

        Dialog nameDialog = shown(ProfileNameDialog.class);
        ((EditText) nameDialog.findViewById(R.id.edtUserName)).setText("   ");
        nameDialog.findViewById(R.id.llSubmit).performClick();
        // Idles the looper so the refusal alert is posted before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please enter your name.", alertText());
        assertTrue(nameDialog.isShowing());

        main.findViewById(R.id.ll_myAccountBtn).performClick();
        Dialog account = shown(AccountInfoDialog.class);
        ((EditText) account.findViewById(R.id.edtUserName)).setText("");
        account.findViewById(R.id.llSubmit).performClick();
        assertEquals("Please enter your name.", alertText());
        assertTrue(account.isShowing());
        assertEquals("", serverUser(mobile).optString("name"));
    }

    @Test
    public void eachDrawerRowOpensItsScreenAndMembersIsRefusedForAPlainMember() {
        String mobile = TestSupport.newMobile();
        String uid = TestSupport.createUser(mobile, "Kiran Das");
        // A member role: no post button, and the Members row is refused.
        TestSupport.createGroup(uid, "Class 6B", "member");
        TestSupport.signIn(mobile);
        MainActivity main = startMain();
        assertEquals(View.GONE, main.findViewById(R.id.ivPostMessage).getVisibility());

        main.findViewById(R.id.ll_myAccountBtn).performClick();
        Dialog account = shown(AccountInfoDialog.class);
        assertEquals("Kiran Das", ((EditText) account.findViewById(R.id.edtUserName)).getText().toString());
        account.findViewById(R.id.ivClose).performClick();
        assertNull(AccountInfoDialog.instance);   // a closed dialog is not kept

        main.findViewById(R.id.ll_groupBtn).performClick();
        Intent groups = shadowOf(main).getNextStartedActivity();
        assertEquals(Group.class.getName(), groups.getComponent().getClassName());
        // The default of true means a false result proves the extra was present and set to false.
        assertFalse(groups.getBooleanExtra("isComingToAddMessage", true));

        main.findViewById(R.id.llMember).performClick();
        // A refused Members tap starts nothing and shows a toast instead.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("Sorry! You can not manage members.", ShadowToast.getTextOfLatestToast());

        assertOpens(main, R.id.ll_changeMobileBtn, ChangeMobileNo.class);
        assertOpens(main, R.id.ll_aboutBtn, AboutUsActivity.class);
        assertOpens(main, R.id.llSupportBtn, ContactUsActivity.class);
        assertOpens(main, R.id.llStudentTracking, StudentTrackingActivity.class);
        assertOpens(main, R.id.llStudentAttendance, StudentAttendanceActivity.class);

        // Deleting the account opens Login, finishes the feed and clears the mobile-verified flag
        // on the application.
        assertOpens(main, R.id.ll_deleteAccountBtn, Login.class);
        assertTrue(main.isFinishing());
        assertFalse(((AppController) RuntimeEnvironment.getApplication()).isMobileVerified());
    }

    @Test
    public void bookmarksWithNoneSaySoAndOtherwiseAreListed() {
        String mobile = TestSupport.newMobile();
        String uid = TestSupport.createUser(mobile, "Lata Nair");
        String gid = TestSupport.createGroup(uid, "Class 7C", "member");
        // The messageId from the post response is what the bookmark call below marks.
        String messageId = post(uid, gid, "Class 7C", "Bring a lunch box").optString("messageId");
        TestSupport.signIn(mobile);
        MainActivity main = startMain();

        main.findViewById(R.id.llBookmark).performClick();
        // With nothing bookmarked, the row shows an alert instead of a list.
        TestSupport.waitUntil("the no-bookmark alert", () -> "You have not set any bookmark.".equals(alertText()));

        // Bookmarked through the api, so the second tap must fetch the list from the server again.
        TestSupport.api("PUT", "updateBookMarkMessage", "h:userid", uid, "messageId", messageId, "bookmarkStatus", "true");
        main.findViewById(R.id.llBookmark).performClick();
        // The latest dialog changes once the bookmark list arrives. Waiting on its class avoids
        // reading the earlier alert.
        TestSupport.waitUntil("the bookmark list", () -> ShadowDialog.getLatestDialog() instanceof BookmarkMessageDialog);
        assertTrue(hasFlag(ShadowDialog.getLatestDialog(), FLAG_WATCH_OUTSIDE_TOUCH));
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.rvBookMarkMessage);
        assertEquals("Bring a lunch box", text(row(list, 0), R.id.tvMessageDescription));
    }

    /**
     * Submits the photo dialog and takes the network away once the picture is stored, before the
     * app hears of it: the profile update finds no connection, its alert shows and the spinner
     * goes; then the network comes back.
     */
    private static void sendWithTheNetworkLostAfterTheUpload(MainActivity main, Dialog dialog) throws Exception {
        dialog.findViewById(R.id.llSubmit).performClick();
        // Right after submit, the newest dialog must be the loading spinner.
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner instanceof LoadingDialog);
        // The most recently modified file in the media folder is taken as the one being uploaded,
        // and its name is its storage key.
        File[] media = new File(new StorageHelper().getMediaPath()).listFiles();
        String key = Collections.max(Arrays.asList(media), Comparator.comparingLong(File::lastModified)).getName();
        // Polls every 10 ms for up to 10 seconds until the stored file answers 200. On timeout,
        // the loop ends without failing.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                && TestSupport.httpStatus(AppConstants.s3BaseUrl + key) != 200; ) {
            Thread.sleep(10);
        }
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current network info so it can be restored for the next submit.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        String offline = main.getString(R.string.noInternetConnectionMessage);
        // Once the network is gone, the profile update shows the no-connection alert and the
        // spinner must be hidden.
        TestSupport.waitUntil("the no-connection alert", () -> offline.equals(alertText()));
        assertFalse(spinner.isShowing());
        shadowOf(connectivity).setActiveNetworkInfo(network);
    }

    /** Starts the feed, dropping the screens the sign-in started before it. */
    private static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each getNextStartedActivity call removes one intent from the queue, so this empty loop
        // drains every intent started at launch.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        return main;
    }

    @Test
    public void contactUsDialsTheNumberShownAndStudentScreensStepThroughThreePictures() throws Exception {
        ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        TextView number = contact.findViewById(R.id.tvSupportContactNo);
        // With activity checking on, the shadow application does not accept an intent that no
        // registered activity resolves, so the first tap can start nothing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        number.performClick();   // no dialer on the device: nothing opens
        assertNull(shadowOf(contact).getNextStartedActivity());
        // A dialer that answers ACTION_DIAL with the tel scheme. The DEFAULT category is needed
        // for it to resolve an implicit start.
        ComponentName dialer = new ComponentName("com.example.dialer", "com.example.dialer.Dial");
        IntentFilter dials = new IntentFilter(Intent.ACTION_DIAL);
        dials.addCategory(Intent.CATEGORY_DEFAULT);
        dials.addDataScheme("tel");
        shadowOf(contact.getPackageManager()).addActivityIfNotPresent(dialer);
        shadowOf(contact.getPackageManager()).addIntentFilterForActivity(dialer, dials);
        number.performClick();
        Intent dial = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dialed number is the shown text without spaces, parentheses or dashes; for example,
        // "(080) 123-45" becomes "08012345".
        assertEquals(number.getText().toString().replaceAll("[ ()-]", ""), dial.getData().getSchemeSpecificPart());

        // Both student screens share the same layout ids and behaviour, so one loop checks both.
        for (Class<? extends Activity> type : Arrays.asList(StudentTrackingActivity.class, StudentAttendanceActivity.class)) {
            Activity screen = Robolectric.buildActivity(type).setup().get();
            View pictures = screen.findViewById(R.id.rlLayout);
            Set<Integer> seen = new HashSet<>();
            int first = color(pictures);
            // Three Next taps show three different colours and end back at the first colour, so
            // the pictures cycle through exactly three.
            for (int step = 0; step < 3; step++) {
                seen.add(color(pictures));
                screen.findViewById(R.id.btnNext).performClick();
            }
            assertEquals(type.getSimpleName(), 3, seen.size());
            assertEquals(first, color(pictures));
            // The back arrow finishes the screen.
            screen.findViewById(R.id.ivBack).performClick();
            assertTrue(screen.isFinishing());
        }
    }

    /**
     * The background must be a GradientDrawable with a colour set, or the cast or the colour read
     * fails.
     */
    private static int color(View view) {
        return ((GradientDrawable) view.getBackground()).getColor().getDefaultColor();
    }

    /**
     * Posts as the given user with company id "1" and sender "x". The response is returned so
     * callers can read its messageId.
     */
    private static JSONObject post(String uid, String gid, String groupName, String text) {
        return TestSupport.api("POST", "postMessage", "h:userid", uid, "h:companyid", "1", "messageText", text,
                "groupId", gid, "groupName", groupName, "senderName", "x");
    }

    /**
     * Calls signIn again for the mobile and reads the user record from its response.
     */
    private static JSONObject serverUser(String mobile) {
        return TestSupport.api("POST", "signIn", "h:mobile", mobile, "deviceId", "d", "deviceType", "Android");
    }

    /**
     * The screen's simple name is the failure message when nothing was started.
     */
    private static void assertOpens(MainActivity main, int row, Class<?> screen) {
        main.findViewById(row).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(screen.getSimpleName(), next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }

    /**
     * Returns the first shown dialog of that class that is still showing. Closed earlier instances
     * are skipped.
     */
    private static Dialog shown(Class<? extends Dialog> type) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing())
                return dialog;
        }
        throw new AssertionError(type.getSimpleName() + " is not showing");
    }

    /**
     * Returns null unless the newest dialog is an AutoHideAlertDialog. Wait conditions can then
     * compare against it while another dialog is on top, without a cast error.
     */
    private static String alertText() {
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest instanceof AutoHideAlertDialog ? ((TextView) latest.findViewById(R.id.tvMessage)).getText().toString() : null;
    }

    /**
     * Forces a measure and a layout at a fixed 1000 by 4000 size so that rows exist for
     * findViewByPosition. A position beyond that height comes back null.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /**
     * Tests one flag bit on the dialog's window, ignoring any other flags set.
     */
    private static boolean hasFlag(Dialog dialog, int flag) {
        return (dialog.getWindow().getAttributes().flags & flag) != 0;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
