/*
 * Gson type token capturing List<Category> through its generic superclass, used to parse category
 * arrays.
 */
package com.rallalin.ireapassistant;

import com.google.gson.reflect.TypeToken;
import com.rallalin.ireapassistant.model.Category;

import java.util.List;

class CategoryTypeToken extends TypeToken<List<Category>> {
    final CategoryResponseListener owner;
    CategoryTypeToken(CategoryResponseListener res)
    {
        super();
        owner = res;
    }
};
