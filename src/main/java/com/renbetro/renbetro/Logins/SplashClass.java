/*
 * Splash screen built on AwesomeSplash. initSplash sets the reveal background, the logo animation
 * and the title animation. Once the library calls animationsFinished, the screen waits one more
 * second, then starts DispatchActivity and closes itself.
 */
package com.renbetro.renbetro.Logins;

import android.content.Intent;
import android.os.Handler;

import com.daimajia.androidanimations.library.Techniques;
import com.renbetro.renbetro.DispatchActivity;
import com.renbetro.renbetro.R;
import com.viksaa.sssplash.lib.activity.AwesomeSplash;
import com.viksaa.sssplash.lib.model.ConfigSplash;

public class SplashClass extends AwesomeSplash {

    private Handler handler;

    @Override
    public void initSplash(ConfigSplash configSplash) {
        configSplash.setBackgroundColor(R.color.darkerGreen);
        configSplash.setAnimCircularRevealDuration(1400);
        configSplash.setRevealFlagX(4);
        configSplash.setRevealFlagY(2);

        configSplash.setLogoSplash(R.drawable.logo_carlisle_universal);
        configSplash.setAnimLogoSplashDuration(2000);
        configSplash.setAnimLogoSplashTechnique(Techniques.Wobble);

        configSplash.setTitleSplash("The virtual auto parts swap meet");
        configSplash.setTitleTextColor(R.color.white);
        configSplash.setTitleTextSize(19f);
        configSplash.setAnimTitleDuration(1000);
        configSplash.setAnimTitleTechnique(Techniques.FlipInX);
    }

    @Override
    public void animationsFinished() {
        // The Handler is created once and reused; with no arguments it binds to the looper of the
        // thread that creates it.
        if(handler == null){
            handler = new Handler();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashClass.this, DispatchActivity.class);
                startActivity(intent);
                // finish() takes the splash off the back stack, so pressing Back from
                // DispatchActivity does not return here.
                finish();
            }
        }, 1000);

        //transit to specific Activity
    }
}
