/*
 * Model and data access for the "TempUserTable" table on Backendless, holding an objectId, an
 * email and a confirmation flag. The static saveTempUser stores a JSON object as a row, and the
 * static deleteTempUser removes a row. retrievetempUser looks up a row by email and hands the
 * result to the OnRetrievedTempUser given to the one-argument constructor. Every call is
 * asynchronous; save and delete only log their outcome.
 */
package com.renbetro.renbetro.Logins;

import android.util.Log;

import com.backendless.Backendless;
import com.backendless.BackendlessCollection;
import com.backendless.async.callback.AsyncCallback;
import com.backendless.exceptions.BackendlessFault;
import com.backendless.persistence.BackendlessDataQuery;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TempUserTable {

    private String objectId;
    private String  email;
    private boolean isConfirmed;
    /**
     * Set only by the one-argument constructor; when it is null, retrievetempUser runs its query
     * but the result is dropped.
     */
    private OnRetrievedTempUser onRetrievedTempUser;

    public TempUserTable(){

    }

    public TempUserTable(OnRetrievedTempUser onRetrievedTempUser){
        this.onRetrievedTempUser = onRetrievedTempUser;
    }

    public TempUserTable(String objectId, String email, boolean isConfirmed) {
        this.objectId = objectId;
        this.email = email;
        this.isConfirmed = isConfirmed;
    }

    public boolean isConfirmed() {
        return isConfirmed;
    }

    public void setConfirmed(boolean confirmed) {
        isConfirmed = confirmed;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Gson turns the JsonObject into a plain map because save takes a map here; with Object as the
     * value type, Gson reads JSON numbers as Double.
     */
    public static void saveTempUser(JsonObject userJson){
        Gson gson = new Gson();
        java.lang.reflect.Type type = new TypeToken<HashMap<String, Object>>() {}.getType();
        Map<String,Object> userMap = gson.fromJson(userJson, type);
        Backendless.Persistence.of("TempUserTable").save(userMap, new AsyncCallback<Map>() {
            @Override
            public void handleResponse(Map response) {
                Log.d("TEMPUSER", "Saved tempuser");
            }

            @Override
            public void handleFault(BackendlessFault fault) {
                Log.d("TEMPUSER", "Error saving temp user" +fault);
            }
        });
    }

    public void retrievetempUser(final String userEmail){
        // Escape quotes so the email can't break out of the where clause
        String safeEmail = userEmail == null ? null : userEmail.replace("'", "''");
        String whereClause = "email = '" + safeEmail + "'";
        BackendlessDataQuery dataQuery = new BackendlessDataQuery();
        dataQuery.setWhereClause( whereClause );
        // A new instance receives the row's values; this instance and its listener are left
        // unchanged.
        final TempUserTable tempUser = new TempUserTable();
        Backendless.Persistence.of("TempUserTable").find(dataQuery, new AsyncCallback<BackendlessCollection<Map>>() {
            @Override
            public void handleResponse(BackendlessCollection<Map> response) {

                List<Map> maps = response.getCurrentPage();

                // Only the first page of results is scanned. Although the where clause already
                // filters, the loop re-checks the email ignoring case and reports only the first
                // match.
                for (int cnt = 0; cnt < maps.size(); cnt++){
                    Map map = maps.get(cnt);
                    String emailParameter = (String) map.get("email");
                    if(emailParameter.equalsIgnoreCase(userEmail)){

                        tempUser.setObjectId((String)map.get("objectId"));
                        tempUser.setEmail(emailParameter);
                        tempUser.setConfirmed((boolean) map.get("isConfirmed"));
                        if(onRetrievedTempUser != null)
                            onRetrievedTempUser.retrievedUser(tempUser);
                        return;
                    }
                }
                // Reached when the page is empty or no row's email matches; the listener then gets
                // null.
                if (onRetrievedTempUser != null)
                    onRetrievedTempUser.retrievedUser(null);

            }

            @Override
            public void handleFault(BackendlessFault fault) {
                // A failed lookup is answered with null, as when no row matched.
                Log.d("TEMPUSER", "Error retrieving user" +fault);
                if (onRetrievedTempUser != null)
                    onRetrievedTempUser.retrievedUser(null);
            }
        });
    }

    public static void deleteTempUser(TempUserTable tempUserTable){
        // The row's table comes from the class name TempUserTable, so the instance passed in must
        // carry the objectId of an existing row.
        Backendless.Persistence.of(TempUserTable.class ).remove(tempUserTable, new AsyncCallback<Long>() {
            @Override
            public void handleResponse(Long deletedObjectId) {
                Log.d("TEMPUSER", "Success deleting user");
            }

            @Override
            public void handleFault(BackendlessFault fault ){
                Log.d("TEMPUSER", "Error deleting user" +fault);
            }
        });
    }

}
