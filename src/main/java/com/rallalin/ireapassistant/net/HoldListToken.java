/*
 * Captures List<Hold> as a full generic type for Gson by subclassing TypeToken; HoldListListener
 * uses it to parse hold arrays.
 */
package com.rallalin.ireapassistant.net;

import com.google.gson.reflect.TypeToken;
import com.rallalin.ireapassistant.model.Hold;

import java.util.List;

class HoldListToken extends TypeToken<List<Hold>> {

    final HoldListListener listener;

    HoldListToken(HoldListListener listener) {
        super();
        this.listener = listener;
    }
}
