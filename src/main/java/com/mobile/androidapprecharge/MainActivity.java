/*
 * Home screen: each of three buttons opens its own screen with a plain Intent that carries no
 * extras.
 */
package com.mobile.androidapprecharge;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.mobile.oneinrecharge2.R;

public class MainActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        opens(R.id.bttnSendMoney, SendMoney.class);
        opens(R.id.bttnChangePIN, ChangePIN.class);
        opens(R.id.bttnChangePwd, ChangePwd.class);
    }
    /**
     * Binds one button to one screen. screen is final so the anonymous listener can capture it,
     * and each click starts a new instance of that screen.
     */
    private void opens(int buttonId, final Class<?> screen)
    {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(MainActivity.this, screen));
            }
        });
    }
}
