/*
 * Launch router with no layout of its own. It checks Constant.currentUser() and forwards to
 * MainActivity when a user is present, or to Authentications otherwise. It then finishes itself,
 * so Back never returns to it.
 */
package com.renbetro.renbetro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.renbetro.renbetro.Logins.Authentications;
import com.renbetro.renbetro.Utils.Constant;

public class DispatchActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        User user = Constant.currentUser();
        if (user != null){

            Intent mainIntent = new Intent(this, MainActivity.class);
            // CLEAR_TOP removes any activities stacked above an existing instance of the target in
            // the task.
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity( mainIntent );

            finish();
        }else {
            Intent _registerIntent = new Intent(this, Authentications.class);
            _registerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(_registerIntent);
            finish();
        }

    }
}
