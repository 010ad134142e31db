/*
 * Supplies a pager with one preview page per list entry, each a new fragment given that entry's
 * getName() as fileType and getImagePath() as filePath; the page count follows the stored list,
 * which is kept without copying.
 */
package com.nortedor.mmps.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.nortedor.mmps.fragment.MultimediaPreviewFragment;
import com.nortedor.mmps.e.UserProfile;

import java.util.ArrayList;

public class FilePreviewPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<UserProfile> files;


    public FilePreviewPagerAdapter(FragmentManager fm, ArrayList<UserProfile> files) {
        super(fm);
        this.files = files;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only for positions whose fragment is not already held by
        // the fragment manager, so a page's arguments are fixed once it exists.
        MultimediaPreviewFragment previewFragment = new MultimediaPreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("fileType", files.get(position).getName());
        bundle.putString("filePath", files.get(position).getImagePath());
        previewFragment.setArguments(bundle);
        return previewFragment;
    }

    @Override
    public int getCount() {
        return files.size();
    }
}
