/*
 * Turns JSON response strings into the app's model objects and lists, with one method for each
 * response shape. Each method opens the response as an object and reads a fixed key, usually an
 * array under "data" or a named list. It copies each element's fields into a new model object and
 * returns what it built. A missing or mistyped key throws JSONException, which each parsing method
 * catches and prints, so the caller gets whatever had been collected before the failure instead of
 * an error. Dates go through the shared dateFormat field, whose time zone is set only by
 * parseGroups and parsePosts, so date results elsewhere depend on which of them ran earlier on the
 * same instance.
 */
package com.nortedor.mmps.utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.nortedor.mmps.e.Announcement;
import com.nortedor.mmps.e.AccountSettings;
import com.nortedor.mmps.e.Attachment;
import com.nortedor.mmps.e.GroupInfo;
import com.nortedor.mmps.e.Reminder;
import com.nortedor.mmps.e.SessionInfo;
import com.nortedor.mmps.e.UserProfile;

public class JsonParser {
    /**
     * The pattern quotes T and Z as literal characters, so no offset is read from the text and the
     * formatter's own time zone decides the instant. That zone is the device default until
     * parseGroups or parsePosts sets "IST", and it stays set for all later calls on this instance.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
    /**
     * Returns null when the text does not match the pattern, so a bad date leaves the model's date
     * empty instead of stopping the surrounding parse.
     */
    private Date parseDate(String date) {
        Date parsed = null;
        try {
            parsed = dateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return parsed;
    }

    /**
     * Fields are set in order, so if "mobile" is missing, userId, name and email are filled and
     * every later field keeps the SessionInfo defaults.
     */
    public SessionInfo parseUser(String response) {
        SessionInfo sessionInfo = new SessionInfo();
        try {
            JSONObject responseObject = new JSONObject(response);
            sessionInfo.setUserId(responseObject.getString("userId"));
            sessionInfo.setUserName(responseObject.getString("name"));
            sessionInfo.setEmail(responseObject.getString("email"));
            sessionInfo.setMobile(responseObject.getString("mobile"));
            sessionInfo.setProfileText(responseObject.getString("profileText"));
            sessionInfo.setProfileImageFileName(responseObject.getString("profileImageFileName"));
            sessionInfo.setMessage(responseObject.getString("message"));
            // getBoolean accepts a JSON boolean or the strings "true"/"false"; any other value
            // throws and leaves active unset.
            sessionInfo.setActive(responseObject.getBoolean("isActive"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sessionInfo;
    }

    /**
     * Maps each "data" entry onto an Announcement by reusing its fields: id goes to subject,
     * description to sender, name to title, logoUrl to body, createdAt to date, createdBy to
     * recipient and role to status. Readers of the list must use this mapping.
     */
    public ArrayList<Announcement> parseGroups(String response) {
        // Changes the zone on the shared formatter, which also affects later parseDate calls made
        // by the other methods.
        dateFormat.setTimeZone(TimeZone.getTimeZone("IST"));
        ArrayList<Announcement> announcementGroups = new ArrayList<Announcement>();
        try {
            JSONObject responseObject = new JSONObject(response);
            JSONArray groups = responseObject.getJSONArray("data");
            for (int i = 0; i < groups.length(); i++) {
                JSONObject group = groups.getJSONObject(i);
                Announcement announcementGroup = new Announcement();
                announcementGroup.setSubject(group.getString("id"));
                announcementGroup.setSender(group.getString("description"));
                if(announcementGroup.getSender().length() == 0)
                    announcementGroup.setSender("Hi This is test group description for testing purpose");
                announcementGroup.setTitle(group.getString("name"));
                announcementGroup.setBody(group.getString("logoUrl"));
                announcementGroup.setDate(parseDate(group.getString("createdAt")));
                announcementGroup.setRecipient(group.getString("createdBy"));
                announcementGroup.setStatus(group.getString("role"));
                // An element that throws is not added and the loop ends there: with three groups
                // and a bad second one, only the first is returned.
                announcementGroups.add(announcementGroup);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return announcementGroups;
    }

    /**
     * Scans entries in order and returns the first role that is admin or incharge, lowercased;
     * roles "Member", "InCharge", "Admin" give "incharge". No match, an empty array or unparseable
     * input all give "member".
     */
    public String getUserRole(String response) {
        try {
            JSONObject responseObject = new JSONObject(response);
            JSONArray groups = responseObject.getJSONArray("data");
            for (int i = 0; i < groups.length(); i++) {
                JSONObject group = groups.getJSONObject(i);
                String role = group.getString("role").toLowerCase();
                if(role.equals("admin") || role.equals("incharge"))
                    return role;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "member";
    }

    /**
     * Returns true as soon as any entry's role equals admin, ignoring case. An incharge role alone
     * gives false, and so does a parse failure that comes before an admin entry is reached.
     */
    public boolean isAdmin(String response) {
        try {
            JSONObject responseObject = new JSONObject(response);
            JSONArray groups = responseObject.getJSONArray("data");
            for (int i = 0; i < groups.length(); i++) {
                JSONObject group = groups.getJSONObject(i);
                String role = group.getString("role").toLowerCase();
                if(role.equals("admin"))
                    return true;

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }



    /**
     * Builds one GroupInfo per post under "data" by reusing its fields. id becomes groupId,
     * messageText becomes groupName and posterName becomes createdBy. The poster image URL becomes
     * role, postedAt becomes createdDate and postedByUserId becomes description. messageReadStatus
     * becomes active, groupName becomes status and messageBookmarkStatus becomes deleted.
     */
    public ArrayList<GroupInfo> parsePosts(String response) {
        dateFormat.setTimeZone(TimeZone.getTimeZone("IST"));
        ArrayList<GroupInfo> groupMessages = new ArrayList<>();
        try {
            JSONObject responseObject = new JSONObject(response);
            JSONArray posts = responseObject.getJSONArray("data");
            for (int i = 0; i < posts.length(); i++) {
                JSONObject post = posts.getJSONObject(i);
                GroupInfo groupMessage = new GroupInfo();
                groupMessage.setGroupId(post.getString("id"));
                groupMessage.setGroupName(post.getString("messageText"));
                groupMessage.setCreatedBy(post.getString("posterName"));
                // A value containing "s3.ap-south" is kept as a full URL. Any other value is
                // treated as a key and prefixed with AppConstants.s3BaseUrl, so "a.jpg" becomes
                // s3BaseUrl + "a.jpg"; even an empty value gets the prefix.
                String image = post.getString("posterImageUrl").contains("s3.ap-south") ? post.getString("posterImageUrl") : AppConstants.s3BaseUrl+post.getString("posterImageUrl");
                groupMessage.setRole(image);
                groupMessage.setCreatedDate(parseDate(post.getString("postedAt")));
                groupMessage.setDescription(post.getString("postedByUserId"));
                groupMessage.setActive(post.getBoolean("messageReadStatus"));
                groupMessage.setStatus(post.getString("groupName"));
                groupMessage.setDeleted(post.getBoolean("messageBookmarkStatus"));
                // The attachment list is required: if it is absent, this post is dropped and no
                // later posts are parsed.
                JSONArray attachments = post.getJSONArray("attachmentFileList");
                ArrayList<UserProfile> members = new ArrayList<>();
                // Each attachment becomes a UserProfile holding fileName in userId, s3BaseUrl plus
                // that name in imagePath, and fileType in name. An empty array gives a post with
                // an empty members list.
                for(int j =0; j< attachments.length(); j++) {
                    JSONObject attachment = attachments.getJSONObject(j);
                    UserProfile userProfileImage = new UserProfile();
                    userProfileImage.setUserId(attachment.getString("fileName"));
                    userProfileImage.setImagePath(AppConstants.s3BaseUrl +userProfileImage.getUserId());
                    userProfileImage.setName(attachment.getString("fileType"));
                    members.add(userProfileImage);
                }
                groupMessage.setMembers(members);
                groupMessages.add(groupMessage);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return groupMessages;
    }

    /**
     * Reads "memberLists" entries, which use capitalised keys, storing Id in phone, Name in name,
     * Mobile in email, ProfileImage in address, UserInGroupId in city and role in country.
     */
    public ArrayList<AccountSettings> parseGroupMembers(String response) {
        ArrayList<AccountSettings> users = new ArrayList<AccountSettings>();
        try {
            JSONObject responseObject = new JSONObject(response);
            JSONArray groups = responseObject.getJSONArray("memberLists");
            for (int i = 0; i < groups.length(); i++) {
                JSONObject group = groups.getJSONObject(i);
                AccountSettings address = new AccountSettings();
                address.setPhone(group.getString("Id"));
                address.setName(group.getString("Name"));
                address.setEmail(group.getString("Mobile"));
                address.setAddress(group.getString("ProfileImage"));
                address.setCity(group.getString("UserInGroupId"));
                address.setCountry(group.getString("role"));
                users.add(address);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return users;
    }

    /**
     * Uses the same AccountSettings mapping as parseGroupMembers, but reads "userList" with its
     * userId-style keys and also keeps groupName in token.
     */
    public ArrayList<AccountSettings> parseUserList(String response) {
        ArrayList<AccountSettings> users = new ArrayList<AccountSettings>();
        try {
            JSONObject responseObject = new JSONObject(response);
            JSONArray groups = responseObject.getJSONArray("userList");
            for (int i = 0; i < groups.length(); i++) {
                JSONObject group = groups.getJSONObject(i);
                AccountSettings address = new AccountSettings();
                address.setPhone(group.getString("userId"));
                address.setName(group.getString("userName"));
                address.setEmail(group.getString("userMobile"));
                address.setAddress(group.getString("userProfileImage"));
                address.setCity(group.getString("userInGroupId"));
                address.setCountry(group.getString("role"));
                address.setToken(group.getString("groupName"));

                users.add(address);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return users;
    }

    /**
     * Each "memberType" entry's type goes into fileName and its desc into filePath.
     */
    public ArrayList<Attachment> parseMemberTypes(String response) {
        ArrayList<Attachment> users = new ArrayList<Attachment>();
        try {
            JSONObject responseObject = new JSONObject(response);
            JSONArray groups = responseObject.getJSONArray("memberType");
            for (int i = 0; i < groups.length(); i++) {
                Attachment attachment = new Attachment();
                JSONObject group = groups.getJSONObject(i);
                attachment.setFileName(group.getString("type"));
                attachment.setFilePath(group.getString("desc"));

                users.add(attachment);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return users;
    }

    /**
     * Builds one Reminder per "memberListsRead" entry with name, mobile, read date and picture
     * URL. This method sets no time zone, so the read date uses the zone the formatter currently
     * has.
     */
    public ArrayList<Reminder> parseReadMembers(String response) {
        ArrayList<Reminder> users = new ArrayList<Reminder>();
        try {
            JSONObject responseObject = new JSONObject(response);
            JSONArray groups = responseObject.getJSONArray("memberListsRead");
            for (int i = 0; i < groups.length(); i++) {
                Reminder reminder = new Reminder();
                JSONObject group = groups.getJSONObject(i);
                reminder.setUserName(group.getString("Name"));
                reminder.setMobileNo(group.getString("Mobile"));
                reminder.setMessageTime(parseDate(group.getString("MessageReadDate")));
                // A non-empty userImage is treated as a key and joined to s3BaseUrl. An empty one
                // stays "", so callers see that there is no picture instead of getting a bare base
                // URL.
                String image = group.getString("userImage").length() > 0 ? AppConstants.s3BaseUrl+group.getString("userImage") : "";
                reminder.setProfilePicUrl(image);
                users.add(reminder);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return users;
    }

    /**
     * Same as parseReadMembers except there is no read date, so messageTime stays unset.
     */
    public ArrayList<Reminder> parseUnreadMembers(String response) {
        ArrayList<Reminder> users = new ArrayList<Reminder>();
        try {
            JSONObject responseObject = new JSONObject(response);
            JSONArray groups = responseObject.getJSONArray("memberListsUnread");
            for (int i = 0; i < groups.length(); i++) {
                Reminder reminder = new Reminder();
                JSONObject group = groups.getJSONObject(i);
                reminder.setUserName(group.getString("Name"));
                reminder.setMobileNo(group.getString("Mobile"));
                // Uses the same picture rule as the read list: an empty userImage gives "", and
                // otherwise the result is s3BaseUrl plus the key.
                String image = group.getString("userImage").length() > 0 ? AppConstants.s3BaseUrl+group.getString("userImage") : "";
                reminder.setProfilePicUrl(image);
                users.add(reminder);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return users;
    }
}
