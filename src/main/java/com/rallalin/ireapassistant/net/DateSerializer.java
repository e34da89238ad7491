package com.rallalin.ireapassistant.net;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;

// Writes dates in the format the server expects
class DateSerializer implements b.e.b.C<Date>
{
    final PartnerFragment owner;

    DateSerializer(final PartnerFragment owner) {
        this.owner = owner;
    }

    @Override
    public b.e.b.v a( Date date, Type typeOfSrc, b.e.b.B context )
    {
        String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

        // A new formatter is built on each call because SimpleDateFormat is not thread safe.
        SimpleDateFormat formatter = new SimpleDateFormat( DATE_FORMAT );
        return date==null?null : new b.e.b.A( formatter.format( date.getTime() ) );
    }
}
