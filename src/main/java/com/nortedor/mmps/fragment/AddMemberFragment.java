/*
 * Hosts three member-adding tabs in a ViewPager under a TabLayout: existing members, one-by-one
 * entry and phone-book selection. onCreateView reads groupId and groupName from its arguments and
 * passes one shared Bundle with both to all three child fragments, then links the tabs and adds a
 * page listener. The listener moves AppConstants.searchListener between the callbacks of the tab 0
 * and tab 2 fragments, so search text typed elsewhere reaches the list on screen, and it hides the
 * keyboard on every page change.
 */
package com.nortedor.mmps.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortedor.mmps.R;
import com.nortedor.mmps.adapters.TabPagerAdapter;
import com.nortedor.mmps.callbacks.TextCallback;
import com.nortedor.mmps.utilities.AppConstants;
import com.nortedor.mmps.utilities.ViewUtils;

public class AddMemberFragment extends Fragment
{
	private TabPagerAdapter pagerAdapter;
	/**
	 * Static, so each call to onCreateView replaces it with the newest pager.
	 */
	public static ViewPager viewPager;
	TabLayout tabLayout;
	String groupName, groupId;
	private Fragment phoneBookFragment,oneByOneFragment, existingMembersFragment;

	private void setupPager(ViewPager viewPager) {
		// Built on the activity's support fragment manager, so the tab fragments are managed at
		// the activity level.
		pagerAdapter = new TabPagerAdapter(getActivity().getSupportFragmentManager());
		// One Bundle is shared by all three tabs; groupId and groupName are still null here if
		// this fragment received no arguments.
		Bundle args = new Bundle();
        args.putString("groupId", groupId);
        args.putString("groupName", groupName);

		// Tab 0 is an AddMemberFromPhoneBookFragment, and both the page listener and getListener
		// cast existingMembersFragment to that type, so using another class here breaks those
		// casts.
		existingMembersFragment = new AddMemberFromPhoneBookFragment();
		existingMembersFragment.setArguments(args);
		pagerAdapter.addFragment(existingMembersFragment, "Existing Members");

		oneByOneFragment = new AddOneByOneFragment();
		oneByOneFragment.setArguments(args);
		pagerAdapter.addFragment(oneByOneFragment, "One By One");

		phoneBookFragment = new PhoneBookMemberFragment();
		phoneBookFragment.setArguments(args);
		pagerAdapter.addFragment(phoneBookFragment, "From Phone Book");

		// With only three pages, a limit of 3 keeps every page alive, so each tab fragment stays
		// created whenever the listener reaches into it.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setAdapter(pagerAdapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_add_member_layout,null);
		tabLayout = (TabLayout) view.findViewById(R.id.addMemberTabLayout);
		viewPager = (ViewPager) view.findViewById(R.id.addMemberViewPager);

		if (getArguments() != null) {
			groupId = getArguments().getString("groupId");
			groupName = getArguments().getString("groupName");
		}
		// Must run after the arguments are read, because it copies groupId and groupName into the
		// Bundle the tabs receive.
		setupPager(viewPager);
		tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

				// Position 0 resets a one-by-one form left in an update mode and points
				// searchListener at tab 0. Position 2 points it at the phone-book tab, and position
				// 1 leaves it unchanged. actionType must be non-null here.
				if (position == 0){
                    if (((AddOneByOneFragment) oneByOneFragment).actionType.equals("UpdateRole") ||
                                    ((AddOneByOneFragment) oneByOneFragment).actionType.equals("UpdateMobile") ) {
						((AddOneByOneFragment) oneByOneFragment).resetForm();
                    }
					AppConstants.searchListener = ((AddMemberFromPhoneBookFragment) existingMembersFragment).getListener();
				} else if (position == 2){
					AppConstants.searchListener = ((PhoneBookMemberFragment) phoneBookFragment).getListener();
                }
				ViewUtils.hideKeyboard(getActivity());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


		return view;
	}

    /**
     * Returns the tab 0 callback; existingMembersFragment is assigned only in setupPager, so
     * onCreateView must have run first.
     */
    public TextCallback getListener(){
        return ((AddMemberFromPhoneBookFragment) existingMembersFragment).getListener();
    }
}
