/*
 * Tests for the login screen. JUnit builds a fresh instance per test, so each test gets its own
 * set-up LoginActivity from the field initializer. registered() creates an account and signs out,
 * and logIn fills both fields, clicks login, idles the main looper and returns the latest toast
 * text.
 */
package com.talterio.encore.Activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.talterio.encore.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final FirebaseAuth auth = FirebaseAuth.getInstance();
    private final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

    @After
    public void tearDown() {
        auth.signOut();
    }

    private String registered() {
        String email = "login" + System.nanoTime() + "@test.example";
        auth.createUserWithEmailAndPassword(email, "secret1");
        // Signing out right after creation means only a login through the screen can set the
        // current user again.
        auth.signOut();
        return email;
    }

    private String logIn(String email, String password) {
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.loginBtn).performClick();
        shadowOf(getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void signsARegisteredAccountIn() {
        String email = registered();
        // A correct login shows the success toast, sets the user to that address and finishes the
        // screen.
        assertEquals(activity.getString(R.string.msg_login_success), logIn(email, "secret1"));
        assertEquals(email, auth.getCurrentUser().getEmail());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusesAWrongPasswordAndEmptyFields() {
        String email = registered();
        // A wrong password, an empty email and an empty password each give their own toast. No
        // user is signed in and the screen stays open.
        assertEquals(activity.getString(R.string.msg_login_failure), logIn(email, "wrong99"));
        assertEquals(activity.getString(R.string.msg_login_empty), logIn("", "secret1"));
        assertEquals(activity.getString(R.string.msg_login_empty), logIn(email, ""));
        assertNull(auth.getCurrentUser());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void registerButtonOpensRegisterActivity() {
        activity.findViewById(R.id.registerBtn).performClick();
        assertEquals(RegisterActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
