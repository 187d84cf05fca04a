/*
 * Plays a logo animation for a fixed delay, then replaces itself with the home screen or the login
 * screen depending on saved login preferences.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.mobile.oneinrecharge2.R;

public class SplashActivity extends AppCompatActivity {

    private ImageView logoView;
    /**
     * Delay in milliseconds before leaving: 3000 ms is 3 s. It is not tied to the animation's
     * length.
     */
    private static int splashDelay = 3000;
    SharedPreferences prefs;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        logoView = (ImageView) findViewById(R.id.logo);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.mysplashanimation);
        prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run() {
                // Goes to MainActivity only when a "Username" is stored and "Remember" is exactly
                // "On". The "" default sends a missing flag to Login without a null check. Calling
                // finish() keeps Back from returning to the splash.
                if (prefs.contains("Username") && prefs.getString("Remember","").equals("On"))
                {
                    finish();
                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                }
                else
                {
                    finish();
                    startActivity(new Intent(getApplicationContext(), Login.class));
                }
            }
        }, splashDelay);
        // The animation starts after the delayed jump is posted, so both run at the same time.
        logoView.startAnimation(animation);

    }
}
