// Stand-in for Firebase Authentication's failure exception: the error carried by a failed auth task.
package com.google.firebase.auth;

public class FirebaseAuthException extends Exception {
    /**
     * The SDK constructor also takes an error code, returned by getErrorCode(); this one takes
     * only a message.
     */
    public FirebaseAuthException(String message) {
        super(message);
    }
}
