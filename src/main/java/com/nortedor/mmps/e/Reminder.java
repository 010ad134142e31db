package com.nortedor.mmps.e;

import java.util.Date;

/**
 * All fields are optional and null until set. dueDate keeps the caller's Date object, so changing
 * that object changes the reminder.
 */
public class Reminder {
    private String title;
    private Date dueDate;
    private String note;
    private String location;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    public Date getDueDate() {
        return dueDate;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNote() {
        return note;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLocation() {
        return location;
    }
}
