/*
 * Shows a group's header, with its name, initials and logo, above a two-tab pager of member-list
 * and add-member fragments, plus a search bar that slides in. onCreate reads the groupId,
 * groupName and groupLogoUrl extras before bindViews, because bindViews loads the logo and
 * setupPager passes the id and name to both fragments. It then registers the page-change and text
 * listeners, and only last points AppConstants.searchListener at the members tab. Changing tabs
 * swaps that listener and hides the keyboard, and onDestroy sets it back to null.
 */
package com.nortedor.mmps.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nortedor.mmps.R;
import com.nortedor.mmps.adapters.TabPagerAdapter;
import com.nortedor.mmps.fragment.AddMemberFragment;
import com.nortedor.mmps.fragment.GroupMemberListFragment;
import com.nortedor.mmps.callbacks.TextCallback;
import com.nortedor.mmps.utilities.AppConstants;
import com.nortedor.mmps.utilities.InitialsHelper;
import com.nortedor.mmps.utilities.KeyboardDismisser;
import com.nortedor.mmps.utilities.ViewUtils;

/**
 * Two tabs, group members and add members, share one search box. Typed text goes to
 * AppConstants.searchListener, which is pointed at the current tab's listener until the screen is
 * destroyed.
 */
public class JoinMemberAtGroupActivity extends AppCompatActivity implements View.OnClickListener {

    protected ImageView groupImage;
    protected TextView groupNameText, shortNameText;
    protected EditText mobileEdit, searchEdit;
    private String groupId, groupName, groupLogoUrl;
    protected TabLayout tabLayout;
    public ViewPager viewPager;
    protected LinearLayout searchLayout;
    protected ScrollView parentScroll;
    private InitialsHelper nameFormatter;
    private Fragment membersFragment, addMembersFragment;
    private InputMethodManager inputMethodManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_join_member_at_group_layout);

        // Pan mode moves the window instead of resizing it when the keyboard opens for the search
        // or mobile field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        Intent intent = getIntent();

        if(intent != null) {
            // These must be read before bindViews, which uses groupLogoUrl directly and hands
            // groupId and groupName to the fragments.
            groupId = intent.getStringExtra("groupId");
            groupName = intent.getStringExtra("groupName");
            groupLogoUrl = intent.getStringExtra("groupLogoUrl");
        }

        bindViews();

        // Expects the groupName extra; an empty name leaves the header text and initials as laid
        // out.
        if(groupName.length() > 0) {
            groupNameText.setText(groupName);
            // The formatter is created lazily and kept for the life of the screen.
            if(nameFormatter == null) {
                nameFormatter = new InitialsHelper();
            }
            shortNameText.setText(nameFormatter.getInitials(groupName));
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The indicator is hidden, height 0, on the add-members tab and drawn 5 pixels
                // tall on the members tab.
                if (position == 1) {
                    tabLayout.setSelectedTabIndicatorHeight(0);
                } else {
                    tabLayout.setSelectedTabIndicatorHeight(5);
                }

                // The casts depend on setupPager adding the members fragment at page 0 and the
                // add-members fragment at page 1.
                TextCallback searchListener = null;
                if (position == 0) {
                    searchListener = ((GroupMemberListFragment) membersFragment).getListener();
                    AppConstants.searchListener = searchListener;
                } else if (position == 1) {
                    searchListener = ((AddMemberFragment) addMembersFragment).getListener();
                    AppConstants.searchListener = searchListener;
                }

                ViewUtils.hideKeyboard(JoinMemberAtGroupActivity.this);
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both branches forward the text. An empty string clears the current tab's filter.
                // AppConstants.searchListener must be set before any typing, which onCreate does
                // last.
                if (s.length() > 0) {
                    AppConstants.searchListener.onText(s.toString());
                } else {
                    AppConstants.searchListener.onText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Set directly here because ViewPager does not call onPageSelected for its first page, so
        // without this line typing before any tab change would hit a null listener.
        AppConstants.searchListener = ((GroupMemberListFragment) membersFragment).getListener();
    }

    /**
     * <p>Method for binding views.</p>
     */
    private void bindViews() {
        groupImage = (ImageView) findViewById(R.id.ivGroupImage);
        groupNameText = (TextView) findViewById(R.id.tvGroupName);
        shortNameText = (TextView) findViewById(R.id.tvShortGroupName);
        mobileEdit = (EditText) findViewById(R.id.edtMobileNo);
        searchLayout = (LinearLayout) findViewById(R.id.llSearchLayout);
        // The search, cancel and back icons all go through onClick, which picks the action by view
        // id.
        findViewById(R.id.ivSearchIcon).setOnClickListener(this);
        searchEdit = (EditText) findViewById(R.id.edtSearchMember);
        findViewById(R.id.ivCancelSearch).setOnClickListener(this);
        findViewById(R.id.ivBack).setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        parentScroll = (ScrollView) findViewById(R.id.sv_parent);

        // The logo is only loaded for a non-empty URL; thumbnail(0.5f) shows a half-size preview
        // first.
        if(groupLogoUrl != null && groupLogoUrl.length() > 0) {
            Glide.with(this).load(groupLogoUrl).thumbnail(0.5f).into(groupImage);
        }

        // The pager gets its adapter before setupWithViewPager, so the tab layout has pages to
        // build its tabs from.
        setupPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);

        new KeyboardDismisser().setupTouchToHide(parentScroll, this);
    }

    /**
     * <p>Method for setting up view pager.</p>
     * @param viewPager viewPager
     */
    private void setupPager(ViewPager viewPager) {

        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());

        // One bundle carries groupId and groupName to both fragments.
        Bundle bundle = new Bundle();
        bundle.putString("groupId", groupId);
        bundle.putString("groupName", groupName);

        membersFragment = new GroupMemberListFragment();
        membersFragment.setArguments(bundle);
        adapter.addFragment(membersFragment, "Group Members");

        addMembersFragment = new AddMemberFragment();
        addMembersFragment.setArguments(bundle);
        adapter.addFragment(addMembersFragment, "Add Members");

        // With two pages, a limit of 1 keeps both fragments alive, so the listeners stored in
        // searchListener stay attached to live fragments.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so the shared static no longer holds a listener from this screen's fragments
        // after it is gone.
        AppConstants.searchListener = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ivBack:
                finish();
                break;

            case R.id.ivSearchIcon:
                showSearch();
                break;

            case R.id.ivCancelSearch:
                // Clearing the text first fires onTextChanged with an empty string, which resets
                // the current tab's filter before the bar hides.
                searchEdit.setText("");
                hideSearch();
                break;

        }
    }

    /**
     * <p>Hiding search layout.</p>
     */
    private void hideSearch() {
        // Visibility only changes when the animation ends; translationX(0) is the target for both
        // hiding and showing.
        searchLayout.animate()
                .translationX(0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        searchLayout.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * <p>Showing search bar.</p>
     */
    private void showSearch() {
        searchLayout.animate()
                .translationX(0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Focus and the keyboard are requested only once the bar is visible, so
                        // the field can take input.
                        searchLayout.setVisibility(View.VISIBLE);
                        searchEdit.requestFocus();
                        showKeyboard();
                    }
                });
    }

    /**
     * <p>Method to show keyboard.</p>
     */
    private void showKeyboard() {
        // The InputMethodManager is looked up once and cached; SHOW_FORCED toggles the keyboard on
        // for the focused search field.
        if (inputMethodManager == null) {
            inputMethodManager =(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        }
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }
}
