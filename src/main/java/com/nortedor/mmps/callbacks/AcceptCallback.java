package com.nortedor.mmps.callbacks;

import com.nortedor.mmps.e.AccountSettings;

/**
 * Hands a member to the add-member form for editing, with the name of the list it came from.
 */
public interface AcceptCallback {

    /**
     * Edit the member's mobile number.
     */
    void editMemberMobileNo(AccountSettings member, String sourceAdapter);

    /**
     * Edit the member's role.
     */
    void editMemberRole(AccountSettings member, String sourceAdapter);
}
