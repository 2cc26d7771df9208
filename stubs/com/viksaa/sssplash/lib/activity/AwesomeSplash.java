// Stand-in for the AwesomeSplash library (com.viksaa.sssplash.lib.activity.AwesomeSplash): a splash
// activity that reveals a background colour, then animates a logo and a title.
package com.viksaa.sssplash.lib.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.YoYo;
import com.viksaa.sssplash.lib.model.ConfigSplash;

/**
 * onCreate asks the subclass for the configuration, then: the background is revealed (circular
 * reveal), after the reveal duration the logo plays its technique, after the logo duration the
 * title plays its technique, and after the title duration animationsFinished() runs on the UI
 * thread. The steps are posted on a main-thread Handler.
 */
public abstract class AwesomeSplash extends AppCompatActivity {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public abstract void initSplash(ConfigSplash configSplash);

    public abstract void animationsFinished();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ConfigSplash config = new ConfigSplash();
        initSplash(config);

        final FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(ContextCompat.getColor(this, config.getBackgroundColor()));

        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);

        final ImageView logo = new ImageView(this);
        // Only an image logo is supported in this stub, while the real library can instead draw an
        // SVG path as the logo when path animation is configured.
        logo.setImageResource(config.getLogoSplash());
        logo.setVisibility(View.INVISIBLE);
        column.addView(logo);

        final TextView title = new TextView(this);
        title.setText(config.getTitleSplash());
        title.setTextColor(ContextCompat.getColor(this, config.getTitleTextColor()));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, config.getTitleTextSize());
        title.setGravity(Gravity.CENTER);
        title.setVisibility(View.INVISIBLE);
        column.addView(title);

        root.addView(column, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);

        root.post(new Runnable() {
            @Override
            public void run() {
                // Below API 21 this stub skips the reveal and shows the background at once, while
                // the real library also reveals on older versions through a circular-reveal
                // support library.
                if (Build.VERSION.SDK_INT >= 21 && root.isAttachedToWindow()) {
                    int x = revealPoint(config.getRevealFlagX(), root.getWidth());
                    int y = revealPoint(config.getRevealFlagY(), root.getHeight());
                    float radius = (float) Math.hypot(root.getWidth(), root.getHeight());
                    ViewAnimationUtils.createCircularReveal(root, x, y, 0, radius)
                            .setDuration(config.getAnimCircularRevealDuration())
                            .start();
                }
            }
        });

        long logoStart = config.getAnimCircularRevealDuration();
        long titleStart = logoStart + config.getAnimLogoSplashDuration();
        long end = titleStart + config.getAnimTitleDuration();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                logo.setVisibility(View.VISIBLE);
                YoYo.with(config.getAnimLogoSplashTechnique())
                        .duration(config.getAnimLogoSplashDuration())
                        .playOn(logo);
            }
        }, logoStart);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                title.setVisibility(View.VISIBLE);
                YoYo.with(config.getAnimTitleTechnique())
                        .duration(config.getAnimTitleDuration())
                        .playOn(title);
            }
        }, titleStart);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animationsFinished();
            }
        }, end);
    }

    /**
     * Flag 1 is the start of the axis, 4 the end, anything else the middle.
     */
    private static int revealPoint(int flag, int size) {
        if (flag == 1) {
            return 0;
        }
        if (flag == 4) {
            return size;
        }
        return size / 2;
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
