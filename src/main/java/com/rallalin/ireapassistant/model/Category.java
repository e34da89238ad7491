/*
 * A one-field Gson model: the no-argument constructor serves deserialization, and the other builds
 * a category from its name alone.
 */
package com.rallalin.ireapassistant.model;

import com.google.gson.annotations.Expose;

/**
 * An article category; the article lookup filters by its name.
 */
public class Category {
    @Expose
    private String name;

    public Category() {
    }

    public Category(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
