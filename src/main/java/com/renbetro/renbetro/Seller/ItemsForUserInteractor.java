/*
 * Fetches a username's items from the server's item endpoint, 50 per page and newest first, keeps
 * only those for sale, and reports them to an ItemForUsernameUpdater. Each successful response
 * adds its items to the shared itemList. While pages remain, it advances currentPage and calls
 * fetchItems again, so the listener is called once with every page combined. itemList and
 * currentPage persist between calls, so callers reset them with clearList before a new search.
 * Responses arrive on OkHttp's background thread, and errors are reported as a message with a null
 * list.
 */
package com.renbetro.renbetro.Seller;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.renbetro.renbetro.Inventory.Item;
import com.renbetro.renbetro.URLHolder;
import com.renbetro.renbetro.Utils.Constant;
import com.renbetro.renbetro.Utils.GsonUTCDateAdapter;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemsForUserInteractor {
    private String token;
    private ItemForUsernameUpdater fetchUpdater;
    private List<Item> itemList;
    /**
     * Pages are 1-based. The counter moves up by one each time a further page is requested, and
     * clearList sets it back to the first page.
     */
    private int currentPage;
    private Activity activity;
    /**
     * Running number appended to an item's objectId to give each of its image holders its own id.
     * It is reset to zero at the start of each request and after each response.
     */
    private int imgIdCntr;

    /**
     * The token is read once here, so every request this instance makes uses that token.
     */
    public ItemsForUserInteractor(ItemForUsernameUpdater fetchUpdater, Activity activity) {
        this.fetchUpdater = fetchUpdater;
        this.token = Constant.currentUser().getUserToken();
        currentPage = 1;
        this.activity = activity;
        imgIdCntr = 0;
        itemList = new ArrayList<>();
    }

    /**
     * Results accumulate across pages and calls, so clear them before starting a new fetch, which
     * then starts again at the first page.
     */
    public void clearList(){
        itemList.clear();
        currentPage = 1;
    }

    /**
     * currentPage selects the page requested, so a fresh search needs clearList first or it
     * resumes from the last page reached. The username is placed directly into the filter value.
     */
    public void fetchItems(final String username) {
        imgIdCntr = 0;

        Request request = new Request.Builder()
                .url(Constant.BASE_URI() + "api/item?paging.pageSize=50" + "&paging.currentPage=" + currentPage + "&sortOrders%5B0%5D.direction=Descending" +
                        "&sortOrders%5B0%5D.field=DateCreated&filters%5B0%5D.field=UserName&filters%5B0%5D.value=" + username)
                .get()
                .addHeader("content-type", "application/json")
                .addHeader("authorization", "Bearer " + token)
                .addHeader("cache-control", "no-cache")
                .build();

        OkHttpClient client = new OkHttpClient();
        Call call = client.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // An IOException may carry no message. getMessage() then returns null, contains
                // throws, and the catch falls back to the generic message.
                try {
                    if (e.getMessage().contains("Network is unreachable")) {
                        fetchUpdater.onItemsFetched("No internet connection", null);
                    } else {
                        fetchUpdater.onItemsFetched("Something went wrong", null);
                    }
                }catch (NullPointerException ex){
                    fetchUpdater.onItemsFetched("Something went wrong", null);
                }
                e.printStackTrace();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // On the token-error status the user is ejected and the listener is not called, so
                // no result arrives for this fetch.
                if (!response.isSuccessful()) {
                    System.out.println("The Error " + response);
                    if (response.code() == Constant.USER_TOKEN_ERROR){
                        Constant.ejectUser(true, activity);
                    } else {
                        fetchUpdater.onItemsFetched(response.message(), null);
                    }
                } else {
                    String responseStr = response.body().string();
                    try {
                        // The body is parsed twice: once to read the paging block and once for the
                        // items array.
                        JSONObject pagingObj = new JSONObject(responseStr).getJSONObject("paging");
                        JSONObject jsonObject = new JSONObject(responseStr);
                        // round up so a partially filled last page is fetched too
                        int totalPages = (pagingObj.getInt("count") + pagingObj.getInt("pageSize") - 1) / pagingObj.getInt("pageSize");
                        JSONArray jsonArray = jsonObject.getJSONArray("items");
                        // Dates in the items are read through the UTC adapter.
                        Gson gson = new GsonBuilder()
                                .registerTypeAdapter(Date.class, new GsonUTCDateAdapter())
                                .create();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Item item = gson.fromJson(jsonArray.getJSONObject(i).toString(), Item.class);

                            for (URLHolder holder : item.getRealmList()) {
                                // For example, an item "abc" with two images gets "abc1" and
                                // "abc2", and the next item "def" on the same page continues at
                                // "def3". Items that are not for sale still use up numbers.
                                holder.setObjectId(item.getObjectId().concat(String.valueOf(++imgIdCntr)));
                            }
                            if (item.isForSale()) {
                                itemList.add(item);
                            }
                        }

                        // With count 120 and pageSize 50, totalPages is 3, so pages 1 and 2 each
                        // start another fetch and page 3 reports. A count of 0 gives 0 pages and
                        // reports at once with whatever is already in itemList.
                        if (totalPages > currentPage) {
                            currentPage = currentPage + 1;
                            // The next page is requested from inside this callback, and the
                            // listener waits until the last page.
                            fetchItems(username);
                        } else{
                            imgIdCntr = 0;
                            // The listener receives the interactor's own list, not a copy, so a
                            // later clearList or fetch changes the list it holds.
                            fetchUpdater.onItemsFetched("", itemList);
                        }

                    } catch (JSONException e) {
                        // Items added from earlier pages stay in itemList, even though the
                        // listener gets null.
                        fetchUpdater.onItemsFetched("Something went wrong", null);
                        e.printStackTrace();
                    }finally {
                        imgIdCntr = 0;
                    }
                }
            }
        });
    }
}
