/*
 * Checks that the splash screen opens MainActivity only when a stored Username has Remember set
 * On; with no saved user, or with Remember Off, it opens Login.
 */
package com.mobile.androidapprecharge;

import org.junit.Test;

public class SplashActivityTest extends ApiTest {
    @Test
    public void opensHomeOnlyForRememberedUser() {
        prefs.edit().clear().commit();
        started(splashFor3s(), Login.class);
        prefs.edit().putString("Username", "demo").putString("Remember", "Off").commit();
        started(splashFor3s(), Login.class);
        prefs.edit().putString("Remember", "On").commit();
        started(splashFor3s(), MainActivity.class);
    }
}
