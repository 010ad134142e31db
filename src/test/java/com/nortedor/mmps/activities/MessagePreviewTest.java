/*
 * Drives the message preview screen end to end against the test server. Each test has the poster
 * post through the server API, signs a user in, and opens the main feed. It then taps the first
 * row and builds MessagePreview from the intent that tap started. Checks cover both the screen
 * (visibility, toasts, dialogs, list rows) and the server's own view through TestSupport.api.
 * Anything that waits on a network reply goes through TestSupport.waitUntil instead of asserting
 * at once. setUp runs before each test and builds a fresh group of one admin and one member, so
 * each feed holds only the message that test posts.
 */
package com.nortedor.mmps.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.nortedor.mmps.R;
import com.nortedor.mmps.TestSupport;
import com.nortedor.mmps.callbacks.ProgressCallback;
import com.nortedor.mmps.dialog.BookmarkMessageDialog;
import com.nortedor.mmps.dialog.CustomAlertDialog;
import com.nortedor.mmps.dialog.MessageInfoDialog;
import com.nortedor.mmps.utilities.S3Downloader;
import com.nortedor.mmps.utilities.StorageHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MessagePreviewTest {

    /**
     * Filled by setUp for every test: the mobiles are what signIn takes, and the ids are sent as
     * the userid header or the groupId of API calls.
     */
    private String posterMobile, poster, groupId, readerMobile, reader;

    /** A group of an admin (the poster) and a member (the reader). */
    @Before
    public void setUp() {
        // Runs before any other TestSupport call; store also uses its result as the base URL for
        // uploads.
        TestSupport.server();
        posterMobile = TestSupport.newMobile();
        poster = TestSupport.createUser(posterMobile, "Poster");
        groupId = TestSupport.createGroup(poster, "Class 5", "admin");
        readerMobile = TestSupport.newMobile();
        reader = TestSupport.createUser(readerMobile, "Reader");
        // The reader joins as a plain member, so only the poster is an admin, and the tests rely
        // on that difference to decide which preview controls appear.
        TestSupport.api("POST", "joinGroup", "h:userid", reader, "h:companyid", "1", "groupId", groupId, "role", "member");
    }

    /** Posts a message as the poster, with fileName as a video attachment unless it is empty. */
    private String post(String fileName) {
        // optString yields an empty string when the reply has no messageId; the info test passes
        // the id on to updateMessageReadStatus.
        return TestSupport.api("POST", "postMessage", "h:userid", poster, "h:companyid", "1", "messageText", "Sports day",
                "groupId", groupId, "groupName", "Class 5", "senderName", "Poster", "fileName", fileName,
                "fileType", "video").optString("messageId");
    }

    /** The main screen of the signed-in user, once its feed holds one message (and, for admins, the role came). */
    private static MainActivity openMain(boolean admin) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // When admin is false the short-circuit skips the button check, so only the message count
        // decides the wait for members.
        TestSupport.waitUntil("the feed", () -> main.messages.size() == 1
                && (!admin || main.postButton.getVisibility() == View.VISIBLE));
        return main;
    }

    private static View row(RecyclerView list, int id) {
        // RecyclerView binds no view holders until it is measured and laid out; the fixed
        // 1000x2000 box makes position 0 bound, so findViewHolderForAdapterPosition does not
        // return null. Only the first row is ever read.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(0).itemView.findViewById(id);
    }

    /** Taps the first message of the feed and starts the preview the tap asks for. */
    private static MessagePreview openFirst(MainActivity main) {
        row(main.recyclerView, R.id.ll_rowLayout).performClick();
        // Under Robolectric the row click only queues an intent; taking it off the queue and
        // building the activity from it is what actually opens the preview.
        return Robolectric.buildActivity(MessagePreview.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static void answerYes() {
        // Fails the test unless the newest dialog is the app's yes/no alert; tapping tvYes
        // confirms whatever action asked for it.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof CustomAlertDialog);
        confirm.findViewById(R.id.tvYes).performClick();
    }

    private JSONObject feed(String userId) {
        return TestSupport.api("GET", "messageList", "h:userid", userId, "h:companyid", "1");
    }

    @Test
    public void openingAnUnreadMessageMarksItReadOnTheServerAndInTheList() throws Exception {
        // An empty fileName posts the message without an attachment.
        post("");
        TestSupport.signIn(readerMobile);
        MainActivity main = openMain(false);
        // Before opening, the loaded message must not be marked read yet, so the later change is
        // caused by opening it.
        assertFalse(main.messages.get(0).isActive());

        openFirst(main);

        // The list refreshes asynchronously, hence the wait; the server check after it proves the
        // read mark was sent, not only shown locally.
        TestSupport.waitUntil("read mark in the list", () -> main.messages.size() == 1 && main.messages.get(0).isActive());
        assertTrue(feed(reader).getJSONArray("data").getJSONObject(0).getBoolean("messageReadStatus"));
    }

    @Test
    public void bookmarkAndUnbookmarkRoundTrip() throws Exception {
        post("");
        TestSupport.signIn(readerMobile);
        MainActivity main = openMain(false);
        MessagePreview preview = openFirst(main);

        // The same rlBookMark control toggles: the first tap bookmarks at once with a toast, the
        // second asks for confirmation before removing.
        preview.findViewById(R.id.rlBookMark).performClick();
        TestSupport.waitUntil("bookmark", () -> "This message has been bookmark.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, TestSupport.api("GET", "bookMarkMessages", "h:userid", reader, "h:companyid", "1")
                .getJSONArray("data").length());
        // Opens the bookmark list from the main screen to check the bookmark also shows there,
        // with the text that post sent.
        main.findViewById(R.id.llBookmark).performClick();
        TestSupport.waitUntil("bookmarks dialog", () -> ShadowDialog.getLatestDialog() instanceof BookmarkMessageDialog);
        RecyclerView bookmarks = ShadowDialog.getLatestDialog().findViewById(R.id.rvBookMarkMessage);
        assertEquals("Sports day", ((TextView) row(bookmarks, R.id.tvMessageDescription)).getText().toString());

        preview.findViewById(R.id.rlBookMark).performClick();
        answerYes();
        TestSupport.waitUntil("unbookmark", () -> "This message has been removed from bookmark list."
                .equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, TestSupport.api("GET", "bookMarkMessages", "h:userid", reader, "h:companyid", "1")
                .getJSONArray("data").length());
    }

    @Test
    public void onlyThePosterSeesDeleteAndDeletingRemovesTheMessage() throws Exception {
        post("");
        TestSupport.signIn(readerMobile);
        MessagePreview other = openFirst(openMain(false));
        // A member who did not post sees neither delete nor info.
        assertEquals(View.GONE, other.findViewById(R.id.rlDelete).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.llInfo).getVisibility());

        // Signing in again switches the current user; openMain(true) then also waits for the admin
        // role to arrive.
        TestSupport.signIn(posterMobile);
        MainActivity main = openMain(true);
        MessagePreview own = openFirst(main);
        assertEquals(View.VISIBLE, own.findViewById(R.id.rlDelete).getVisibility());
        own.findViewById(R.id.rlDelete).performClick();
        answerYes();

        // Deleting both finishes the preview and empties the main list; the server feed is checked
        // afterwards to confirm the delete reached it.
        TestSupport.waitUntil("deleted and gone from the list", () -> own.isFinishing() && main.messages.isEmpty());
        assertEquals(0, feed(poster).getJSONArray("data").length());
    }

    @Test
    public void infoListsWhoReadTheMessageAndWhoHasNot() throws Exception {
        String messageId = post("");
        String lateMobile = TestSupport.newMobile();
        String late = TestSupport.createUser(lateMobile, "Late Reader");
        TestSupport.api("POST", "joinGroup", "h:userid", late, "h:companyid", "1", "groupId", groupId, "role", "member");
        // Marks the message read for the reader directly through the API, so the poster's info
        // dialog has exactly one read member and one unread one (the late joiner).
        TestSupport.api("PUT", "updateMessageReadStatus", "h:userid", reader, "h:messageid", messageId, "fakeKey", "fakeKey");
        TestSupport.signIn(posterMobile);
        MessagePreview preview = openFirst(openMain(true));

        assertEquals(View.VISIBLE, preview.findViewById(R.id.llInfo).getVisibility());
        preview.findViewById(R.id.rlInformation).performClick();
        // Takes the first shown dialog of type MessageInfoDialog from all shown dialogs; get()
        // fails the test if none is shown.
        Dialog info = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof MessageInfoDialog).findFirst().get();
        RecyclerView read = info.findViewById(R.id.rvReadMembers);
        RecyclerView unread = info.findViewById(R.id.rvUnreadMembers);
        // The adapters are only set once the member lists arrive, so counts are read after both
        // are non-null.
        TestSupport.waitUntil("read members", () -> read.getAdapter() != null && unread.getAdapter() != null);

        assertEquals(1, read.getAdapter().getItemCount());
        assertEquals("Reader", ((TextView) row(read, R.id.tvUserName)).getText().toString());
        assertEquals(1, unread.getAdapter().getItemCount());
        assertEquals("Late Reader", ((TextView) row(unread, R.id.tvUserName)).getText().toString());
        // tvMessageTime holds the member's mobile number only in the unread list; in the read list
        // it must show something else.
        assertNotEquals(readerMobile, ((TextView) row(read, R.id.tvMessageTime)).getText().toString());
        assertEquals(lateMobile, ((TextView) row(unread, R.id.tvMessageTime)).getText().toString());
    }

    /** Stores bytes under key in the stand-in storage, as an upload would. */
    private static void store(String key, byte[] bytes) throws Exception {
        // Uploads with an HTTP PUT to the server base plus "groupmessageapp/" and the key, and
        // requires a 200 reply.
        HttpURLConnection put = (HttpURLConnection) new URL(TestSupport.server() + "groupmessageapp/" + key).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            out.write(bytes);
        }
        assertEquals(200, put.getResponseCode());
    }

    /** Taps the attachments of the preview and returns the shadow of the first page's video, once it plays. */
    private static ShadowVideoView playFirstAttachment(MessagePreview preview) {
        // Tapping the first attachment thumbnail opens a DialogFragment tagged "fragment"; its
        // window is laid out by hand so its child page fragments get created.
        row(preview.assetRecyclerView, R.id.ivImagePreview).performClick();
        TestSupport.waitUntil("the attachment pager", () -> preview.getSupportFragmentManager().findFragmentByTag("fragment") != null);
        DialogFragment pager = (DialogFragment) preview.getSupportFragmentManager().findFragmentByTag("fragment");
        View pages = pager.getDialog().getWindow().getDecorView();
        pages.measure(0, 0);
        pages.layout(0, 0, 1000, 2000);
        TestSupport.waitUntil("the video page", () -> !pager.getChildFragmentManager().getFragments().isEmpty());
        Fragment page = pager.getChildFragmentManager().getFragments().get(0);
        ShadowVideoView video = shadowOf((VideoView) page.getView().findViewById(R.id.videoView));
        // ShadowVideoView reports START once start() has been called on the video.
        TestSupport.waitUntil("the video playing", () -> video.getCurrentVideoState() == ShadowVideoView.START);
        // Dismissing and idling the main looper clears the pager, so a second call waits for a new
        // one under the same tag instead of finding the old one.
        pager.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        return video;
    }

    @Test
    public void aVideoIsDownloadedOnceIntoTheMediaFolderAndPlayedFromThere() throws Exception {
        // Building the key from this test's fresh reader number gives it its own file name in the
        // media folder.
        String key = "clip" + readerMobile + ".mp4";
        byte[] bytes = "first video".getBytes("UTF-8");
        store(key, bytes);
        post(key);
        TestSupport.signIn(readerMobile);
        MessagePreview preview = openFirst(openMain(false));

        File file = new File(new StorageHelper().getMediaPath() + key);
        // The video plays from the local file in the media folder, and that file holds exactly the
        // uploaded bytes.
        assertEquals(file.getPath(), playFirstAttachment(preview).getVideoURIString());
        assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));
        // Changing the stored bytes and playing again must still show the first bytes, so the file
        // is downloaded once and reused, never fetched again.
        store(key, "changed video".getBytes("UTF-8"));
        assertEquals(file.getPath(), playFirstAttachment(preview).getVideoURIString());
        assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));

        // refused records what the callback received; it is checked right after download returns,
        // so the failure must be reported before that.
        String[] refused = new String[2];
        new S3Downloader(preview).download("../outside.mp4", new ProgressCallback() {
            @Override
            public void onDownloadFailed(String message, String fileName) {
                refused[0] = message;
                refused[1] = fileName;
            }

            @Override
            public void onDownloaded(String fileName) {
                refused[0] = "downloaded";
            }
        });
        assertArrayEquals(new String[]{"Downloading failed", "../outside.mp4"}, refused);
        // A name with ".." must leave no file outside the media folder.
        assertFalse(new File(new StorageHelper().getMediaPath() + "../outside.mp4").exists());
    }
}
