/*
 * Registers a new sender through addremitter, reached the same way SendMoney reaches it for an
 * unknown mobile. It then checks that the new sender still needs an OTP on the next lookup, and
 * that a missing name is refused on the form.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mobile.oneinrecharge2.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class addremitterTest extends ApiTest {
    static final String NEW = "9000000001";

    private addremitter openFromSendMoney() {
        // The screen is opened with the intent that SendMoney started, so it receives the mobile
        // extra, which it shows in tvMobile.
        addremitter screen = open(addremitter.class, started(SendMoneyTest.lookUp(NEW), addremitter.class));
        assertEquals(NEW, ((TextView) screen.findViewById(R.id.tvMobile)).getText().toString());
        return screen;
    }

    @Test
    public void registeredSenderIsThenVerifiedByOtp() {
        addremitter screen = openFromSendMoney();
        ((EditText) screen.findViewById(R.id.etName)).setText("Kiran Das");
        screen.findViewById(R.id.bttnAdd).performClick();
        // Adding completes asynchronously, and the screen closes only once it succeeds.
        waitFor(screen::isFinishing);
        assertEquals("Remitter added successfully", ShadowToast.getTextOfLatestToast());

        SendMoney sendMoney = SendMoneyTest.lookUp(NEW);
        waitFor(() -> sendMoney.findViewById(R.id.etOTP).getVisibility() == View.VISIBLE);
        SendMoneyTest.enterOtp(sendMoney, api.otp(NEW));
        started(sendMoney, Dmr.class);
        assertEquals("Kiran Das", prefs.getString("sendername", null));
    }

    @Test
    public void asksForName() {
        addremitter screen = openFromSendMoney();
        screen.findViewById(R.id.bttnAdd).performClick();
        // An empty name is flagged on the field itself, and the screen stays open.
        assertEquals("Please enter name", ((EditText) screen.findViewById(R.id.etName)).getError());
        assertTrue(!screen.isFinishing());
    }
}
