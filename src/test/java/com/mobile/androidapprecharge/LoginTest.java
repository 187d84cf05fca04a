/*
 * Drives Login from a cleared MyPrefs through the splash screen, and checks what a sign-in stores
 * and shows.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.CheckBox;
import android.widget.EditText;

import com.mobile.oneinrecharge2.R;

import org.junit.Test;

public class LoginTest extends ApiTest {
    // Splash with nobody remembered opens Login, where the user fills in the form
    private Login loginWith(String userName, String password) {
        prefs.edit().clear().commit();
        // started asserts that the splash chose Login after its delay.
        Login login = open(Login.class, started(splashFor3s(), Login.class));
        ((EditText) login.findViewById(R.id.etUserName)).setText(userName);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        return login;
    }

    @Test
    public void signInIsRememberedAndOpensHome() {
        // Remember is ticked, so Login stores On, and a second splash then skips Login and opens
        // MainActivity; the Balance2 of 5000.00 comes from the server's balance2.
        Login login = loginWith("demo", "demo123");
        ((CheckBox) login.findViewById(R.id.cbRemember)).setChecked(true);
        login.findViewById(R.id.bttnLogin).performClick();
        started(login, MainActivity.class);
        assertEquals("demo", prefs.getString("Username", null));
        assertEquals("demo123", prefs.getString("Password", null));
        assertEquals("On", prefs.getString("Remember", null));
        assertEquals("5000.00", prefs.getString("Balance2", null));
        started(splashFor3s(), MainActivity.class);
    }

    @Test
    public void wrongPasswordShowsMessageAndSavesNothing() {
        Login login = loginWith("demo", "wrong");
        // loginWith cleared MyPrefs, so the missing keys prove that onAnswer returned before
        // saving anything.
        assertEquals("Invalid user name or password", messageAfter(() -> login.findViewById(R.id.bttnLogin).performClick()));
        assertFalse(prefs.contains("Username"));
        assertFalse(prefs.contains("Password"));
    }

    @Test
    public void asksForEmptyFields() {
        // An empty user name is reported first; the password is checked only once the name is
        // filled.
        Login login = loginWith("", "demo123");
        login.findViewById(R.id.bttnLogin).performClick();
        assertEquals("Please enter user name", ((EditText) login.findViewById(R.id.etUserName)).getError());
        ((EditText) login.findViewById(R.id.etUserName)).setText("demo");
        ((EditText) login.findViewById(R.id.etPassword)).setText("");
        login.findViewById(R.id.bttnLogin).performClick();
        assertEquals("Please enter password", ((EditText) login.findViewById(R.id.etPassword)).getError());
    }
}
