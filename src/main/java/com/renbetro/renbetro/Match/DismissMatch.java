/*
 * Deletes one match on the backend by its id, using the signed-in user's bearer token, and reports
 * through a DeleteItemProtocol. The caller receives an empty string on success, or error text on a
 * network failure or an error status. A token error signs the user out instead of notifying the
 * protocol. The token is read once, when the object is constructed.
 */
package com.renbetro.renbetro.Match;

import android.app.Activity;

import com.renbetro.renbetro.Inventory.DeleteItemProtocol;
import com.renbetro.renbetro.User;
import com.renbetro.renbetro.Utils.Constant;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class DismissMatch {

    private String token;
    private String userName;
    private DeleteItemProtocol deleteItemProtocol;
    private Activity activity;


    /**
     * Constant.currentUser() is read once here, so a token that changes afterwards is not used by
     * later deletes.
     */
    public DismissMatch(DeleteItemProtocol deleteItemProtocol, Activity activity){
        User user = Constant.currentUser();
        this.token = user.getUserToken();
        this.userName = user.getUsername();
        this.deleteItemProtocol = deleteItemProtocol;
        this.activity = activity;
    }

    public void deleteMatch(String matchID){

        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url(Constant.BASE_URI() + "api/wish/match/" + matchID)
                .delete(null)
                .addHeader("content-type", "application/json")
                .addHeader("authorization", "Bearer "+token)
                .addHeader("cache-control", "no-cache")
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                try {
                    // A null message raises NullPointerException, which is caught below and
                    // answered with the generic text.
                    if (e.getMessage().contains("Network is unreachable")) {
                        deleteItemProtocol.onDeletedItem("No internet connection");
                    } else {
                        deleteItemProtocol.onDeletedItem("Something went wrong");
                    }
                }catch (NullPointerException ex){
                    deleteItemProtocol.onDeletedItem("Something went wrong");
                }
                e.printStackTrace();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is never read, so it is closed here to release the connection.
                response.body().close();
                if(!response.isSuccessful()){
                    System.out.println("The Error " + response);
                    if(response.code() == Constant.USER_TOKEN_ERROR){
                        // On a token error the protocol gets no callback at all, so a caller
                        // waiting for onDeletedItem hears nothing.
                        Constant.ejectUser(true, activity);
                    }else {
                        // response.message() is the HTTP reason phrase, which may be empty.
                        deleteItemProtocol.onDeletedItem(response.message());
                    }
                }else{
                    deleteItemProtocol.onDeletedItem("");
                }
            }
        });
    }
}
