/*
 * Checks ChangePIN against the server. A change succeeds and clears the form, after which the
 * server holds the new PIN, and a stopped server gives the failure text. Empty fields get their
 * errors in order, and the eye icon unmasks only the new PIN field.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.mobile.oneinrecharge2.R;

import org.junit.Test;

public class ChangePINTest extends ApiTest {
    /**
     * Sets the old, new and confirm fields by their layout ids; ChangePwdTest reuses this, so the
     * ChangePwd layout uses the same ids.
     */
    static void fill(Activity screen, String oldOne, String newOne, String confirm) {
        ((EditText) screen.findViewById(R.id.etOldPwd)).setText(oldOne);
        ((EditText) screen.findViewById(R.id.etNewPwd)).setText(newOne);
        ((EditText) screen.findViewById(R.id.etConPwd)).setText(confirm);
    }

    static CharSequence error(Activity screen, int field) {
        return ((EditText) screen.findViewById(field)).getError();
    }

    /**
     * Fills the fields, taps bttnAdd and returns the text of the popup that follows.
     */
    static String submit(Activity screen, String oldOne, String newOne, String confirm) {
        return messageAfter(() -> {
            fill(screen, oldOne, newOne, confirm);
            screen.findViewById(R.id.bttnAdd).performClick();
        });
    }

    @Test
    public void changesPinAndClearsFields() {
        ChangePIN screen = open(ChangePIN.class, new Intent());
        // The seed PIN is 1234, so changing 1234 to 4321 works; reusing 1234 then fails because
        // the server now holds 4321, and changing 4321 to 5555 works again.
        assertEquals("PIN changed successfully", submit(screen, "1234", "4321", "4321"));
        // An empty old field is the sign that the form was reset.
        assertEquals("", ((EditText) screen.findViewById(R.id.etOldPwd)).getText().toString());
        assertEquals("Old PIN is wrong", submit(screen, "1234", "5555", "5555"));
        assertEquals("PIN changed successfully", submit(screen, "4321", "5555", "5555"));
    }

    @Test
    public void failedRequestIsShown() {
        // With the server down the connection fails, RequestTask calls onFailure, and the screen
        // shows its fixed text.
        api.stop();
        assertEquals("Error in request", submit(open(ChangePIN.class, new Intent()), "1234", "4321", "4321"));
    }

    @Test
    public void asksForEachFieldAndMatchingPins() {
        ChangePIN screen = open(ChangePIN.class, new Intent());
        // Each click reports only the first empty field, in the order old, new, confirm.
        fill(screen, "", "", "");
        screen.findViewById(R.id.bttnAdd).performClick();
        assertEquals("Please enter old PIN", error(screen, R.id.etOldPwd));
        fill(screen, "1234", "", "");
        screen.findViewById(R.id.bttnAdd).performClick();
        assertEquals("Please enter new PIN", error(screen, R.id.etNewPwd));
        fill(screen, "1234", "4321", "");
        screen.findViewById(R.id.bttnAdd).performClick();
        assertEquals("Please enter confirm PIN", error(screen, R.id.etConPwd));
        // A mismatch produces a popup rather than a field error, which is why submit is used here.
        assertEquals("New PIN and confirm PIN not same", submit(screen, "1234", "4321", "4322"));
    }

    @Test
    public void toggleShowsAndHidesItsField() {
        ChangePIN screen = open(ChangePIN.class, new Intent());
        EditText field = screen.findViewById(R.id.etNewPwd);
        assertTrue(field.getTransformationMethod() instanceof PasswordTransformationMethod);
        // imgPassword2 toggles masking on etNewPwd only; etOldPwd stays masked.
        screen.findViewById(R.id.imgPassword2).performClick();
        assertFalse(field.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertTrue(((EditText) screen.findViewById(R.id.etOldPwd)).getTransformationMethod() instanceof PasswordTransformationMethod);
        screen.findViewById(R.id.imgPassword2).performClick();
        assertTrue(field.getTransformationMethod() instanceof PasswordTransformationMethod);
    }
}
