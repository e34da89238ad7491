/*
 * Supplies List<Partner> as the Gson target type, taken from the type argument of its TypeToken
 * superclass.
 */
package com.rallalin.ireapassistant.net;

import com.rallalin.ireapassistant.model.Partner;

import java.util.List;

class PartnerListTypeToken extends com.google.gson.reflect.TypeToken<List<Partner>>
{
    final PartnerListResponseListener parent;

    PartnerListTypeToken(PartnerListResponseListener parent) {
        this.parent = parent;
    }
}
