// Stand-in for Firebase Authentication's AuthResult: the result of a sign-in or sign-up task.
// The callers only test whether the task succeeded, so it carries nothing.
package com.google.firebase.auth;

/**
 * A class with no members here, while the SDK's AuthResult is an interface with getUser().
 */
public class AuthResult {
    AuthResult() {
    }
}
