/*
 * Supplies List<Partner> as the Gson target type, read from the type argument of its TypeToken
 * superclass.
 */
package com.rallalin.ireapassistant.net;

import com.rallalin.ireapassistant.model.Partner;

import java.util.List;

class PartnerFetchTypeToken extends com.google.gson.reflect.TypeToken<List<Partner>>
{
    final PartnerFetchListener parent;

    PartnerFetchTypeToken(PartnerFetchListener parent) {
        this.parent = parent;
    }
}
