/*
 * Checks TransferMoney against one fixed beneficiary. A confirmed NEFT transfer updates the
 * Balance2 preference and closes the screen. An empty amount, or one above the balance, is refused
 * and leaves the balance unchanged.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.mobile.oneinrecharge2.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class TransferMoneyTest extends ApiTest {
    static Intent toAnil() {
        return new Intent().putExtra("name", "Anil Sharma").putExtra("bank", "State Bank of India")
                .putExtra("ifsc", "SBIN0001234").putExtra("account", "123456789012").putExtra("id", "B1");
    }

    // enters the amount, taps Transfer and answers Yes; gives the message shown
    static String transfer(TransferMoney screen, String amount) {
        ((EditText) screen.findViewById(R.id.etAmount)).setText(amount);
        return messageAfter(() -> {
            screen.findViewById(R.id.bttnTransfer).performClick();
            // An empty amount is refused without a confirmation dialog, so there is nothing to
            // answer, and pressing Yes would hit a missing dialog.
            if (!amount.isEmpty()) {
                ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            }
        });
    }

    @Test
    public void transferByNeftLowersBalanceAndCloses() {
        // The sender comes from prefs, where SendMoney saves it after a verified lookup.
        prefs.edit().putString("sendermobile", VERIFIED).commit();
        TransferMoney screen = open(TransferMoney.class, toAnil());
        screen.findViewById(R.id.rbNEFT).performClick();
        assertEquals("Rs 1500 sent to Anil Sharma by NEFT", transfer(screen, "1500"));
        // The balance was 5000.00 before the transfer, and 5000.00 less 1500 leaves 3500.00.
        assertEquals("3500.00", prefs.getString("Balance2", null));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void rejectsEmptyAmountAndAmountOverBalance() {
        prefs.edit().putString("sendermobile", VERIFIED).commit();
        TransferMoney screen = open(TransferMoney.class, toAnil());
        assertEquals("Please enter amount", transfer(screen, ""));
        // 5000.01 is one hundredth above the 5000.00 balance, which is just enough for it to be
        // refused.
        assertEquals("Insufficient balance", transfer(screen, "5000.01"));
        assertEquals("5000.00", prefs.getString("Balance2", null));
    }
}
