/*
 * Carries the generic type List<Action> for Gson; getType reads it from the type argument of the
 * TypeToken superclass.
 */
package com.rallalin.ireapassistant.net;

import com.rallalin.ireapassistant.model.Action;

import java.util.List;

class ActionListTypeToken extends com.google.gson.reflect.TypeToken<List<Action>>
{
    final ActionListResponseListener parent;

    ActionListTypeToken(ActionListResponseListener parent) {
        this.parent = parent;
    }
}
