/*
 * Holds one address-book entry, a name and a mobile number, plus a selected flag that starts false
 * and changes only through setSelected.
 */
package com.nortedor.mmps.e;

public class PhoneContact {
    private String name;

    private String mobileNo;

    private boolean selected;

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }
}
