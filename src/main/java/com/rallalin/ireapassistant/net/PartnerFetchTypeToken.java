package com.rallalin.ireapassistant.net;

import com.rallalin.ireapassistant.model.Partner;

import java.util.List;

class PartnerFetchTypeToken extends b.e.b.c.a_2<List<Partner>>
{
    final PartnerFetchListener parent;

    PartnerFetchTypeToken(PartnerFetchListener parent) {
        this.parent = parent;
    }
}
