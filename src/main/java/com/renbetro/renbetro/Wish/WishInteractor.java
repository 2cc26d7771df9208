/*
 * Downloads every page of the user's wishes from the REST API, stores each wish in Realm, and
 * tells the FetchUpdater once at the end. fetchWishes asks for one page of ten, newest first. When
 * a page parses, it writes that page and, if more pages remain, advances currentPage and calls
 * itself again, so pages are fetched one after another. An error at any page ends the chain and
 * reports a message through onFethedItems, while an empty string means the last page was stored.
 * currentPage and imgIdCntr carry state between these chained calls.
 */
package com.renbetro.renbetro.Wish;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.renbetro.renbetro.FetchUpdater;
import com.renbetro.renbetro.URLHolder;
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

public class WishInteractor {
    /**
     * Starts at 1 and grows while pages remain; it goes back to 1 once the last page is stored.
     */
    private int currentPage;
    private FetchUpdater fetchUpdater;
    private Activity activity;
    private String token;
    /**
     * Running number used to give image holders distinct ids within a page; fetchWishes and the
     * finally block both set it back to 0.
     */
    private int imgIdCntr;

    public WishInteractor(FetchUpdater fetchUpdate, Activity activity) {
        this.fetchUpdater = fetchUpdate;
        this.currentPage = 1;
        this.activity = activity;
        this.imgIdCntr = 0;

        // The token is captured only once, here; with no signed-in user the user is ejected and
        // token is left unset.
        if(Constant.currentUser() != null) {
            token = Constant.currentUser().getUserToken();
        } else {
            Constant.ejectUser(true, activity);
        }
    }

    public void fetchWishes() {

        // Being offline is reported at once, with no request sent, and currentPage is left as it
        // was.
        if (!Utilities.isConnected(activity)) {
            fetchUpdater.onFethedItems("No internet connection");
            return;
        }

        // Reset on every page request, so image numbering starts again from 1 on each page.
        imgIdCntr = 0;

        OkHttpClient client = new OkHttpClient();
        // Asks for page currentPage at ten items per page, ordered by DateCreated descending; %5B
        // and %5D are the URL-encoded square brackets of the sortOrders[0] parameter.
        Request request = new Request.Builder()
                .url(Constant.BASE_URI() + "api/wish"
                        +"?paging.pageSize=10"
                        +"&paging.currentPage=" + currentPage
                        +"&sortOrders%5B0%5D.direction=Descending"
                        +"&sortOrders%5B0%5D.field=DateCreated"
                )
                .get()
                .addHeader("content-type", "application/json")
                .addHeader("authorization", "Bearer "+token)
                .addHeader("cache-control", "no-cache")
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                try {
                    // Same handling of a null message as in WishDelete: the NullPointerException
                    // is caught and the generic text is sent.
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
            public void onResponse(final Response response) throws IOException {
                if (!response.isSuccessful()) {
                    System.out.println("The Error " + response);

                    // A rejected token ejects the user and makes no onFethedItems call.
                    if (response.code() == Constant.USER_TOKEN_ERROR) {
                        Constant.ejectUser(true, activity);
                    } else {
                        fetchUpdater.onFethedItems(response.message());
                    }
                } else {
                    // body().string() consumes the body once; the resulting string is then parsed
                    // twice, once for paging and once for items.
                    String responseData = response.body().string();
                    try {
                        // The response must hold paging.count, paging.pageSize and an items array;
                        // a missing key throws JSONException, which reports the generic error.
                        JSONObject paging = new JSONObject(responseData).getJSONObject("paging");
                        int totalCount = paging.getInt("count");
                        int pageSize = paging.getInt("pageSize");
                        // Rounded up, e.g. count 25 and pageSize 10 give 3 pages.
                        int totalPages = (totalCount + pageSize - 1) / pageSize;

                        JSONArray items = new JSONObject(responseData).getJSONArray("items");

                        Gson gson = new GsonBuilder()
                                .registerTypeAdapter(Date.class, new GsonUTCDateAdapter())
                                .create();

                        // This runs on the worker thread, so it opens its own Realm and uses one
                        // transaction per wish.
                        Realm mRealm = Realm.getDefaultInstance();
                        for (int i=0;i<items.length();i++) {
                            Wish wish = gson.fromJson(items.getJSONObject(i).toString(), Wish.class);
                            for(URLHolder holder : wish.getRealmList()) {
                                // Each image id is the wish's objectId followed by the running
                                // counter; on a page whose first wish "a" has two images and
                                // second wish "b" has one, the ids are "a1", "a2" and "b3".
                                holder.setObjectId(wish.getObjectId() + String.valueOf(++imgIdCntr));
                            }

                            mRealm.beginTransaction();
                            // copyToRealmOrUpdate replaces a stored object with the same primary
                            // key instead of adding a second copy.
                            mRealm.copyToRealmOrUpdate(wish);
                            mRealm.commitTransaction();
                        }
                        mRealm.close();

                        // With totalPages 3, pages 1 and 2 each start another request, and after
                        // page 3 currentPage returns to 1 and success is reported; a count of 0
                        // gives 0 pages, so page 1 ends the chain.
                        if (totalPages > currentPage) {
                            currentPage += 1;
                            // The recursive call only enqueues the next request and returns, so
                            // the stack does not grow with the number of pages.
                            fetchWishes();
                        } else {
                            imgIdCntr = 0;
                            currentPage = 1;
                            fetchUpdater.onFethedItems("");
                        }

                    } catch (JSONException e) {
                        fetchUpdater.onFethedItems("Something went wrong");
                        e.printStackTrace();
                    } finally {
                        // Also clears the counter when parsing fails.
                        imgIdCntr = 0;
                    }
                }
            }
        });
    }
}
