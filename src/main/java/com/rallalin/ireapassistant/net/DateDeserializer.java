/*
 * A Gson deserializer that reads a Date from a JSON string in the pattern yyyy-MM-dd'T'HH:mm:ss. A
 * non-primitive value or unparsable text is turned into a JsonParseException.
 */
package com.rallalin.ireapassistant.net;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateDeserializer implements JsonDeserializer<Date> {
    final Object owner;

    public DateDeserializer(Object owner) {
        this.owner = owner;
    }

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // A new formatter on each call keeps SimpleDateFormat's mutable state off any shared
        // thread; it uses the device's default time zone.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        // Objects and arrays are rejected here, while a number passes this check and then fails
        // parsing below.
        if (!(json instanceof JsonPrimitive)) {
            throw new JsonParseException("The date should be a string value");
        }

        try {
            // parse(String) reads from the start and may ignore trailing text, so extra characters
            // after the seconds do not cause a failure.
            return fmt.parse(json.getAsString());
        } catch (ParseException e) {
            // Wrapping the ParseException keeps the failure inside Gson's exception type for
            // callers of fromJson.
            throw new JsonParseException(e);
        }
    }
}
