/*
 * Checks ChangePwd with the helpers from ChangePINTest, which work because the two layouts share
 * their field and button ids.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;

public class ChangePwdTest extends ApiTest {
    @Test
    public void savesNewPasswordAndSignsInWithIt() {
        ChangePwd screen = open(ChangePwd.class, new Intent());
        // A successful change also updates the stored Password, and a later lookup still reaches
        // Dmr.
        assertEquals("Password changed successfully", ChangePINTest.submit(screen, "demo123", "secret9", "secret9"));
        assertEquals("secret9", prefs.getString("Password", null));
        started(SendMoneyTest.lookUp(VERIFIED), Dmr.class);
    }

    @Test
    public void rejectsWrongOldPasswordAndMismatch() {
        ChangePwd screen = open(ChangePwd.class, new Intent());
        // Both a mismatch and a wrong old password leave the stored demo123 unchanged.
        assertEquals("New password and confirm password not same", ChangePINTest.submit(screen, "demo123", "a", "b"));
        assertEquals("Old password is wrong", ChangePINTest.submit(screen, "nope", "secret9", "secret9"));
        assertEquals("demo123", prefs.getString("Password", null));
    }

    @Test
    public void failedRequestIsShown() {
        // The server is stopped, so RequestTask reports a failure.
        api.stop();
        assertEquals("Error in request", ChangePINTest.submit(open(ChangePwd.class, new Intent()), "demo123", "secret9", "secret9"));
    }
}
