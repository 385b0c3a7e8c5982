package com.norvelin.smarteye;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.Strictness;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Type;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

/**
 * The gson set-up shared by the client and the models. It is static: the settings below apply to
 * every ApiClient and model of this package.
 */
public class JSON {
    private static boolean isLenientOnJson = false;
    private static DateTimeFormatter offsetDateTimeFormat = DateTimeFormatter.ISO_OFFSET_DATE_TIME;
    private static Gson gson = createGson();

    private JSON() {
    }

    private static Gson createGson() {
        return new GsonBuilder()
                .registerTypeAdapter(OffsetDateTime.class, new OffsetDateTimeTypeAdapter())
                .create();
    }

    public static Gson getGson() {
        return gson;
    }

    /**
     * When true, bodies that are not strict JSON (unquoted names, single quotes, comments, NaN) are
     * still decoded.
     */
    public static void setLenientOnJson(boolean lenientOnJson) {
        isLenientOnJson = lenientOnJson;
    }

    /**
     * Format used to write OffsetDateTime values, in bodies and in query parameters.
     */
    public static void setOffsetDateTimeFormat(DateTimeFormatter dateFormat) {
        offsetDateTimeFormat = dateFormat;
    }

    public static String serialize(Object obj) {
        return gson.toJson(obj);
    }

    /**
     * Decodes body into returnType; a String return type takes the body as it is.
     */
    @SuppressWarnings("unchecked")
    public static <T> T deserialize(String body, Type returnType) {
        if (returnType.equals(String.class)) {
            return (T) body;
        }
        if (isLenientOnJson) {
            JsonReader jsonReader = new JsonReader(new StringReader(body));
            jsonReader.setStrictness(Strictness.LENIENT);
            return gson.fromJson(jsonReader, returnType);
        }
        return gson.fromJson(body, returnType);
    }

    /**
     * Writes with the configured format. Reads an offset date-time, or a local date-time taken as
     * UTC (the form written with ISO_LOCAL_DATE_TIME).
     */
    static class OffsetDateTimeTypeAdapter extends TypeAdapter<OffsetDateTime> {
        @Override
        public void write(JsonWriter out, OffsetDateTime date) throws IOException {
            if (date == null) {
                out.nullValue();
            } else {
                out.value(offsetDateTimeFormat.format(date));
            }
        }

        @Override
        public OffsetDateTime read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            String date = in.nextString();
            try {
                return OffsetDateTime.parse(date, DateTimeFormatter.ISO_OFFSET_DATE_TIME);
            } catch (DateTimeParseException e) {
                try {
                    return LocalDateTime.parse(date, DateTimeFormatter.ISO_LOCAL_DATE_TIME).atOffset(ZoneOffset.UTC);
                } catch (DateTimeParseException e2) {
                    throw new JsonParseException("Cannot read date-time " + date, e2);
                }
            }
        }
    }
}
