/*
 * Mutable record of one announcement: title, subject, body, sender, recipient, a date and a status
 * string, each read and written through plain accessors. Every field starts null until set, and
 * status is free text with no fixed set of values enforced here. setDate keeps the caller's Date
 * object, so later changes to that object show through getDate.
 */
package com.nortedor.mmps.e;

import java.util.Date;

public class Announcement {
    private String title;
    private String subject;
    private String body;
    private String sender;
    private String recipient;
    private Date date;
    private String status;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getRecipient() {
        return recipient;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public Date getDate() {
        return date;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
