/*
 * Signs a user in with email and password. The login button reads both fields when tapped and
 * rejects empty input with a toast. Otherwise it starts an asynchronous sign-in, and its result
 * shows a success or failure toast; success also closes this screen. The register button opens
 * RegisterActivity on top of this screen, which stays in the back stack.
 */
package com.talterio.encore.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.talterio.encore.R;

/**
 * Email and password sign-in screen, with a button that opens the sign-up screen.
 */
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        final EditText emailInput = findViewById(R.id.email);
        final EditText passwordInput = findViewById(R.id.password);

        Button loginBtn = findViewById(R.id.loginBtn);
        loginBtn.setOnClickListener(v -> {
            String email = emailInput.getText().toString();
            String password = passwordInput.getText().toString();
            // Only truly empty strings are rejected; a field holding just spaces counts as input
            // and goes on to the sign-in call.
            if (email.isEmpty() || password.isEmpty()) {
                Toast.makeText(getApplicationContext(), R.string.msg_login_empty, Toast.LENGTH_LONG).show();
                return;
            }
            // The listener is registered against this activity, so the task library drops it when
            // the activity stops, and a late result is not delivered.
            FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password)
                    .addOnCompleteListener(this, task -> {
                        if (task.isSuccessful()) {
                            Toast.makeText(getApplicationContext(), R.string.msg_login_success, Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.msg_login_failure, Toast.LENGTH_LONG).show();
                        }
                    });
        });

        Button registerBtn = findViewById(R.id.registerBtn);
        registerBtn.setOnClickListener(v -> startActivity(new Intent(this, RegisterActivity.class)));
    }
}
