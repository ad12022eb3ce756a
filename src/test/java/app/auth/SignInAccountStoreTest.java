/*
 * Checks how SignInAccountStore reads the saved default sign-in account from the sign-in shared
 * preferences. The default key holds an account id, and the account itself is stored as JSON under
 * a key built from that id.
 */
package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignInAccountStoreTest {

    @Test
    public void getSavedAccountReadsTheDefaultAccountAndGivesNullWhenItIsMissingOrBroken() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.google.android.gms.signin", 0);
        SignInAccountStore store = SignInAccountStore.getInstance(RuntimeEnvironment.getApplication());

        // With empty preferences there is no default id, so the result is null.
        assertNull(store.getSavedAccount());

        // A default id with no record stored under it still gives null.
        prefs.edit().putString("defaultGoogleSignInAccount", "42").commit();
        assertNull(store.getSavedAccount());

        // A record holding only the id counts as broken, and the store returns null instead of a
        // partial account.
        prefs.edit().putString("googleSignInAccount:42", "{\"id\":\"42\"}").commit();
        assertNull(store.getSavedAccount());

        // A record that also has an email, an expiration, an identifier and granted scopes is
        // complete, so the returned account carries its email and id.
        prefs.edit().putString("googleSignInAccount:42", "{\"id\":\"42\",\"email\":\"ann@example.com\","
                + "\"expirationTime\":\"4102444800\",\"obfuscatedIdentifier\":\"obf\","
                + "\"grantedScopes\":[\"email\"]}").commit();
        assertEquals("ann@example.com", store.getSavedAccount().getEmail());
        assertEquals("42", store.getSavedAccount().getId());

        // An empty default id counts as no account, even though the record for 42 is still stored.
        prefs.edit().putString("defaultGoogleSignInAccount", "").commit();
        assertNull(store.getSavedAccount());
    }
}
