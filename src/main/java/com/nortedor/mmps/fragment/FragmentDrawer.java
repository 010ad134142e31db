/*
 * Navigation drawer header that shows the user name and initials from
 * AppConstants.groupRepository, a profile picture and the app version, and sends taps on its menu
 * rows to AppConstants.apiService. onCreateView inflates the header, binds the views, stores
 * itself in the static currentInstance so other code can push a new picture or name through the
 * SelectCallback methods, and then fills the name and loads the picture with Glide from s3BaseUrl
 * plus the stored file name. Tap handling is a single switch on the view id, with no state beyond
 * the bound views.
 */
package com.nortedor.mmps.fragment;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nortedor.mmps.R;
import com.nortedor.mmps.callbacks.SelectCallback;
import com.nortedor.mmps.e.UserProfile;
import com.nortedor.mmps.utilities.AppConstants;
import com.nortedor.mmps.utilities.ImageOrientationFixer;
import com.nortedor.mmps.utilities.InitialsHelper;

import java.io.File;

public class FragmentDrawer extends Fragment implements View.OnClickListener, SelectCallback {

    /**
     * Assigned in onCreateView to the latest drawer created; no code in this class clears it.
     */
    public static SelectCallback currentInstance;
    /**
     * Created on the first updateProfileImage call and reused after that.
     */
    private ImageOrientationFixer orientationFixer;
    protected View headerView;
    /**
     * Passed unchanged to openAboutUs on the About tap; this class never assigns it.
     */
    protected String aboutUrl;
    protected ImageView profilePic, schoolLogo;
    protected TextView profileName, schoolName, versionText, profileRole, profileEmail, shortNameText;
    protected LinearLayout myAccountButton, changeMobileButton, groupButton, memberButton, aboutButton,
            deleteAccountButton;

    InitialsHelper initialsHelper;


    /**
     * Stores the header views and makes this fragment the click listener for the profile picture
     * and every menu row. The support, tracking and attendance rows get a listener but are not
     * kept in fields. Each id must exist in the inflated layout, or findViewById returns null and
     * setOnClickListener throws.
     */
    private void bindViews(View view) {
        schoolLogo = (ImageView) view.findViewById(R.id.iv_schoolLogoImageView);
        profilePic = (ImageView) view.findViewById(R.id.iv_profilePic);
        profileName = (TextView) view.findViewById(R.id.tv_profileName);
        profileRole = (TextView) view.findViewById(R.id.tv_profileRole);
        profileEmail = (TextView) view.findViewById(R.id.tv_profileEmail);
        shortNameText = (TextView) view.findViewById(R.id.tvShortProfileName);

        schoolName = (TextView) view.findViewById(R.id.tv_schoolName);

        myAccountButton = (LinearLayout) view.findViewById(R.id.ll_myAccountBtn);
        myAccountButton.setOnClickListener(this);
        changeMobileButton = (LinearLayout) view.findViewById(R.id.ll_changeMobileBtn);
        changeMobileButton.setOnClickListener(this);
        groupButton = (LinearLayout) view.findViewById(R.id.ll_groupBtn);
        groupButton.setOnClickListener(this);
        memberButton = (LinearLayout) view.findViewById(R.id.llMember);
        memberButton.setOnClickListener(this);
        aboutButton = (LinearLayout) view.findViewById(R.id.ll_aboutBtn);
        aboutButton.setOnClickListener(this);
        deleteAccountButton = (LinearLayout) view.findViewById(R.id.ll_deleteAccountBtn);
        deleteAccountButton.setOnClickListener(this);
        profilePic.setOnClickListener(this);
        view.findViewById(R.id.llSupportBtn).setOnClickListener(this);
        versionText = (TextView) view.findViewById(R.id.tvAppVersion);
        view.findViewById(R.id.llStudentTracking).setOnClickListener(this);
        view.findViewById(R.id.llStudentAttendance).setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        headerView = inflater.inflate(R.layout.nav_header_main, container, false);

        initialsHelper = new InitialsHelper();

        bindViews(headerView);
        // Set only after bindViews, so an updateProfileImage or updateUserName arriving through
        // currentInstance finds profilePic and profileName bound.
        currentInstance = this;

        // Name and initials are set only when the repository exists and holds a non-empty name, so
        // a name of "" skips both setText calls and the layout's own text remains.
        if (AppConstants.groupRepository != null && AppConstants.groupRepository.getUserName() != null) {
            if (AppConstants.groupRepository.getUserName().length() > 0) {
                profileName.setText(AppConstants.groupRepository.getUserName());
                shortNameText.setText(initialsHelper.getInitials(AppConstants.groupRepository.getUserName()));
            }

        }

        if (AppConstants.groupRepository != null && AppConstants.groupRepository.getProfileImageFileName() != null
                && AppConstants.groupRepository.getProfileImageFileName().length() > 0) {
            // The URL is s3BaseUrl followed directly by the file name, with no separator added.
            String imageUrl = AppConstants.s3BaseUrl + AppConstants.groupRepository.getProfileImageFileName();
            Glide.with(getActivity())
                    .load(imageUrl)
                    .thumbnail(0.5f)
                    .into(profilePic);
        }
        try {
            // Reads versionName from this app's own package; a NameNotFoundException is only
            // logged, and versionText keeps its layout text.
            String versionName = "Version " + getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0).versionName;
            versionText.setText(versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return headerView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void updateProfileImage(UserProfile profile) {
        // Needs a profile with a non-null userId, and an empty userId skips the update. The path
        // first goes through orientationFixer, and a null result falls back to a plain
        // BitmapFactory decode of the same path.
        if (profile != null && profile.getUserId().length() > 0) {
            if (orientationFixer == null) {
                orientationFixer = new ImageOrientationFixer();
            }
            Bitmap bitmap = orientationFixer.loadOrientedBitmap(profile.getImagePath());
            if (bitmap != null) {
                profilePic.setImageBitmap(bitmap);
            } else {
                // decodeFile returns null for a file it cannot read, and setImageBitmap(null) then
                // clears the picture.
                profilePic.setImageBitmap(BitmapFactory.decodeFile(new File(profile.getImagePath()).getAbsolutePath()));
            }
        }
    }

    @Override
    public void updateUserName(String name) {
        // Needs onCreateView to have run, because profileName is bound there.
        profileName.setText(name);
    }

    @Override
    public void onClick(View view) {
        // Each menu row leads to one apiService call; the profile picture has a listener but its
        // case does nothing, and ll_deleteAccountBtn calls apiService.logout().
        switch (view.getId()) {
            case R.id.iv_profilePic:
                break;

            case R.id.ll_myAccountBtn:
                AppConstants.apiService.showChangeDialog();
                break;

            case R.id.ll_groupBtn:
                AppConstants.apiService.openGroups();
                break;

            case R.id.llMember:
                AppConstants.apiService.openMembers();
                break;

            case R.id.ll_changeMobileBtn:
                AppConstants.apiService.openChangeMobile();
                break;

            case R.id.ll_aboutBtn:
                AppConstants.apiService.openAboutUs(aboutUrl);
                break;

            case R.id.llStudentAttendance:
                AppConstants.apiService.openStudentAttendance();
                break;

            case R.id.llStudentTracking:
                AppConstants.apiService.openStudentTracking();
                break;

            case R.id.ll_deleteAccountBtn:
                AppConstants.apiService.logout();
                break;

            case R.id.llSupportBtn:
                AppConstants.apiService.openContactUs();
                break;

            default:
                break;
        }
    }
}
