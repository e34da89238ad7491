/*
 * Gson type token that captures List<Category> so JSON can be read as a typed category list. The
 * owner is only stored.
 */
package com.rallalin.ireapassistant.sales;

import com.rallalin.ireapassistant.model.Category;

import java.util.List;

class CategoryListTypeToken extends com.google.gson.reflect.TypeToken<List<Category>> {
    final LineListResponseListener owner;

    CategoryListTypeToken(LineListResponseListener owner) {
        super();
        this.owner = owner;
    }
}
