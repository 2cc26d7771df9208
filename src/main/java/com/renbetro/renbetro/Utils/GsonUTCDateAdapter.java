/*
 * Gson adapter that turns Date values into UTC timestamp strings and back. serialize always writes
 * milliseconds. deserialize tries the millisecond pattern first and falls back to the shorter one.
 * Every conversion gets a fresh formatter from utcFormat.
 */
package com.renbetro.renbetro.Utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads and writes dates as the server does: UTC ISO-8601, "2017-05-01T12:30:00.000Z", also
 * accepted without the milliseconds.
 */
public class GsonUTCDateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

    /**
     * The 'Z' is a quoted literal, not a zone field, so it is matched as text. The UTC zone comes
     * from the formatter instead.
     */
    private static final String FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private static final String FORMAT_NO_MILLIS = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    @Override
    public JsonElement serialize(Date date, Type type, JsonSerializationContext context) {
        return new JsonPrimitive(utcFormat(FORMAT).format(date));
    }

    @Override
    public Date deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        String text = json.getAsString();
        try {
            // Text without milliseconds, such as "2017-05-01T12:30:00Z", fails here at the missing
            // ".SSS" and is then read by the fallback pattern.
            return utcFormat(FORMAT).parse(text);
        } catch (ParseException e) {
            try {
                return utcFormat(FORMAT_NO_MILLIS).parse(text);
            } catch (ParseException e2) {
                // The message is the text that could not be parsed, so the error shows the value
                // the server sent.
                throw new JsonParseException(text, e2);
            }
        }
    }

    // SimpleDateFormat is not thread-safe, so each call gets its own.
    private static SimpleDateFormat utcFormat(String pattern) {
        // Locale.US keeps the digits and pattern symbols the same whatever the device locale is.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
