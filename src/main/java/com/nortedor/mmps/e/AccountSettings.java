/*
 * Mutable holder for one account's contact details, a token string and an enabled flag, read and
 * written only through plain getters and setters with no checks. Every string field starts null
 * and enabled starts false until its setter runs. Setters store the given value as is, so null or
 * empty strings are kept unchanged.
 */
package com.nortedor.mmps.e;

public class AccountSettings {
    private String name;
    private String email;
    private String phone;
    private String address;
    private String city;
    private String country;
    /**
     * Held and returned exactly as given; nothing in this class derives, checks or clears it.
     */
    private String token;
    private boolean enabled;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public boolean isEnabled() {

        return enabled;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
