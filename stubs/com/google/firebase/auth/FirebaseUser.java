// Stand-in for Firebase Authentication's FirebaseUser: one in-memory account.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseUser {
    private final String uid;
    private final String email;
    /** Set only by following a verification link, which no email here carries: false for every new account. */
    private boolean emailVerified;

    FirebaseUser(String uid, String email) {
        this.uid = uid;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    /** Succeeds without sending anything. */
    public Task<Void> sendEmailVerification() {
        return Tasks.forResult(null);
    }

    /** Each call gives a fresh token string. */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        // forceRefresh is ignored; the SDK hands back its cached token while it is still valid
        // unless forceRefresh is true.
        return Tasks.forResult(new GetTokenResult("token-" + uid + "-" + UUID.randomUUID()));
    }
}
