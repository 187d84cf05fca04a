/*
 * Drives SendMoney through the three outcomes of a mobile lookup: a verified sender is saved to
 * prefs and opens Dmr, an unverified one must first pass an OTP, and an unknown one opens
 * addremitter. lookUp and enterOtp are static so that addremitterTest can reuse them.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.mobile.oneinrecharge2.R;

import org.junit.Test;

public class SendMoneyTest extends ApiTest {
    static SendMoney lookUp(String mobile) {
        SendMoney screen = open(SendMoney.class, new Intent());
        ((EditText) screen.findViewById(R.id.etMobile)).setText(mobile);
        screen.findViewById(R.id.bttnSearch).performClick();
        return screen;
    }

    /**
     * The OTP is submitted with the same Search button that started the lookup.
     */
    static void enterOtp(SendMoney screen, String otp) {
        ((EditText) screen.findViewById(R.id.etOTP)).setText(otp);
        screen.findViewById(R.id.bttnSearch).performClick();
    }

    @Test
    public void checksMobileBeforeAsking() {
        assertEquals("Please enter mobile no", messageAfter(() -> lookUp("")));
        // A nine-digit number gets its own message, distinct from the one for an empty field.
        assertEquals("Enter valid mobile no", messageAfter(() -> lookUp("987654321")));
    }

    @Test
    public void verifiedSenderIsSavedAndOpensDmr() {
        started(lookUp(VERIFIED), Dmr.class);
        assertEquals("S1", prefs.getString("senderid", null));
        assertEquals(VERIFIED, prefs.getString("sendermobile", null));
        assertEquals("Ravi Kumar", prefs.getString("sendername", null));
        assertEquals("25000.00", prefs.getString("remaininglimit", null));
        assertEquals("25000.00", prefs.getString("totallimit", null));
    }

    @Test
    public void unverifiedSenderIsVerifiedByOtp() {
        SendMoney screen = lookUp(UNVERIFIED);
        // The OTP field appears only once the lookup answer arrives, so the test polls for it
        // instead of checking straight after the click.
        waitFor(() -> screen.findViewById(R.id.etOTP).getVisibility() == View.VISIBLE);
        assertFalse(screen.findViewById(R.id.etMobile).isEnabled());
        assertEquals("Please enter otp", messageAfter(() -> enterOtp(screen, "")));
        assertEquals("Invalid OTP", messageAfter(() -> enterOtp(screen, "wrong")));
        // Only the OTP issued for this mobile, read back from api, is accepted.
        enterOtp(screen, api.otp(UNVERIFIED));
        started(screen, Dmr.class);
        assertEquals("S2", prefs.getString("senderid", null));
    }

    @Test
    public void unknownMobileOpensAddremitter() {
        // The typed mobile must be passed on as the mobile extra.
        Intent next = started(lookUp("9000000001"), addremitter.class);
        assertEquals("9000000001", next.getStringExtra("mobile"));
    }
}
