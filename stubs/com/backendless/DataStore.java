/*
 * Stand-in for the Backendless Android SDK 3.x data store of one table (Backendless.Persistence.of):
 * save, find by where clause and remove, through the stand-in server's data/<Table> routes.
 * Objects travel as JSON (Gson, field names = columns); a class maps to the table of its simple name.
 */
package com.backendless;

import com.backendless.async.callback.AsyncCallback;
import com.backendless.exceptions.BackendlessFault;
import com.backendless.persistence.BackendlessDataQuery;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataStore<E> {
    private final String table;
    private final Class<E> type; // null: rows are Maps
    private final Gson gson = new Gson();

    DataStore(String table, Class<E> type) {
        this.table = table;
        this.type = type;
    }

    /** A row without a known objectId is created with a new one; otherwise that row is updated. */
    public void save(E entity, AsyncCallback<E> callback) {
        byte[] body = gson.toJson(entity).getBytes(java.nio.charset.StandardCharsets.UTF_8);
        Backendless.call("POST", "data/" + table, body, this::row, callback);
    }

    public void find(BackendlessDataQuery query, AsyncCallback<BackendlessCollection<E>> callback) {
        String where = query.getWhereClause();
        String path = "data/" + table;
        try {
            path += where == null ? "" : "?where=" + URLEncoder.encode(where, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        Backendless.call("GET", path, null, body -> {
            List<E> rows = new ArrayList<>();
            for (JsonElement e : gson.fromJson(body, com.google.gson.JsonArray.class)) {
                rows.add(row(e.toString()));
            }
            return new BackendlessCollection<>(rows);
        }, callback);
    }

    /** Removes the entity's row, found by its objectId alone. */
    public void remove(E entity, AsyncCallback<Long> callback) {
        Object id;
        try {
            id = entity instanceof Map ? ((Map) entity).get("objectId") : objectIdField(entity.getClass()).get(entity);
        } catch (ReflectiveOperationException e) {
            Backendless.deliver(callback, null, new BackendlessFault("No objectId: " + e));
            return;
        }
        Backendless.call("DELETE", "data/" + table + "/" + Backendless.encodePath(String.valueOf(id)), null,
                body -> gson.fromJson(body, JsonObject.class).get("deletionTime").getAsLong(), callback);
    }

    @SuppressWarnings("unchecked")
    private E row(String json) {
        return type == null ? (E) gson.fromJson(json, Map.class) : gson.fromJson(json, type);
    }

    private static Field objectIdField(Class<?> c) throws NoSuchFieldException {
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField("objectId");
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException("objectId");
    }
}
