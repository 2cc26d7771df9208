/*
 * Fragment with a text field and a button that sends the typed text to the backend's push
 * endpoint. A click with non-empty text shows the progress HUD and queues the POST. It then
 * relabels the HUD with a confirmation right away, without waiting for the server, and hides it
 * two seconds later. Failures other than an unreachable network or an unresolved host blank the
 * label. A token error from the server signs the user out. The inflated view is kept and reused
 * whenever the fragment rebuilds its view.
 */
package com.renbetro.renbetro.MassNotifications;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.renbetro.renbetro.R;
import com.renbetro.renbetro.User;
import com.renbetro.renbetro.Utils.Alert;
import com.renbetro.renbetro.Utils.Constant;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MassNotifications extends Fragment {

    private EditText editText;
    private Button button;
    private KProgressHUD hud;
    private User user;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On later calls the view held from the first inflation is returned. It is first detached
        // from its old parent, since adding a view that already has a parent throws
        // IllegalStateException.
        if(view != null){
            if(view.getParent() != null){
                ((ViewGroup)view.getParent()).removeView(view);
            }
            return view;
        }
        // The HUD and the current user are read only on the first creation, so the token used
        // later is the one held at that point.
        hud = Alert.getHudInstance(getActivity());
        user = Constant.currentUser();
        view = inflater.inflate(R.layout.mass_notifications, container, false);
        editText = (EditText)view.findViewById(R.id.editText);
        button = (Button)view.findViewById(R.id.button2);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String textString = editText.getText().toString();
                // Empty text is ignored, and no request or HUD is shown.
                if(!textString.isEmpty()){
                    hud.setLabel("Sending message....");
                    hud.show();
                    sendMassNotification(textString);
                    // This confirmation runs as soon as the request is queued, so it appears even
                    // if the send later fails.
                    hudOutput("Message scheduled to be sent shortly!");
                }
            }
        });
        return view;
    }


    public void sendMassNotification(String text){
        OkHttpClient client = new OkHttpClient();
        // Held for the answer, which may come after the fragment is detached.
        final Activity activity = getActivity();

        MediaType mediaType = MediaType.parse("application/json");

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("message", text);
            jsonBody.put("password", "PUSH_PASSWORD_PLACEHOLDER");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(mediaType, jsonBody.toString());
        Request request = new Request.Builder()
                .url(Constant.BASE_URI() + "api/user/push")
                .post(body)
                .addHeader("content-type", "application/json")
                .addHeader("authorization", "Bearer "+user.getUserToken())
                .addHeader("cache-control", "no-cache")
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                try {
                    Log.d("NETWORK", e.getMessage() + "");
                    // A null message raises NullPointerException here, which is caught below and
                    // handled like any other failure; unreachable-network and unresolved-host
                    // errors leave the label as it was.
                    if (!e.getMessage().contains("Network is unreachable") && !e.getMessage().contains("Unable to resolve host")) {
                        hudOutput("");
                    }
                }catch (NullPointerException ex){
                    hudOutput("");
                }
                e.printStackTrace();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                response.body().close();
                if(!response.isSuccessful()){
                    // Only the token error gets a reaction; other failing status codes are
                    // ignored.
                    if(response.code() == Constant.USER_TOKEN_ERROR){
                        Constant.ejectUser(true, activity);
                    }
                }
            }
        });
    }

    /**
     * Sets the HUD label on the UI thread, so OkHttp callbacks can call it, then dismisses the HUD
     * after 2000 ms. Once the fragment is detached, getActivity() returns null and nothing is
     * shown; onStop has dismissed the HUD by then.
     */
    public void hudOutput(final String output){

        final Activity activity = getActivity();
        if(activity == null) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hud.setAnimationSpeed(0);
                hud.setLabel(output);
                // The Handler is created inside the UI-thread Runnable, so the delayed dismiss
                // also runs on the UI thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hud.dismiss();
                    }
                }, 2000);
            }
        });

    }


    @Override
    public void onStop() {
        super.onStop();
        if(hud != null) hud.dismiss();
    }
}
