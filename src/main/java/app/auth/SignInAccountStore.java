/*
 * Loads a saved Google sign-in account from a private SharedPreferences file through one shared
 * instance. getInstance creates that instance on the first call under a static lock, and later
 * calls return it whatever context they pass. getSavedAccount reads the default account id, then
 * reads and parses the JSON stored under a key built from that id. getString does each read while
 * holding the instance lock.
 */
package app.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import checks.Checks;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.concurrent.GuardedBy;

import org.json.JSONException;

public class SignInAccountStore {

    @GuardedBy("sLk")
    private static SignInAccountStore instance;
    private static final Lock instanceLock = new ReentrantLock();
    private final Lock lock = new ReentrantLock();
    @GuardedBy("mLk")
    private final SharedPreferences prefs;

    SignInAccountStore(Context context) {
        this.prefs = context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
    }

    public static SignInAccountStore getInstance(Context context) {
        Checks.checkNotNull(context);
        instanceLock.lock();
        try {
            if (instance == null) {
                // Keeps the application context rather than the caller's, because the static
                // instance lives as long as the process.
                instance = new SignInAccountStore(context.getApplicationContext());
            }
            return instance;
        } finally {
            instanceLock.unlock();
        }
    }

    private static final String buildAccountKey(String prefix, String suffix) {
        // Joins the parts with a colon: ("googleSignInAccount", "42") gives
        // "googleSignInAccount:42". String.valueOf turns a null suffix into "null".
        return new StringBuilder(prefix.length() + 1 + String.valueOf(suffix).length()).append(prefix).append(":").append(suffix).toString();
    }

    public GoogleSignInAccount getSavedAccount() {
        String accountId = getString("defaultGoogleSignInAccount");
        // A missing or empty default id means no account is saved, so the second lookup is
        // skipped.
        if (TextUtils.isEmpty(accountId)) {
            return null;
        }
        String accountJson = getString(buildAccountKey("googleSignInAccount", accountId));
        if (accountJson != null) {
            try {
                // JSON that fails to parse is treated like a missing entry, so callers get either
                // an account or null.
                return GoogleSignInAccount.zab(accountJson);
            } catch (JSONException e) {
            }
        }
        return null;
    }

    protected final String getString(String key) {
        this.lock.lock();
        try {
            return this.prefs.getString(key, null);
        } finally {
            this.lock.unlock();
        }
    }
}
