/*
 * Builds the two Gson instances once and serves them through a lazily created singleton. Both come
 * from getBuilder, so they share the DateTimeHolder adapter. The main adapter also registers
 * AddressJsonDeserializer for AddressFromMapHolder, and the address adapter is the plain one that
 * the deserializer reads through.
 */
package org.syvotor;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.prilevel.androidtools.holder.DateTimeHolder;

import java.io.IOException;

import org.syvotor.android.holder.AddressFromMapHolder;
import org.syvotor.json.deserializer.AddressJsonDeserializer;

/**
 * The shared Gson adapters. Both carry DateTimeHolder as epoch milliseconds.
 */
public class JsonBuilders {

    private static JsonBuilders instance;

    private final Gson adapter;
    private final Gson addressAdapter;

    private JsonBuilders() {
        // Each call to getBuilder makes a new builder, so registering the address deserializer on
        // the second one leaves the address adapter without it.
        addressAdapter = getBuilder().create();
        adapter = getBuilder()
                .registerTypeAdapter(AddressFromMapHolder.class, AddressJsonDeserializer.getAddressDeserializer())
                .create();
    }

    public static synchronized JsonBuilders getInstance() {
        if (instance == null) {
            instance = new JsonBuilders();
        }
        return instance;
    }

    /**
     * Reads AddressFromMapHolder through AddressJsonDeserializer.
     */
    public Gson getAdapter() {
        return adapter;
    }

    public Gson getAdapter(Context context) {
        // The context is not used; it returns the same instance as getAdapter().
        return adapter;
    }

    /**
     * Without AddressJsonDeserializer, which uses this adapter to read the address itself.
     */
    public Gson getAddressAdapter() {
        return addressAdapter;
    }

    private static GsonBuilder getBuilder() {
        // nullSafe writes a null DateTimeHolder as JSON null and reads JSON null back as null, so
        // write and read never see a null value.
        return new GsonBuilder().registerTypeAdapter(DateTimeHolder.class, new DateTimeAdapter().nullSafe());
    }

    private static class DateTimeAdapter extends TypeAdapter<DateTimeHolder> {

        @Override
        public void write(JsonWriter out, DateTimeHolder value) throws IOException {
            // Written as one JSON number; for example, a calendar at epoch millisecond 1000 is
            // written as 1000 and read back through new DateTimeHolder(1000).
            out.value(value.getCalendar().getTimeInMillis());
        }

        @Override
        public DateTimeHolder read(JsonReader in) throws IOException {
            return new DateTimeHolder(in.nextLong());
        }
    }
}
