/*
 * Robolectric tests that drive the group message screens end to end against the server TestSupport
 * starts. Each test makes a new user, gives it one group with a chosen role and signs in. It then
 * moves from the Group list into GroupMessageList and AddMessage by clicking views, building each
 * next activity from the intent the previous one started. Every step that waits on the network
 * goes through TestSupport.waitUntil instead of being assumed synchronous. The tests cover posting
 * with an image, refresh after an outside post, input refusals, the document picker and which
 * roles see the post controls.
 */
package com.nortedor.mmps.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.nortedor.mmps.R;
import com.nortedor.mmps.TestSupport;
import com.nortedor.mmps.e.GroupInfo;
import com.nortedor.mmps.utilities.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GroupMessageTest {

    private String mobile;
    private String userId;

    /**
     * Runs before every test: the server is started or reached first, then a user is created for a
     * mobile from TestSupport.newMobile, and its id is kept for the group and api calls the tests
     * make.
     */
    @Before
    public void setUp() {
        TestSupport.server();
        mobile = TestSupport.newMobile();
        userId = TestSupport.createUser(mobile, "Asha Rao");
    }

    /** Opens Groups and taps the only group's row, as the user does; returns its message list. */
    private GroupMessageList openTheGroup() {
        // An empty intent carries none of the extras that change the screen's mode, so tapping a
        // row opens the group's message list. The list is treated as loaded once the loading
        // dialog stops showing.
        Group groups = Robolectric.buildActivity(Group.class, new Intent()).setup().get();
        TestSupport.waitUntil("the group list", () -> !groups.loadingDialog.isShowing());
        // Position 0 is the group the test created for this user. The click goes to rowLayout
        // inside the row, the view that opens the messages, not the row itself.
        groups.groupList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rowLayout).performClick();
        // The message list is built from the intent the tap started, so it receives whatever
        // extras Group put on it.
        GroupMessageList list = Robolectric.buildActivity(GroupMessageList.class, shadowOf(groups).getNextStartedActivity())
                .setup().get();
        // Loading ends one of two ways: an adapter is set when messages arrive, or noMessageText
        // becomes visible when the group has none. Waiting for either covers both cases.
        TestSupport.waitUntil("the group's messages",
                () -> list.messageAdapter != null || list.noMessageText.getVisibility() == View.VISIBLE);
        return list;
    }

    /**
     * Checks that the started intent names the expected class before building from it, so a wrong
     * navigation fails as a class-name mismatch. If nothing was started, the null intent fails at
     * getComponent.
     */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Reads the message view of the newest dialog, which must be an alert that has a tvMessage
     * view.
     */
    private static String alertText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage)).getText().toString();
    }

    @Test
    public void postTextWithPickedImageShowsInGroupAndOnMainFeed() {
        TestSupport.createGroup(userId, "Class 3A", "Admin");
        TestSupport.signIn(mobile);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GroupMessageList list = openTheGroup();
        // The new group is empty, and an Admin sees the admin controls.
        assertEquals(View.VISIBLE, list.noMessageText.getVisibility());
        assertEquals(View.VISIBLE, list.adminLayout.getVisibility());

        list.postButton.performClick();
        AddMessage post = next(list, AddMessage.class);
        post.messageInput.setText("Sports day on Friday");
        // Attach opens the media dialog. Its gallery option and TestSupport.pickImage then deliver
        // an image to AddMessage as its one attachment.
        post.findViewById(R.id.llAttach).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rlGallery).performClick();
        TestSupport.pickImage(post);
        // The storage URL is s3BaseUrl plus the attachment's getUserId value. Send is pressed only
        // after that URL answers 200, so the upload has finished before the message refers to it.
        String fileUrl = AppConstants.s3BaseUrl + post.attachments.get(0).getUserId();
        TestSupport.waitUntil("the upload", () -> TestSupport.httpStatus(fileUrl) == 200);
        post.findViewById(R.id.iv_sendBtn).performClick();

        TestSupport.waitUntil("the main feed", () -> main.messages.size() == 1);
        // After sending, AddMessage goes on to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(post).getNextStartedActivity().getComponent().getClassName());
        // On the feed a message is a GroupInfo: getGroupName holds the text, and getMembers holds
        // the attachments, each with its URL as image path and "image" as its name.
        GroupInfo onFeed = main.messages.get(0);
        assertEquals("Sports day on Friday", onFeed.getGroupName());
        assertEquals(1, onFeed.getMembers().size());
        assertEquals(fileUrl, onFeed.getMembers().get(0).getImagePath());
        assertEquals("image", onFeed.getMembers().get(0).getName());

        GroupMessageList again = openTheGroup();
        assertEquals(1, again.messageItems.size());
        assertEquals(1, again.messageItems.get(0).getMembers().size());
        // Opening the group again reloads it from the server, so the row reflects what was stored,
        // not local state.
        View row = again.messageList.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Sports day on Friday", ((TextView) row.findViewById(R.id.tvMessageDescription)).getText().toString());
        // The attachment count is shown with two digits, so one file reads "01".
        assertEquals("01", ((TextView) row.findViewById(R.id.tvAttachment)).getText().toString());
    }

    @Test
    public void aRefreshShowsTheFirstPostOfAGroupThatHadNone() {
        // A Member group: the list still opens and shows its messages, even though a Member gets
        // no post button.
        String groupId = TestSupport.createGroup(userId, "Class 3C", "Member");
        TestSupport.signIn(mobile);
        GroupMessageList list = openTheGroup();
        assertEquals(View.VISIBLE, list.noMessageText.getVisibility());

        // Posts straight to the server, so the open list does not know about the message until it
        // refreshes. Empty fileName and fileType mean a text-only post.
        TestSupport.api("POST", "postMessage", "h:userid", userId, "h:companyid", AppConstants.companyId,
                "messageText", "Library opens at 9", "groupId", groupId, "groupName", "Class 3C", "senderName", "Asha Rao",
                "fileName", "", "fileType", "");
        list.onRefresh();   // as the message preview asks it through activeInstance
        // Both conditions are needed: the item count can reach 1 while the loading dialog is still
        // up.
        TestSupport.waitUntil("the refreshed list", () -> list.messageItems.size() == 1 && !list.loadingDialog.isShowing());
        // With a message present, the empty text hides and the swipe-refresh layout is shown.
        assertEquals(View.GONE, list.noMessageText.getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.srlGroupMessageLayout).getVisibility());
    }

    @Test
    public void addMessageRefusesBlankTextAndSecondAttachment() {
        String groupId = TestSupport.createGroup(userId, "Class 3B", "Incharge");
        TestSupport.signIn(mobile);
        // AddMessage is built directly with the groupName and groupId extras, skipping the group
        // list.
        AddMessage post = Robolectric.buildActivity(AddMessage.class,
                new Intent().putExtra("groupName", "Class 3B").putExtra("groupId", groupId)).setup().get();

        // Text of only spaces counts as blank and is refused the same way as empty text.
        post.messageInput.setText("   ");
        post.findViewById(R.id.iv_sendBtn).performClick();
        assertEquals("Please enter message description.", alertText());

        post.findViewById(R.id.llAttach).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rlGallery).performClick();
        TestSupport.pickImage(post);
        // A second attach tap, made while one file is already attached, shows a refusal alert, and
        // the attachment list stays at one.
        post.findViewById(R.id.llAttach).performClick();
        assertEquals("You can not sent more than one file in one message", alertText());
        assertEquals(1, post.attachments.size());
        // No progress dialog was created by any of these steps.
        assertNull(post.progressDialog);
    }

    @Test
    public void theDocumentOptionReachesAnAppThatServesPdfs() throws Exception {
        String groupId = TestSupport.createGroup(userId, "Class 3C", "Admin");
        TestSupport.signIn(mobile);
        AddMessage post = Robolectric.buildActivity(AddMessage.class,
                new Intent().putExtra("groupName", "Class 3C").putExtra("groupId", groupId)).setup().get();
        // Registers an activity in the shadow package manager that answers ACTION_GET_CONTENT for
        // application/pdf, so the document pick intent has an app to resolve to.
        ComponentName pdfApp = new ComponentName("org.example.pdfs", "org.example.pdfs.Pick");
        IntentFilter filter = new IntentFilter(Intent.ACTION_GET_CONTENT);
        filter.addDataType("application/pdf");
        shadowOf(post.getPackageManager()).addActivityIfNotPresent(pdfApp);
        shadowOf(post.getPackageManager()).addIntentFilterForActivity(pdfApp, filter);

        post.findViewById(R.id.llAttach).performClick();
        Dialog media = ShadowDialog.getLatestDialog();
        // The media dialog window watches touches outside itself.
        assertTrue((media.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH) != 0);
        media.findViewById(R.id.rlDocument).performClick();
        // The document option starts a chooser for result. The actual pick intent is the one
        // wrapped in its EXTRA_INTENT.
        Intent pick = shadowOf(post).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // A non-empty result means the pick intent's action and MIME type match the registered
        // filter.
        assertFalse(post.getPackageManager().queryIntentActivities(pick, 0).isEmpty());
    }

    @Test
    public void onlyAdminAndInchargeGetThePostButton() {
        // Starts as a plain Member, who gets neither the post button nor the admin layout.
        String groupId = TestSupport.createGroup(userId, "Class 4A", "Member");
        TestSupport.signIn(mobile);
        GroupMessageList list = openTheGroup();
        assertEquals(View.GONE, list.postButton.getVisibility());
        assertEquals(View.GONE, list.adminLayout.getVisibility());

        // The user is the group's only member, so entry 0 of memberLists is its membership, and
        // UserInGroupId identifies it for the role change.
        String membership = TestSupport.api("GET", "groupMemberList", "h:userid", userId, "h:groupid", groupId)
                .optJSONArray("memberLists").optJSONObject(0).optString("UserInGroupId");
        // Promotes the membership to Incharge on the server. The list is opened again because an
        // open list would not reread the role.
        TestSupport.api("PUT", "editMemberRole", "h:userid", userId, "role", "Incharge", "useringroupid", membership);
        list = openTheGroup();
        assertEquals(View.VISIBLE, list.postButton.getVisibility());
        // Incharge may post, but the admin layout stays Admin-only.
        assertEquals(View.GONE, list.adminLayout.getVisibility());
    }
}
