/*
 * Gson type token for List<ComponentLine>, used by BomResponseListener2's parse; subclassing
 * TypeToken keeps the element type, which erasure would otherwise drop.
 */
package com.rallalin.ireapassistant.sales;

import com.google.gson.reflect.TypeToken;
import com.rallalin.ireapassistant.model.ComponentLine;

import java.util.List;

class ComponentLineListType extends TypeToken<List<ComponentLine>> {
    final BomResponseListener2 owner;

    ComponentLineListType(BomResponseListener2 owner){
        this.owner = owner;
    }
}
