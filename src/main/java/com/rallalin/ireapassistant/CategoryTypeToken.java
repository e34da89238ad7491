package com.rallalin.ireapassistant;

import com.rallalin.ireapassistant.model.Category;

import java.util.List;

/**
 * Captures the generic List<Category> type for the JSON parser.
 */
class CategoryTypeToken extends b.e.b.c.a_2<List<Category>> {
    final CategoryResponseListener owner;
    CategoryTypeToken(CategoryResponseListener res)
    {
        super();
        owner = res;
    }
};
