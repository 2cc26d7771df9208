/*
 * Downloads the signed-in user's items from the api/item endpoint, ten per page with the newest
 * first, and saves each one into the default Realm with copyToRealmOrUpdate. fetchItems enqueues
 * one OkHttp request. Its callback parses that page and writes its items. While more pages remain,
 * the callback raises currentPage and calls fetchItems again, so one call walks through every page
 * in turn. The FetchUpdater gets an empty string once the last page is stored, or an error
 * message. currentPage and imgIdCntr are shared by these chained calls.
 */
package com.renbetro.renbetro.Inventory;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.renbetro.renbetro.FetchUpdater;
import com.renbetro.renbetro.URLHolder;
import com.renbetro.renbetro.User;
import com.renbetro.renbetro.Utils.Constant;
import com.renbetro.renbetro.Utils.GsonUTCDateAdapter;
import com.renbetro.renbetro.Utils.Utilities;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import io.realm.Realm;

import java.io.IOException;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InventoryInteractor {

    /**
     * Receives the outcome through onFethedItems. An empty string means every page was stored, and
     * any other text is an error message.
     */
    private FetchUpdater fetchUpdater;
    /**
     * Bearer token for the authorization header. It stays null when no current user exists, in
     * which case the constructor ejects the user instead.
     */
    private String token;
    /**
     * Page to request next, starting at 1. It moves forward after each stored page and goes back
     * to 1 only after the last page, so after a failure the next fetchItems asks for the same page
     * again.
     */
    private int currentPage;
    private Activity activity;
    /**
     * Counter appended to an item's objectId to build each URLHolder id. It restarts at zero for
     * every page.
     */
    private int imgIdCntr;

    public InventoryInteractor(FetchUpdater fetchUpdater, Activity activity) {
        this.fetchUpdater = fetchUpdater;
        User user = Constant.currentUser();
        currentPage = 1;
        this.activity = activity;
        imgIdCntr = 0;
        if (user != null) {
            token = Constant.currentUser().getUserToken();
        } else {
            Constant.ejectUser(true, activity);
        }
    }

    //Async Fetching Items
    public void fetchItems() {

        if (!Utilities.isConnected(activity)) {
            fetchUpdater.onFethedItems("No internet connection");
            return;
        }

        imgIdCntr = 0;
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(Constant.BASE_URI() + "api/item?paging.pageSize=10&paging.currentPage=" + currentPage + "&sortOrders%5B0%5D.direction=Descending&sortOrders%5B0%5D.field=DateCreated")
                .get()
                .addHeader("content-type", "application/json")
                .addHeader("authorization", "Bearer " + token)
                .addHeader("cache-control", "no-cache")
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {

                try {
                    // getMessage can return null. contains then throws NullPointerException, which
                    // the catch below reports as the generic error.
                    if (e.getMessage().contains("Network is unreachable")) {
                        fetchUpdater.onFethedItems("No internet connection");
                    } else {
                        fetchUpdater.onFethedItems("Something went wrong");
                    }
                } catch (NullPointerException ex) {
                    fetchUpdater.onFethedItems("Something went wrong");
                }
                e.printStackTrace();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (!response.isSuccessful()) {
                    System.out.println("The Error " + response);
                    // A rejected token ejects the user. This branch sends nothing to fetchUpdater.
                    if (response.code() == Constant.USER_TOKEN_ERROR) {
                        Constant.ejectUser(true, activity);
                    } else {
                        fetchUpdater.onFethedItems(response.message());
                    }
                } else {
                    String jsonData = response.body().string();
                    JSONObject Jobject;
                    try {
                        Jobject = new JSONObject(jsonData).getJSONObject("paging");
                        //Total number of pages, rounded up
                        int totalPages = (Jobject.getInt("count") + Jobject.getInt("pageSize") - 1) / Jobject.getInt("pageSize");

                        JSONArray Jarray = new JSONObject(jsonData).getJSONArray("items");

                        GsonBuilder gsonBuilder = new GsonBuilder();
                        gsonBuilder.registerTypeAdapter(Date.class, new GsonUTCDateAdapter());
                        Gson gson = gsonBuilder.create();

                        // Opened on the OkHttp callback thread and closed after the loop. Each
                        // item is committed in its own transaction.
                        Realm realm = Realm.getDefaultInstance();
                        for (int i = 0; i < Jarray.length(); i++) {

                            Item item = gson.fromJson(Jarray.getJSONObject(i).toString(), Item.class);
                            for (URLHolder holder : item.getRealmList()) {
                                // imgIdCntr += 1 yields the new value, so ids run on across the
                                // items of a page. If the first item "abc" has two images they
                                // become "abc1" and "abc2", and the next item's single image gets
                                // that item's id plus "3".
                                holder.setObjectId(item.getObjectId().concat(String.valueOf(imgIdCntr += 1)));
                            }
                            realm.beginTransaction();
                            realm.copyToRealmOrUpdate(item);
                            realm.commitTransaction();

                        }
                        realm.close();

                        // The next page is requested from inside this callback, so pages are
                        // fetched one after another and never in parallel.
                        if (totalPages > currentPage) {
                            currentPage += 1;
                            fetchItems();
                        } else {
                            imgIdCntr = 0;
                            // The next fetch (a refresh) starts again from the first page.
                            currentPage = 1;
                            fetchUpdater.onFethedItems("");
                        }

                    } catch (JSONException e) {
                        fetchUpdater.onFethedItems("Something went wrong");
                        e.printStackTrace();
                    } finally {
                        // Runs after every page, so the counter starts from zero again even when
                        // the next page has just been requested.
                        imgIdCntr = 0;
                    }
                }
            }
        });
    }


}
