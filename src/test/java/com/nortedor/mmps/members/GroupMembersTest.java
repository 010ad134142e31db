/*
 * Drives JoinMemberAtGroupActivity under Robolectric against the server API reached through
 * TestSupport, and checks both the rows on screen and the server's groupMemberList reply. setUp
 * builds a fresh group whose admin and one joined member make the two starting rows. It also adds
 * an outside user who owns another group and a two-contact phone book served by PhoneBook, then
 * opens the activity and waits for the list. Tests act only through views: each helper clicks or
 * types, then idles the main looper so posted work runs before the next read. The row readers see
 * only the children a RecyclerView has laid out, not its whole adapter.
 */
package com.nortedor.mmps.members;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.nortedor.mmps.R;
import com.nortedor.mmps.TestSupport;
import com.nortedor.mmps.activities.JoinMemberAtGroupActivity;
import com.nortedor.mmps.fragment.AddMemberFromPhoneBookFragment;
import com.nortedor.mmps.fragment.AddOneByOneFragment;
import com.nortedor.mmps.fragment.GroupMemberListFragment;
import com.nortedor.mmps.fragment.PhoneBookMemberFragment;
import com.nortedor.mmps.utilities.AppConstants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The group members screen: the member list with its search, edit and remove actions, and the
 * three ways of adding members. The screen is tall enough to show every row of the lists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class GroupMembersTest {

    /** The device's phone book, as ContactLoader reads it. */
    public static class PhoneBook extends ContentProvider {
        /**
         * Static so the provider instance Robolectric creates sees what setUp assigns; each query
         * reads it afresh. Each entry is {display name, number}, matching the two cursor columns
         * in order.
         */
        static List<String[]> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query gets the same two columns and all rows in list order; uri, projection,
            // selection, args and sort order are all ignored.
            MatrixCursor cursor = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER});
            for (String[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes are accepted and dropped (null uri, zero rows changed), so the phone book only
         * changes through rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * member and other are mobiles; other belongs to a user outside this group, and contact is the
     * first phone-book number without its "+91 " prefix.
     */
    private String adminId, groupId, member, memberName, other, contact;
    private JoinMemberAtGroupActivity activity;

    @Before
    public void setUp() {
        TestSupport.server();
        adminId = TestSupport.signIn(TestSupport.newMobile());
        groupId = TestSupport.createGroup(adminId, "Class 7B", "Admin");
        member = TestSupport.newMobile();
        // The name carries the mobile's characters from index 6 on; a 10-digit mobile gives a
        // 4-character suffix.
        memberName = "Ravi " + member.substring(6);
        String memberId = TestSupport.createUser(member, memberName);
        // Joined through the API before the activity opens, so the list starts with the admin and
        // this member, the two rows setUp waits for.
        TestSupport.api("POST", "joinGroup", "h:userid", memberId, "h:companyid", AppConstants.companyId,
                "groupId", groupId, "role", "Member");
        other = TestSupport.newMobile();
        // This user owns a separate group and never joins this one, so they can be found among
        // existing users and added.
        TestSupport.createGroup(TestSupport.createUser(other, "Nila " + other.substring(6)), "Class 8A", "Admin");
        contact = TestSupport.newMobile();
        // The tests expect the phone-book row to show "+91 " + contact, but the member list to
        // show contact alone after it is added.
        PhoneBook.rows = Arrays.asList(new String[] {"Kabir Shah", "+91 " + contact},
                new String[] {"Meera Iyer", TestSupport.newMobile()});
        // Registered before the activity is built, so its contacts query reaches PhoneBook.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        // contactList is static, so it is emptied before this test's activity can fill it.
        AppConstants.contactList.clear();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JoinMemberAtGroupActivity.class)
                .putExtra("groupId", groupId).putExtra("groupName", "Class 7B").putExtra("groupLogoUrl", "");
        activity = Robolectric.buildActivity(JoinMemberAtGroupActivity.class, intent).setup().get();
        // setup() returns before the member list loads; polling for two rows waits out the load.
        TestSupport.waitUntil("member list", () -> members().size() == 2);
    }

    @Test
    public void addOneByOneShowsTheMemberInGroupMembers() {
        View form = openOneByOne();
        String mobile = TestSupport.newMobile();
        ((TextView) form.findViewById(R.id.edtMobileNo)).setText(mobile);
        // Tapping the role field opens the role list dialog that pickRole reads.
        form.findViewById(R.id.tvRole).performClick();
        pickRole("Incharge");
        // The form shows the picked role before anything is sent.
        assertEquals("Incharge", ((TextView) form.findViewById(R.id.tvRole)).getText().toString());
        form.findViewById(R.id.llAddMember).performClick();

        TestSupport.waitUntil("new member", () -> members().contains(mobile));
        // After a successful add the pager returns to page 0, the member list.
        assertEquals(0, activity.viewPager.getCurrentItem());
        assertEquals("Incharge", serverMember(mobile).optString("role"));
    }

    @Test
    public void addExistingUserAndPhoneBookContact() {
        // Selecting the add tab shows the existing-users list without picking a sub-tab.
        selectTab(R.id.tabLayout, 1);
        search("Nila " + other.substring(6));
        // Existing users load asynchronously, so the test polls for the row instead of reading at
        // once.
        TestSupport.waitUntil("existing users", () -> rows(AddMemberFromPhoneBookFragment.class, R.id.tvMemberMobileNo).contains(other));
        View existing = fragment(AddMemberFromPhoneBookFragment.class).getView();
        rowOf(existing, other).findViewById(R.id.cbAllMembers).performClick();
        // A ticked row may be searched out of view before adding; its tick is still cleared.
        search(memberName);
        existing.findViewById(R.id.btnAddMembers).performClick();
        answerYes();
        TestSupport.waitUntil("existing user added", () -> members().contains(other));
        assertEquals(0, activity.viewPager.getCurrentItem());

        // The pager went back to the member list, so the add tab is selected again before moving
        // to the phone-book sub-tab.
        selectTab(R.id.tabLayout, 1);
        selectTab(R.id.addMemberTabLayout, 2);
        View phoneBook = fragment(PhoneBookMemberFragment.class).getView();
        // Ticks the first contact, then searches it out of view, as in the existing-user case
        // above.
        rowOf(phoneBook, "+91 " + contact).findViewById(R.id.checkBox).performClick();
        search("Meera");
        phoneBook.findViewById(R.id.btnAddMembers).performClick();
        answerYes();
        TestSupport.waitUntil("contact added", () -> members().contains(contact));
        // Phone-book contacts join with the Member role.
        assertEquals("Member", serverMember(contact).optString("role"));
    }

    @Test
    public void changeMobileThenRole() {
        String newMobile = TestSupport.newMobile();
        // The edit item asks for confirmation before the pager moves to the one-by-one form.
        chooseAction(member, R.id.editMobile);
        answerYes();
        View form = fragment(AddOneByOneFragment.class).getView();
        assertEquals(1, activity.viewPager.getCurrentItem());
        // The form is prefilled with the current mobile; the new one goes in a second field.
        assertEquals(member, ((TextView) form.findViewById(R.id.edtMobileNo)).getText().toString());
        ((TextView) form.findViewById(R.id.edtNewMobileNo)).setText(newMobile);
        form.findViewById(R.id.llAddMember).performClick();
        // The old mobile must disappear as the new one appears: the number is replaced, not added.
        TestSupport.waitUntil("new mobile", () -> members().contains(newMobile) && !members().contains(member));
        assertEquals(0, activity.viewPager.getCurrentItem());

        chooseAction(newMobile, R.id.editRole);
        // The confirmation opens the role list straight away; pickRole reads it as the latest
        // dialog.
        answerYes();
        pickRole("Admin");
        form.findViewById(R.id.llAddMember).performClick();
        // Polls the server rather than the screen, as the role shows only in the server's reply.
        TestSupport.waitUntil("new role", () -> serverMember(newMobile).optString("role").equals("Admin"));
    }

    @Test
    public void removeMemberAfterConfirming() {
        View row = rowOf(fragment(GroupMemberListFragment.class).getView(), member);
        row.findViewById(R.id.llDelete).performClick();
        // Declining leaves both rows and sends nothing.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvNo).performClick();
        assertEquals(2, members().size());

        // The same row view is still attached, as declining changed nothing.
        row.findViewById(R.id.llDelete).performClick();
        answerYes();
        TestSupport.waitUntil("removal", () -> !members().contains(member));
        // serverMember gives null when no entry's Mobile matches.
        assertEquals(null, serverMember(member));
        // The removed member does not come back when the search is cleared.
        search("a");
        search("");
        assertFalse(members().contains(member));
    }

    /**
     * A member without a name, then a named one; removing the first reloads both lists, and its
     * row is used again for the named member. A short screen keeps few rows in view, so that the
     * existing users' reload hands each row back to the place it had.
     */
    @Test
    @Config(qualifiers = "h480dp")
    public void namedMembersKeepTheirNamesWhenAnUnnamedRowIsReused() {
        String unnamed = TestSupport.newMobile();
        String named = TestSupport.newMobile();
        String name = "Tara " + named.substring(6);
        // Only named gets a user with a name beforehand; unnamed exists only once it is added,
        // with no name.
        TestSupport.createUser(named, name);
        for (String mobile : Arrays.asList(unnamed, named)) {
            // The form is reopened on each pass because every successful add sends the pager back
            // to page 0.
            View form = openOneByOne();
            ((TextView) form.findViewById(R.id.edtMobileNo)).setText(mobile);
            form.findViewById(R.id.llAddMember).performClick();
            TestSupport.waitUntil("new member", () -> members().contains(mobile));
        }
        selectTab(R.id.tabLayout, 1);
        RecyclerView existing = find(fragment(AddMemberFromPhoneBookFragment.class).getView(), RecyclerView.class);
        TestSupport.waitUntil("the new users at the end of the existing users", () -> {
            // On the short screen only some rows are laid out, so each poll scrolls to the last
            // adapter position, where new users appear.
            existing.scrollToPosition(existing.getAdapter().getItemCount() - 1);
            return rows(AddMemberFromPhoneBookFragment.class, R.id.tvMemberMobileNo).contains(named);
        });

        rowOf(fragment(GroupMemberListFragment.class).getView(), unnamed).findViewById(R.id.llDelete).performClick();
        answerYes();
        // Both lists must drop the removed number before names are compared, so the reload has
        // finished.
        TestSupport.waitUntil("removal", () -> !members().contains(unnamed)
                && !rows(AddMemberFromPhoneBookFragment.class, R.id.tvMemberMobileNo).contains(unnamed));
        // names() skips rows whose name view is hidden, so only rows with a shown name count; here
        // member then named, in order.
        assertEquals(Arrays.asList(memberName, name), names(GroupMemberListFragment.class));
        assertTrue(names(AddMemberFromPhoneBookFragment.class).contains(name));
    }

    @Test
    public void searchFiltersTheCurrentTab() {
        View searchBar = activity.findViewById(R.id.llSearchLayout);
        activity.findViewById(R.id.ivSearchIcon).performClick();
        // Advances the looper clock by a second instead of just idling, so work posted with a
        // delay also runs before the bar's visibility is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, searchBar.getVisibility());
        // The upper-cased name still matches, so the filter ignores case.
        search(memberName.toUpperCase());
        assertEquals(Arrays.asList(member), members());

        selectTab(R.id.tabLayout, 1);
        // Waiting for more than one row shows that the next search really narrows the list.
        TestSupport.waitUntil("existing users", () -> rows(AddMemberFromPhoneBookFragment.class, R.id.tvMemberMobileNo).size() > 1);
        search(memberName);
        assertEquals(Arrays.asList(member), rows(AddMemberFromPhoneBookFragment.class, R.id.tvMemberMobileNo));

        selectTab(R.id.addMemberTabLayout, 2);
        // Lower-case "kab" matches the first contact's name, while the list is read by its
        // numbers.
        search("kab");
        assertEquals(Arrays.asList("+91 " + contact), rows(PhoneBookMemberFragment.class, R.id.tvContactNo));
        activity.findViewById(R.id.ivCancelSearch).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, searchBar.getVisibility());
        // Cancelling also clears the filter: both contacts show again.
        assertEquals(2, rows(PhoneBookMemberFragment.class, R.id.tvContactNo).size());
    }

    @Test
    public void shortNumberIsRefusedAndKnownNumberChangesNothing() {
        View form = openOneByOne();
        TextView mobile = form.findViewById(R.id.edtMobileNo);
        // Dropping the first character makes the number one digit short.
        mobile.setText(member.substring(1));
        form.findViewById(R.id.llAddMember).performClick();
        // Idles so the validation dialog is shown before its message is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please enter valid mobile number.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage)).getText().toString());

        mobile.setText(member);
        form.findViewById(R.id.llAddMember).performClick();
        // The field is emptied only once the server replies, so this waits for the reply; the
        // counts must then be unchanged on screen and on the server.
        TestSupport.waitUntil("reply", () -> mobile.getText().length() == 0);
        assertEquals(2, members().size());
        assertEquals(2, TestSupport.api("GET", "groupMemberList", "h:userid", adminId, "h:groupid", groupId)
                .optJSONArray("memberLists").length());
    }

    private View openOneByOne() {
        selectTab(R.id.tabLayout, 1);
        // Sub-tab 1 of the add tabs is the one-by-one form.
        selectTab(R.id.addMemberTabLayout, 1);
        return fragment(AddOneByOneFragment.class).getView();
    }

    private void selectTab(int tabLayoutId, int index) {
        ((TabLayout) activity.findViewById(tabLayoutId)).getTabAt(index).select();
        // Idles so tab listeners and fragment changes run before the caller reads views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void search(String text) {
        ((TextView) activity.findViewById(R.id.edtSearchMember)).setText(text);
        // Setting the text fires the activity's search listener, which filters whichever tab is
        // showing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void answerYes() {
        // The latest dialog must be a yes/no confirmation; another dialog has no tvYes and this
        // fails.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvYes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pickRole(String role) {
        Dialog roles = ShadowDialog.getLatestDialog();
        // Idles first so the dialog's RecyclerView has laid out its rows before they are scanned.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = roles.findViewById(R.id.recycler_view);
        // Matches the exact role text among laid-out rows only; no match fails the test.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tvUserType)).getText().toString().equals(role)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no role " + role);
    }

    /** Opens the edit menu of the member row showing mobile and picks the item. */
    private void chooseAction(String mobile, int itemId) {
        rowOf(fragment(GroupMemberListFragment.class).getView(), mobile).findViewById(R.id.llEdit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The popup menu opens in a window of its own; the last window added is taken to be the
        // menu.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        ListView menu = find(windows.get(windows.size() - 1), ListView.class);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Matched by menu item id, not position; the position is passed as both position and
            // id.
            if (((android.view.MenuItem) menu.getAdapter().getItem(i)).getItemId() == itemId) {
                menu.performItemClick(menu.getChildAt(i), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu item");
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first, the view itself first, giving the first match or null; callers use the
        // result without a null check.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private JSONObject serverMember(String mobile) {
        // Reads the live member list as the admin on every call, so polling it sees server
        // changes.
        JSONArray list = TestSupport.api("GET", "groupMemberList", "h:userid", adminId, "h:groupid", groupId)
                .optJSONArray("memberLists");
        for (int i = 0; i < list.length(); i++) {
            // Exact match on the Mobile field; null when absent, which the removal test relies on.
            if (list.optJSONObject(i).optString("Mobile").equals(mobile)) {
                return list.optJSONObject(i);
            }
        }
        return null;
    }

    private Fragment fragment(Class<? extends Fragment> type) {
        // Searches only the activity's own fragment manager, not fragments nested inside other
        // fragments.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private List<String> members() {
        return rows(GroupMemberListFragment.class, R.id.tvMemberMobileNo);
    }

    /** The names a fragment's list shows, in order. */
    private List<String> names(Class<? extends Fragment> type) {
        RecyclerView list = find(fragment(type).getView(), RecyclerView.class);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tvMemberName);
            // Name views that are hidden or gone are left out, so an unnamed row adds nothing.
            if (name.getVisibility() == View.VISIBLE) {
                shown.add(name.getText().toString());
            }
        }
        return shown;
    }

    /** The numbers a fragment's list shows, in order. */
    private List<String> rows(Class<? extends Fragment> type, int numberId) {
        RecyclerView list = find(fragment(type).getView(), RecyclerView.class);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every laid-out row must hold a TextView with numberId, or this throws.
            shown.add(((TextView) list.getChildAt(i).findViewById(numberId)).getText().toString());
        }
        return shown;
    }

    private static View rowOf(View fragmentView, String number) {
        RecyclerView list = find(fragmentView, RecyclerView.class);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView shown = row.findViewById(R.id.tvMemberMobileNo);
            // Member and existing-user rows show tvMemberMobileNo and phone-book rows tvContactNo,
            // so one helper serves all three lists.
            shown = shown != null ? shown : (TextView) row.findViewById(R.id.tvContactNo);
            // Exact text match, so phone-book rows must be looked up with their "+91 " prefix.
            if (shown.getText().toString().equals(number)) {
                return row;
            }
        }
        throw new AssertionError("no row " + number);
    }
}
