/*
 * Fetches the matches for one wish with an authenticated GET and turns them into Item objects for
 * a FetchMatchUpdater. Each array element supplies a matchID and an item. The item is parsed by
 * Gson with a UTC date adapter and tagged with its match id. Each of its image holders gets an
 * objectId built from the item's id plus a running counter. The same list instance is cleared and
 * refilled on every fetch, and the counter is reset both before the request and after parsing.
 */
package com.renbetro.renbetro.Match;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.renbetro.renbetro.Inventory.Item;
import com.renbetro.renbetro.URLHolder;
import com.renbetro.renbetro.Utils.Constant;
import com.renbetro.renbetro.Utils.GsonUTCDateAdapter;
import com.renbetro.renbetro.Utils.Utilities;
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

public class MatchInteractor {

    private FetchMatchUpdater fetchUpdater;
    private String token;
    private int currentPage;
    private Activity activity;
    private List<Item> itemArray;
    private int imgIdCntr;


    public MatchInteractor(FetchMatchUpdater fetchUpdater, Activity activity){
        this.fetchUpdater = fetchUpdater; this.token = Constant.currentUser().getUserToken();
        // The token is read once here, so later requests use this value even if the current user's
        // token changes.
        this.currentPage = 1; this.activity = activity; this.imgIdCntr = 0;
        this.itemArray = new ArrayList<>();
    }

    public void fetchMatches(String wishId){

        // The connectivity check fails fast with a null list and no request.
        if(!Utilities.isConnected(activity)) {
            fetchUpdater.onFetchedMatched("No internet connection", null);
            return;
        }

        imgIdCntr = 0;
        // The list handed to the updater is this same instance, so a caller still holding the
        // previous result sees it emptied here.
        itemArray.clear();

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(Constant.BASE_URI() + "api/wish/" + wishId + "/match")
                .get()
                .addHeader("content-type", "application/json")
                .addHeader("authorization", "Bearer " +token)
                .addHeader("cache-control", "no-cache")
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                try {
                    if (e.getMessage().contains("Network is unreachable")) {
                        fetchUpdater.onFetchedMatched("No internet connection", null);
                    } else {
                        fetchUpdater.onFetchedMatched("Something went wrong",null);
                    }
                }catch (NullPointerException ex){
                    fetchUpdater.onFetchedMatched("Something went wrong",null);
                }
                e.printStackTrace();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if(!response.isSuccessful()){
                    System.out.println("The Error " + response);
                    // A token error signs the user out and the updater is not called.
                    if(response.code() == Constant.USER_TOKEN_ERROR){
                        Constant.ejectUser(true, activity);
                    }else {
                        fetchUpdater.onFetchedMatched(response.message(), null);
                    }
                }else{
                    // string() reads the whole body and closes it.
                    String responseStr = response.body().string();
                    try {
                        Item item;
                        JSONArray jsonArray  = new JSONArray(responseStr);
                        Gson gson = new GsonBuilder()
                                .registerTypeAdapter(Date.class,new GsonUTCDateAdapter())
                                .create();
                        for(int cntr = 0; cntr < jsonArray.length(); cntr++){
                            String matchID = jsonArray.getJSONObject(cntr).getString("matchID");
                            JSONObject itemJson = jsonArray.getJSONObject(cntr).getJSONObject("item");
                            item = gson.fromJson(itemJson.toString(), Item.class);
                            item.setMatchId(matchID);
                            // The counter runs across the whole response, not per item. For
                            // example, item p with one image and item q with two give p1, q2 and
                            // q3, keeping ids unique within one fetch.
                            for(URLHolder urlHolder : item.getRealmList()){
                                imgIdCntr = imgIdCntr + 1;
                                urlHolder.setObjectId(item.getObjectId().concat(String.valueOf(imgIdCntr)));
                            }
                            itemArray.add(item);
                        }
                        fetchUpdater.onFetchedMatched("", itemArray);
                    } catch (JSONException e) {
                        // Items parsed before the error stay in the list, but the updater receives
                        // null instead.
                        fetchUpdater.onFetchedMatched("Something went wrong",null);
                        e.printStackTrace();
                    }finally {
                        // The counter is reset even when parsing fails, so the next fetch starts
                        // numbering from 1.
                        imgIdCntr = 0;
                    }
                }

            }
        });

    }
}
