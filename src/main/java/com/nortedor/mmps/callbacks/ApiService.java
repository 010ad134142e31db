/*
 * Declares the drawer actions, reached through AppConstants.apiService. openAboutUs alone takes an
 * argument, a URL string.
 */
package com.nortedor.mmps.callbacks;

/**
 * The actions behind the rows of the navigation drawer.
 */
public interface ApiService {

    /**
     * Opens the account dialog, where name and profile image are edited.
     */
    void showChangeDialog();

    void openChangeMobile();

    void openGroups();

    void openMembers();

    void openAboutUs(String url);

    void logout();

    void openContactUs();

    void openStudentTracking();

    void openStudentAttendance();
}
