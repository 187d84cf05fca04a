/*
 * Taps each home button in turn and checks which screen it starts.
 */
package com.mobile.androidapprecharge;

import android.content.Intent;

import com.mobile.oneinrecharge2.R;

import org.junit.Test;

public class MainActivityTest extends ApiTest {
    @Test
    public void eachButtonOpensItsScreen() {
        MainActivity home = open(MainActivity.class, new Intent());
        // started consumes each recorded start, so every check sees only the start from the tap
        // just before it.
        home.findViewById(R.id.bttnSendMoney).performClick();
        started(home, SendMoney.class);
        home.findViewById(R.id.bttnChangePIN).performClick();
        started(home, ChangePIN.class);
        home.findViewById(R.id.bttnChangePwd).performClick();
        started(home, ChangePwd.class);
    }
}
