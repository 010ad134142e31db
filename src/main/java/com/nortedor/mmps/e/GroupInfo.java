/*
 * Serializable description of one group: id, name, description, creator, a role string, creation
 * date, status text, active and deleted flags, and a member list of UserProfile objects. All
 * setters store references as given. setMembers keeps the caller's ArrayList, so later changes to
 * that list change the group's members, and getMembers returns that same list, or null until it is
 * set.
 */
package com.nortedor.mmps.e;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class GroupInfo implements Serializable {

    private String groupId;
    private String groupName;
    private String description;
    private String createdBy;
    private String role;
    private Date createdDate;
    private String status;
    /**
     * active and deleted are separate flags that start false; nothing here stops a group from
     * being both active and deleted.
     */
    private boolean active;
    /**
     * UserProfile also implements Serializable, so this list can be serialized with the group; a
     * list that was never set is written as null.
     */
    private ArrayList<UserProfile> members;
    private boolean deleted;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setMembers(ArrayList<UserProfile> members) {
        this.members = members;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public ArrayList<UserProfile> getMembers() {
        return members;
    }

    public String getStatus() {
        return status;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isDeleted() {
        return deleted;
    }
}
