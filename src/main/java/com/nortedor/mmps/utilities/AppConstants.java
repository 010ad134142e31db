/*
 * A static holder for process-wide state and for every server address. Each address is derived
 * once, when the class initializes, from serverUrl. apiUrl appends "api/" and each endpoint
 * appends its name, so later changes to serverUrl or apiUrl do not reach them. The mutable
 * references are set by the screens that own them and read elsewhere with no locking.
 */
package com.nortedor.mmps.utilities;

import com.nortedor.mmps.callbacks.ApiService;
import com.nortedor.mmps.callbacks.TextCallback;
import com.nortedor.mmps.e.PhoneContact;
import com.nortedor.mmps.e.SessionInfo;

import java.util.ArrayList;

/**
 * State shared between screens, and the server addresses.
 */
public class AppConstants {

    /**
     * The signed-in user. Null until a sign-in succeeds in this process.
     */
    public static SessionInfo groupRepository;

    /**
     * The drawer's actions, set by MainActivity.
     */
    public static ApiService apiService;

    /**
     * The member list that the search field of the member screens currently filters.
     */
    public static TextCallback searchListener;

    /**
     * The phone book, read once and kept for the rest of the process.
     */
    public static ArrayList<PhoneContact> contactList = new ArrayList<>();

    public static String companyId = "1";

    /**
     * Region code that phone numbers are checked against.
     */
    public static String countryCode = "IN";

    /**
     * Connect timeout of every request, in milliseconds.
     */
    public static long connectTimeoutMs = 10000L;

    /**
     * The one server setting, ending with "/": the API lives under "api/" and the file storage
     * under the bucket name. Set with the system property "mmps.server".
     */
    public static String serverUrl = System.getProperty("mmps.server", "http://localhost:8080/");

    /**
     * Computed once when the class loads. Reassigning serverUrl afterwards leaves this and every
     * URL below at the old value.
     */
    public static String apiUrl = serverUrl + "api/";

    /**
     * Public read address of stored files: s3BaseUrl + file name.
     */
    public static String s3BaseUrl = serverUrl + "groupmessageapp/";

    /**
     * Each endpoint is apiUrl plus the operation name. For example, with mmps.server set to S,
     * signInUrl is S + "api/signIn". Static fields initialize in text order, so these must stay
     * below apiUrl, or they would start with "null".
     */
    public static String signInUrl = apiUrl + "signIn";
    public static String sendOtpUrl = apiUrl + "sendOtp";
    public static String companyPreferenceUrl = apiUrl + "companyPreference";
    public static String messageListUrl = apiUrl + "messageList";
    public static String userGroupListUrl = apiUrl + "userGroupList";
    public static String bookMarkMessagesUrl = apiUrl + "bookMarkMessages";
    public static String updateUserProfileUrl = apiUrl + "updateUserProfile";
    public static String createGroupUrl = apiUrl + "createGroup";
    public static String editGroupUrl = apiUrl + "editGroup";
    public static String joinGroupUrl = apiUrl + "joinGroup";
    public static String deleteGroupUrl = apiUrl + "deleteGroup";
    public static String groupMessageListUrl = apiUrl + "groupMessageList";
    public static String postMessageUrl = apiUrl + "postMessage";
    public static String deleteMessageUrl = apiUrl + "deleteMessage";
    public static String updateMessageReadStatusUrl = apiUrl + "updateMessageReadStatus";
    public static String updateBookMarkMessageUrl = apiUrl + "updateBookMarkMessage";
    public static String groupMemberListUrl = apiUrl + "groupMemberList";
    public static String addUserIntoGroupUrl = apiUrl + "addUserIntoGroup";
    public static String editMemberMobileNoUrl = apiUrl + "editMemberMobileNo";
    public static String editMemberRoleUrl = apiUrl + "editMemberRole";
    public static String addUserFromExistingListUrl = apiUrl + "addUserFromExistingList";
    public static String allUniqueUserListUrl = apiUrl + "allUniqueUserList";
    public static String addUserFromContactListUrl = apiUrl + "addUserFromContactList";
    public static String deleteMemberFromGroupUrl = apiUrl + "deleteMemberFromGroup";
    /**
     * Read by MessageInfoDialog, which sends a GET to it.
     */
    public static String messageReadMembersUrl = apiUrl + "messageReadMembers";
}
