/*
 * Robolectric tests of the Group screen. They cover listing a user's groups; creating, editing and
 * deleting groups through its form dialog and row menu; refusals on an incomplete form; the
 * offline alert; and the filtered list shown when picking a group for a new message. Each test
 * makes a new user through TestSupport, seeds groups with its helpers or with direct api calls,
 * signs in, then opens Group with the intent under test and waits for its loading dialog to close.
 * Row popup menus are windows, not dialogs, so they are found through the shadow window manager.
 * Server state is checked afterwards with TestSupport.api.
 */
package com.nortedor.mmps.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nortedor.mmps.R;
import com.nortedor.mmps.TestSupport;
import com.nortedor.mmps.dialog.CreateGroupDialog;
import com.nortedor.mmps.utilities.AppConstants;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GroupTest {

    private String mobile;
    private String userId;

    /**
     * Before each test: the server, a new mobile, and a user for it whose id seeds groups and api
     * calls.
     */
    @Before
    public void setUp() {
        TestSupport.server();
        mobile = TestSupport.newMobile();
        userId = TestSupport.createUser(mobile, "Asha Rao");
    }

    /**
     * Returns only once the loading dialog has closed, which is when the groups list has been
     * filled. Tests then read group.groups directly.
     */
    private Group openGroups(Intent intent) {
        Group group = Robolectric.buildActivity(Group.class, intent).setup().get();
        TestSupport.waitUntil("the group list", () -> !group.loadingDialog.isShowing());
        return group;
    }

    /** The row of the group with this name, laid out on screen. */
    private View row(Group group, String name) {
        // Finds the group by title in the data list, not among on-screen rows. Then it scrolls to
        // that position and idles the main looper so the RecyclerView lays out a holder there.
        // Without the idle, an off-screen position would have no holder yet.
        for (int i = 0; i < group.groups.size(); i++) {
            if (group.groups.get(i).getTitle().equals(name)) {
                group.groupList.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
                return group.groupList.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        // A missing title fails the test with the name in the message.
        throw new AssertionError("no row " + name);
    }

    /**
     * Every view currently added to the window manager, taken from its Robolectric shadow. The
     * last entry is the most recently opened window.
     */
    private static List<View> windows() {
        WindowManager manager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews();
    }

    /**
     * Depth-first search for the first ListView at or under the view. It returns null when there
     * is none; a non-ViewGroup stops the loop at once.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /** Opens the row's menu, chooses the item and answers the confirmation (tvYes or tvNo). */
    private void chooseFromRowMenu(Group group, String name, String item, int answer) {
        // Tapping llGroupMessage opens the row's popup menu as a new window. Its ListView is
        // therefore searched for in the newest window.
        row(group, name).findViewById(R.id.llGroupMessage).performClick();
        ListView menu = listIn(windows().get(windows().size() - 1));
        // Clicks each item whose title equals the requested text; if no title matches, nothing is
        // clicked.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getTitle().toString().equals(item)) {
                menu.performItemClick(null, i, i);
            }
        }
        // The menu choice opens a confirmation dialog. It must watch outside touches, and the
        // chosen answer view (tvYes or tvNo) is clicked.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(watchesOutsideTouch(confirm));
        confirm.findViewById(answer).performClick();
    }

    /**
     * Tests the window flag bit, so other flags set on the same window do not affect the result.
     */
    private static boolean watchesOutsideTouch(Dialog dialog) {
        return (dialog.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH) != 0;
    }

    private static String alertText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage)).getText().toString();
    }

    @Test
    public void adminCreatesGroupWithLogoAndIsListedAsItsAdmin() throws Exception {
        // Seeding a group with the Admin role makes the user an admin, which is what shows
        // createGroupLayout.
        TestSupport.createGroup(userId, "Staff", "Admin");
        TestSupport.signIn(mobile);
        Group group = openGroups(new Intent());
        assertEquals(View.VISIBLE, group.createGroupLayout.getVisibility());

        group.createGroupLayout.performClick();
        // The form is the newest dialog. Its fields are filled in before a logo is picked from the
        // gallery.
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.edtGroupName)).setText("Class 5B");
        ((EditText) form.findViewById(R.id.edtDescription)).setText("Parents of 5B");
        ((EditText) form.findViewById(R.id.edtInvitationCode)).setText("PTA5B");
        form.findViewById(R.id.llAddPhoto).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rlGallery).performClick();
        // The picked image is delivered to the Group activity, which passes it on to the open
        // form.
        TestSupport.pickImage(group);
        form.findViewById(R.id.llSubmit).performClick();

        // Two groups means the seeded one plus the new one. The new group is appended at index 1,
        // and its creator gets the Admin role.
        TestSupport.waitUntil("the new group in the list", () -> group.groups.size() == 2);
        // A successful submit closes the form.
        assertFalse(form.isShowing());
        assertEquals("Class 5B", group.groups.get(1).getTitle());
        assertEquals("Admin", group.groups.get(1).getStatus());
        View row = row(group, "Class 5B");
        assertEquals("Parents of 5B", ((TextView) row.findViewById(R.id.tvGroupDescription)).getText().toString());
        // The time line of the row ends with " by " and the creator's name.
        assertTrue(((TextView) row.findViewById(R.id.tvDuration)).getText().toString().endsWith(" by Asha Rao"));
        // the logo went to the storage under the name the server links
        String logoUrl = group.groups.get(1).getBody();
        // The group's body holds the logo URL, so the logo file must answer 200 at that address.
        assertTrue(logoUrl.startsWith(AppConstants.s3BaseUrl));
        assertEquals(200, TestSupport.httpStatus(logoUrl));
        // the typed invitation code is the one the group was created with
        JSONArray listed = TestSupport.api("GET", "userGroupList", "h:userid", userId, "h:companyid", AppConstants.companyId)
                .getJSONArray("data");
        // The server's list keeps the same order as the screen, so entry 1 is the new group.
        assertEquals("PTA5B", listed.getJSONObject(1).getString("invitationCode"));
    }

    @Test
    public void adminEditsAndDeletesGroupAfterConfirming() throws Exception {
        TestSupport.signIn(mobile);
        // Creates the group and joins it as Admin through the api, without the UI. The logo file
        // name given here is checked again after the edit.
        String groupId = TestSupport.api("POST", "createGroup", "h:userid", userId, "name", "Class 6A", "description", "Parents of 6A",
                "companyId", AppConstants.companyId, "logoFileName", "logo6a.jpg", "invitationCode", "5684",
                "parentGroupId", "", "groupMasterAdminId", "").getString("groupId");
        TestSupport.api("POST", "joinGroup", "h:userid", userId, "h:companyid", AppConstants.companyId, "groupId", groupId, "role", "Admin");
        Group group = openGroups(new Intent());

        // Answering yes to Edit Group opens the same form, filled with the group's current values.
        chooseFromRowMenu(group, "Class 6A", "Edit Group", R.id.tvYes);
        Dialog form = ShadowDialog.getLatestDialog();
        EditText name = form.findViewById(R.id.edtGroupName);
        assertEquals("Class 6A", name.getText().toString());
        name.setText("Class 6A (2024)");
        form.findViewById(R.id.llSubmit).performClick();
        // The wait covers both the single row and its new title, because the list is reloaded
        // after the edit.
        TestSupport.waitUntil("the renamed group", () -> group.groups.size() == 1
                && group.groups.get(0).getTitle().equals("Class 6A (2024)"));
        // No new logo was picked, so the group keeps the logo file name it was created with.
        assertTrue(group.groups.get(0).getBody().endsWith("/logo6a.jpg"));

        chooseFromRowMenu(group, "Class 6A (2024)", "Delete Group", R.id.tvNo);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());   // no request went out
        chooseFromRowMenu(group, "Class 6A (2024)", "Delete Group", R.id.tvYes);
        // A yes answer removes the row on screen, and the server list for the user is also empty.
        TestSupport.waitUntil("the row removed", () -> group.groupList.getAdapter().getItemCount() == 0);
        JSONArray left = TestSupport.api("GET", "userGroupList", "h:userid", userId, "h:companyid", AppConstants.companyId)
                .getJSONArray("data");
        assertEquals(0, left.length());
    }

    @Test
    public void plainMemberSeesNoCreateButtonAndNoRowMenu() {
        TestSupport.createGroup(userId, "Class 7C", "Member");
        TestSupport.signIn(mobile);
        Group group = openGroups(new Intent());
        assertEquals(1, group.groups.size());
        assertEquals(View.GONE, group.createGroupLayout.getVisibility());

        // The window count is taken before the tap. An unchanged count shows that a Member's tap
        // opened no popup menu.
        int before = windows().size();
        row(group, "Class 7C").findViewById(R.id.llGroupMessage).performClick();
        assertEquals(before, windows().size());
    }

    @Test
    public void createFormRefusesMissingNameLogoOrDescription() {
        TestSupport.createGroup(userId, "Staff", "Admin");
        TestSupport.signIn(mobile);
        Group group = openGroups(new Intent());
        group.createGroupLayout.performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        // The create form watches touches outside it, like the confirmation dialogs.
        assertTrue(watchesOutsideTouch(form));

        // Refusals come in a fixed order, one per submit: name first, then image, then
        // description. Each alert leaves the form open for the next fix.
        form.findViewById(R.id.llSubmit).performClick();
        assertEquals("Please enter group name.", alertText());
        ((EditText) form.findViewById(R.id.edtGroupName)).setText("Class 8D");
        form.findViewById(R.id.llSubmit).performClick();
        assertEquals("Please select group image.", alertText());
        form.findViewById(R.id.llAddPhoto).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rlGallery).performClick();
        TestSupport.pickImage(group);
        form.findViewById(R.id.llSubmit).performClick();
        assertEquals("Please enter group description.", alertText());
        assertTrue(form.isShowing());
        // ivClose dismisses the form without submitting.
        form.findViewById(R.id.ivClose).performClick();
        assertNull(CreateGroupDialog.instance);   // a closed form is not kept
    }

    @Test
    public void offlineOpenPutsTheLoadingDialogAway() {
        TestSupport.signIn(mobile);
        // With no active network set before the activity is built, its first load already finds no
        // connection.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        Group group = Robolectric.buildActivity(Group.class).setup().get();

        // The offline path closes the loading dialog it opened and shows the no-connection alert
        // instead.
        assertFalse(group.loadingDialog.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.noInternetConnectionMessage), alertText());
    }

    @Test
    public void messagePickerListsOnlyAdminAndInchargeGroups() throws Exception {
        TestSupport.createGroup(userId, "Class 9A", "Admin");
        TestSupport.createGroup(userId, "Class 9B", "Incharge");
        TestSupport.createGroup(userId, "Class 9C", "Member");
        TestSupport.signIn(mobile);
        // With isComingToAddMessage set, the screen only lists groups where the user may post.
        Group group = openGroups(new Intent().putExtra("isComingToAddMessage", true));

        // Only the Admin and Incharge groups remain, in the order they were created, and no create
        // button is offered.
        assertEquals(2, group.groups.size());
        assertEquals("Class 9A", group.groups.get(0).getTitle());
        assertEquals("Class 9B", group.groups.get(1).getTitle());
        assertEquals(View.GONE, group.createGroupLayout.getVisibility());
        // In this mode, a row tap starts AddMessage. It passes the group's getSubject value as the
        // groupId extra.
        row(group, "Class 9B").findViewById(R.id.rowLayout).performClick();
        Intent next = shadowOf(group).getNextStartedActivity();
        assertEquals(AddMessage.class.getName(), next.getComponent().getClassName());
        assertEquals(group.groups.get(1).getSubject(), next.getStringExtra("groupId"));
    }
}
