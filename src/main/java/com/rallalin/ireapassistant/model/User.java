/*
 * Models an account with contact details, credentials, an admin flag, a status, a soft-delete flag
 * and a list of per-store roles, every field marked @Expose for Gson. getValue turns the scalar
 * fields into a database row, while listing entries are written to their own table through
 * UserListing. getRole and isStoreExist look a store up in the listing by id. updateFrom copies
 * another user's fields onto this one, keeping this user's id and updateTime.
 */
package com.rallalin.ireapassistant.model;

import android.content.ContentValues;
import android.util.Log;

import com.google.gson.annotations.Expose;

import java.util.Date;
import java.util.List;

public class User {

    public final static String TABLE_NAME = "USER";

    public final static String STATUS_NEW = "NEW";

    public final static String STATUS_CONFIRMED = "CONFIRMED";

    @Expose
    private long id;

    @Expose
    private String email;

    @Expose
    private String firstName;

    @Expose
    private String lastName;

    /**
     * Defaults to an empty string rather than null, so a user built in code without a phone still
     * writes an empty value in getValue.
     */
    @Expose
    private String phone = "";

    @Expose
    private String password;

    @Expose
    private boolean admin = false;

    @Expose
    private List<UserListing> listing;

    /**
     * New users start as STATUS_NEW; STATUS_CONFIRMED is the only other status this class defines.
     */
    @Expose
    private String status = STATUS_NEW;

    @Expose
    private boolean deleted = false;

    @Expose
    private Date updateTime;

    public void dump() {
        Log.v(User.class.getName(), "id: " + getId());
        Log.v(User.class.getName(), "email: " + getEmail());
        Log.v(User.class.getName(), "firstname: " + getFirstName());
        Log.v(User.class.getName(), "lastname: " + getLastName());
        // The password is written as asterisks rather than its value.
        Log.v(User.class.getName(), "password: ***");
        Log.v(User.class.getName(), "phone: " + getPhone());
        Log.v(User.class.getName(), "admin: " + isAdmin());
        Log.v(User.class.getName(), "status: " + getStatus());
        Log.v(User.class.getName(), "deleted: " + isDeleted());

        if (listing == null || listing.isEmpty()) {
        } else {
            for (UserListing ul: listing) {
                Log.v(User.class.getName(), "store: " + ul.getStore().getName());
                Log.v(User.class.getName(), "role: " + ul.getRole().getName());
            }
        }
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    /**
     * Joins the two names with one space, and a null part prints as the text null: first name Ann
     * with no last name gives "Ann null".
     */
    public String getFullName() {
        return getFirstName() + " " + getLastName();
    }

    public long getId() {
        return id;
    }

    public String getLastName() {
        return lastName;
    }

    public List<UserListing> getListing() {
        return listing;
    }

    public String getPassword() {
        return password;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Scans every entry without stopping, so if two entries share the store's id the later one's
     * role is returned. Null comes back when nothing matches or the listing is null or empty, and
     * only the null-or-empty case logs an error.
     */
    public Role getRole(Store store) {
        Role role = null;

        if (listing == null || listing.isEmpty()) {
            Log.e(User.class.getName(), "role not found for store: " + store.getName());
        } else {
            for (UserListing ul: listing) {
                if (ul.getStore().getId() == store.getId()) {
                    role = ul.getRole();
                }
            }
        }
        return role;
    }

    public String getStatus() {
        return status;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    /**
     * Leaves out id, listing and updateTime; admin goes in as a boolean while deleted is written
     * as 1 or 0.
     */
    public ContentValues getValue() {
        ContentValues cv = new ContentValues();
        cv.put("email", getEmail());
        cv.put("firstname", getFirstName());
        cv.put("lastname", getLastName());
        cv.put("password", getPassword());
        cv.put("phone", getPhone());
        cv.put("admin", isAdmin());
        cv.put("status", getStatus());
        cv.put("deleted", isDeleted() ? 1 : 0);
        return cv;
    }

    public boolean isAdmin() {
        return admin;
    }

    public boolean isDeleted() {
        return deleted;
    }

    /**
     * Like getRole, this treats a null listing as having no stores, so it returns false.
     */
    public boolean isStoreExist(Store store) {
        boolean exist = false;

        List<UserListing> result = getListing();
        if (result == null) {
            return false;
        }
        // Stops at the first entry whose store id matches; an empty listing skips the loop and
        // returns false.
        for (UserListing ul: result) {
            if (store.getId() == ul.getStore().getId()) {
                exist = true;
                break;
            }
        }

        return exist;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setListing(List<UserListing> listing) {
        this.listing = listing;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * The listing reference itself is taken, so both users then share one list object.
     */
    public void updateFrom(User user) {
        setEmail(user.getEmail());
        setPassword(user.getPassword());
        setFirstName(user.getFirstName());
        setLastName(user.getLastName());
        setPhone(user.getPhone());
        setAdmin(user.isAdmin());
        setListing(user.getListing());
        setStatus(user.getStatus());
        setDeleted(user.isDeleted());
    }

}
