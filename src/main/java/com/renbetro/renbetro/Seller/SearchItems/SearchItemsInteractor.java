/*
 * Fetches search results from the server page by page with OkHttp and reports them once through
 * SearchItemsCaller. The constructor takes the bearer token from the current user. fetchItems
 * starts an async request, and its callback calls fetchItems again with currentPage advanced until
 * the last page is read. Items from every page pile up in one list held by the instance, along
 * with the page and image counters, so each search needs a new instance. Results are delivered on
 * OkHttp's worker thread, so callers must switch to the UI thread before touching views.
 */
package com.renbetro.renbetro.Seller.SearchItems;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.renbetro.renbetro.Inventory.Item;
import com.renbetro.renbetro.URLHolder;
import com.renbetro.renbetro.User;
import com.renbetro.renbetro.Utils.Constant;
import com.renbetro.renbetro.Utils.GsonUTCDateAdapter;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchItemsInteractor {
    private SearchItemsCaller searchItemsCaller;
    private Activity activity;
    /**
     * Holds items from every page fetched by this instance and is never cleared.
     */
    private ArrayList<Item> itemArrayList = new ArrayList<>();
    private String token;
    /**
     * Running suffix used to build image ids within one page.
     */
    private int imgIdCntr;
    private String currentUserId;
    /**
     * Starts at 1 and advances only in the response callback before the next page is requested.
     */
    private int currentPage;

    public SearchItemsInteractor(Activity activity, SearchItemsCaller searchItemsCaller, String currentUserId){
        this.currentUserId = currentUserId;
        User user = Constant.currentUser();
        currentPage = 1;
        this.searchItemsCaller = searchItemsCaller;
        this.activity = activity;
        // With no current user, the token stays null and the user is ejected.
        if (user != null) {
            token = Constant.currentUser().getUserToken();
        }else {
            Constant.ejectUser(true, activity);
        }
    }

    /**
     * Encodes one query value as UTF-8; a null argument is sent as the text null because
     * String.valueOf turns it into that string.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java platforms are required to support UTF-8, so this fallback is not reached in
            // practice.
            return String.valueOf(value);
        }
    }

    protected void fetchItems(String model, String make, String partNumber, String partType, String minYear, String maxYear){
        // Reset on every call, including each follow-up page, so image suffixes restart at 1 per
        // page.
        imgIdCntr = 0;
        OkHttpClient client = new OkHttpClient();
        // The page size is fixed at 99, and the current page number is appended unencoded.
        Request request = new Request.Builder()
            .url(Constant.BASE_URI()
                + "api/item/search?make="+encode(make)+"&model="+encode(model)+"&partNumber="+encode(partNumber)+"&partName="+encode(partType)+"&year="+encode(minYear)+"&yearMax="+encode(maxYear)+"&pageSize=99&currentPage="+currentPage)
            .get()
            .addHeader("content-type", "application/json")
            .addHeader("authorization", "Bearer " + token)
            .addHeader("cache-control", "no-cache")
            .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                System.out.println("FAILED "+ e);
                e.printStackTrace();
                try {
                    // The exception message can be null, which the catch below reports as a
                    // generic error.
                    if (e.getMessage().contains("Network is unreachable")) {
                        searchItemsCaller.onFetchedItemsArray(null, "No internet connection");
                    } else {
                        searchItemsCaller.onFetchedItemsArray(null, "Something went wrong");
                    }
                }catch(NullPointerException exe){
                    searchItemsCaller.onFetchedItemsArray(null, "Something went wrong");
                }
                e.printStackTrace();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (!response.isSuccessful()) {
                    System.out.println("The Error " + response);
                    // A token error ejects the user without calling back, so the caller receives
                    // no result.
                    if(response.code() == Constant.USER_TOKEN_ERROR){
                        Constant.ejectUser(true, activity);
                    }else{
                        System.out.println("ERROR " + response.message());
                        searchItemsCaller.onFetchedItemsArray(null, response.message());
                    }
                } else {
                    // The body can be read only once, so it is kept as a string and parsed twice
                    // below.
                    String jsonData = response.body().string();
                    try {
                        JSONObject pagingObj = new JSONObject(jsonData).getJSONObject("paging");
                        int totalCount = pagingObj.getInt("count");
                        // For example, count 250 with pageSize 99 gives (250 + 98) / 99 = 3 pages.
                        // Count 0 gives 0 pages, which delivers the list as it is.
                        int pageSize = pagingObj.getInt("pageSize");
                        // round up so a partially filled last page is fetched too
                        int totalPages = (totalCount + pageSize - 1) / pageSize;
                        JSONArray jArr = (new JSONObject(jsonData).getJSONArray("items"));
                        // A custom adapter is registered so Date fields in each item are parsed as
                        // UTC.
                        Gson gson = new GsonBuilder()
                                .registerTypeAdapter(Date.class, new GsonUTCDateAdapter())
                                .create();
                        for (int i = 0; i < jArr.length(); i++) {
                            JSONObject obj = jArr.getJSONObject(i);
                            Item item = gson.fromJson(obj.toString(), Item.class);
                            Log.d("SEARCH_ITEM", item.isForSale() + ", "+item.getUsername()+","+currentUserId );
                            // Skip items that are not for sale or belong to the current user
                            if(!item.isForSale() || item.getUsername().equalsIgnoreCase(currentUserId))
                            {
                                continue;
                            }
                            // Each image gets the item's objectId plus the running counter. For
                            // example, the first kept item "abc" with two images gets "abc1" and
                            // "abc2", and the next item continues at 3.
                            for (URLHolder holder : item.getRealmList()) {
                                holder.setObjectId(item.getObjectId().concat(
                                        String.valueOf(++imgIdCntr)));
                            }
                            itemArrayList.add(item);
                        }
                        Log.d("PAGER", totalPages + ", "+ currentPage+ ", "+ totalCount);
                        // Only the last page calls back; earlier pages queue the next request from
                        // inside this callback.
                        if(totalPages > currentPage){
                            currentPage++;
                            fetchItems(model, make, partNumber, partType, minYear, maxYear);
                        }else{
                            imgIdCntr = 0;
                            searchItemsCaller.onFetchedItemsArray(itemArrayList, null);
                        }
                    } catch (JSONException e) {
                        // A malformed page reports a generic error, and items gathered from
                        // earlier pages are not passed on.
                        searchItemsCaller.onFetchedItemsArray(null, "Something went wrong");
                        e.printStackTrace();
                    } finally {
                        imgIdCntr = 0;
                    }
                }
            }
        });
    }
}
