/*
 * Shows the splash layout for a fixed delay. It then opens the login screen when no user JSON is
 * stored in the session, or the main screen otherwise. Finally it finishes itself, so Back never
 * returns to it.
 */
package com.garretor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.garretor.R;
import com.garretor.helper.SessionManager;

public class SplashActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds (three seconds) before the splash moves on.
     */
    private static final long SPLASHTIME = 3000;

    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // The session is read once, before the delay. The captured value alone decides the next
        // screen.
        final String userinfo = SessionManager.readString(this, "userinfo", "");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent;
                // An empty stored string means no user has been saved, so the user is sent to log
                // in.
                if (TextUtils.isEmpty(userinfo))
                {
                    intent = new Intent(SplashActivity.this, LoginActivity.class);
                }
                else
                {
                    intent = new Intent(SplashActivity.this, MainActivity.class);
                }
                startActivity(intent);
                finish();
            }
        }, SPLASHTIME);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash (Back) drops the pending move to the next screen.
        handler.removeCallbacksAndMessages(null);
    }
}
