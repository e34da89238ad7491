/*
 * Gson serializer that writes a Date as a JSON string in the pattern below, using the device's
 * default time zone and no zone suffix.
 */
package com.rallalin.ireapassistant.net;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;

// Writes dates in the format the server expects
public class DateSerializer implements JsonSerializer<Date>
{
    final Object owner;

    public DateSerializer(final Object owner) {
        this.owner = owner;
    }

    @Override
    public JsonElement serialize( Date date, Type typeOfSrc, JsonSerializationContext context )
    {
        String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

        // A formatter is built on each call, so no SimpleDateFormat instance is shared between
        // calls; a null date yields a null element.
        SimpleDateFormat formatter = new SimpleDateFormat( DATE_FORMAT );
        return date==null?null : new JsonPrimitive( formatter.format( date.getTime() ) );
    }
}
