/*
 * Gson model for a pay method. The type code is held as a plain string with no check, so any value
 * read from JSON is kept as it is.
 */
package com.rallalin.ireapassistant.model;

import com.google.gson.annotations.Expose;

/**
 * A pay method. type is T (cash), C (card), E (electronic) or CR (credit sales).
 */
public class PayMethod {
    @Expose
    private String name;
    @Expose
    private String type;
    @Expose
    private String description;
    /**
     * Only carried here; nothing in this class acts on it.
     */
    @Expose
    private boolean deleted;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
