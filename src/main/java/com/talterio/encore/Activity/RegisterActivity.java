/*
 * Collects sign-up details on a form, checks them in a fixed order when the register button is
 * pressed, and then creates a Firebase email/password account followed by a Firestore profile
 * document keyed by the new user's uid. The gender and birth-month fields can only be filled
 * through picker dialogs, because typing into them is turned off. The button handler creates a
 * progress dialog just before registerUser runs, and whichever asynchronous outcome arrives
 * dismisses it: profile saved, profile write failed, or account creation failed. The saved and
 * account-failed outcomes both show an alert whose confirm button closes the screen.
 */
package com.talterio.encore.Activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.talterio.encore.Misc.MainApplication;
import com.talterio.encore.R;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends AppCompatActivity{
    MainApplication app;
    FirebaseAuth auth;
    FirebaseFirestore firestore;
    ProgressDialog progressDialog;
    /**
     * Labels for the month picker, indexed by picker value: the picker runs 0..12 over these 13
     * entries, so value 3 writes the fourth entry, and value 0 writes the first entry, which holds
     * no month name.
     */
    String[] months = new String[]{"", "一月", "二月", "三月","四月","五月","六月",
            "七月","八月","九月","十月","十一月","十二月"};
    /**
     * Precondition: progressDialog must already be set, because every branch below dismisses it;
     * the register button creates it right before calling this. The region comes from shared
     * preferences and falls back to the default given when the key is unset.
     */
    public void registerUser(String email, String password, final String nickname, final String gender, final String birthMonth){
        SharedPreferences prefs = getSharedPreferences("generalPrefs",MODE_PRIVATE);
        final String region = prefs.getString("userRegion","");

        // The listener is scoped to this activity, so the Tasks API removes it when the activity
        // stops, and a result arriving after that is not handled here.
        auth.createUserWithEmailAndPassword(email,password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                    if(task.isSuccessful()) {
                        // After a successful create the new account is the signed-in user, so
                        // getCurrentUser returns it and its uid becomes the profile document id.
                        FirebaseUser user = auth.getCurrentUser();
                        // The profile uses short keys; its values come from the form, the
                        // preferences region, fixed starting values and the creation time.
                        Map<String, Object> userData = new HashMap<>();
                        userData.put("n",nickname);
                        userData.put("g",gender);
                        userData.put("cl",false);
                        userData.put("a","");
                        userData.put("cr",true);
                        userData.put("iv",false);
                        userData.put("e",email);
                        // Join time in whole seconds, because the integer division drops the
                        // milliseconds, e.g. 1700000000123 ms becomes 1700000000.
                        userData.put("jd",System.currentTimeMillis() / 1000L);
                        userData.put("plat","android");
                        userData.put("p","email");
                        userData.put("mob",birthMonth);
                        userData.put("r",region);

                        // set writes exactly these fields to the document at this uid. It runs
                        // only after the account exists, so a failed write leaves an account
                        // without this document.
                        firestore.collection("user").document(user.getUid()).set(userData)
                                .addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {

                                    // The spinner is dismissed before the alert is built so that
                                    // it does not stay over the alert.
                                    progressDialog.dismiss();

                                    AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);
                                    builder.setMessage(R.string.msg_register_success).setTitle(R.string.title_register_success);

                                    builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Confirming closes the registration screen.
                                            finish();
                                        }
                                    });

                                    AlertDialog dialog = builder.create();
                                    dialog.show();
                                    }
                                })
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        progressDialog.dismiss();
                                        // A failed profile write shows only a toast and keeps the
                                        // screen open, unlike the two alert branches.
                                        Toast.makeText(RegisterActivity.this, R.string.title_register_failure, Toast.LENGTH_LONG).show();
                                    }
                                });

                    } else {
                        // Account creation failed, for example because Firebase rejected the email
                        // or it is already registered; this alert's confirm also closes the
                        // screen.
                        progressDialog.dismiss();

                        AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);
                        builder.setMessage(R.string.msg_register_failure).setTitle(R.string.title_register_failure);

                        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                               finish();
                            }
                        });

                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // The Firebase instances are fetched here before any listener is set, since registerUser
        // relies on auth and firestore.
        auth = FirebaseAuth.getInstance();
        app = (MainApplication) getApplicationContext();
        firestore = FirebaseFirestore.getInstance();

        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        //Back Button
        ImageView backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RegisterActivity.this.finish();
                // The slide-out animation is applied only for this button; the hardware back key
                // in onKeyDown finishes without it.
                RegisterActivity.this.overridePendingTransition( R.anim.stay,R.anim.slide_out_down );
            }
        });
        //Policy
        TextView disclaimer = findViewById(R.id.disclaimer);
        // LinkMovementMethod makes the links inside the HTML disclaimer tappable.
        disclaimer.setMovementMethod(LinkMovementMethod.getInstance());
        disclaimer.setText(Html.fromHtml(getResources().getString(R.string.disclaimer)));

        //Gender
        final EditText genderInput = findViewById(R.id.gender);
        genderInput.setClickable(true);
        // TYPE_NULL stops typing, so the field can only be filled from the picker dialog opened on
        // click.
        genderInput.setInputType(InputType.TYPE_NULL);
        genderInput.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // A new dialog and picker are built on every click, so the picker starts at value
                // 0 each time rather than at the previous choice.
                final Dialog dialog = new Dialog(RegisterActivity.this, R.style.Theme_Dialog);
                dialog.setTitle("稱呼");

                dialog.setContentView(R.layout.dialog_picker);
                Button confirmButton = dialog.findViewById(R.id.button1);

                final NumberPicker picker = dialog.findViewById(R.id.numberPicker1);
                // The range 0..1 matches the two displayed labels; setDisplayedValues needs at
                // least max - min + 1 entries.
                picker.setMaxValue(1);
                picker.setMinValue(0);
                picker.setDisplayedValues(new String[]{"先生", "小姐"});
                picker.setWrapSelectorWheel(false);

                confirmButton.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {

                        // The int value is turned into a string only so it can be switched on; the
                        // range above makes 0 and 1 the only reachable cases.
                        switch (String.valueOf(picker.getValue())) {
                            case "0":
                                genderInput.setText("先生");
                                break;
                            case "1":
                                genderInput.setText("小姐");
                                break;
                        }

                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        //Birth Month
        final EditText monthInput = findViewById(R.id.mob);
        monthInput.setClickable(true);
        monthInput.setInputType(InputType.TYPE_NULL);

        // The month dialog logic lives in the inner listener class, which writes its choice back
        // into this same field.
        monthInput.setOnClickListener(new BirthMonthPickerListener(monthInput));

        //Register Button
        Button registerBtn = findViewById(R.id.registerBtn);
        registerBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {

                String message;

                RadioButton agreeBtn = findViewById(R.id.agreeBtn);
                EditText email = findViewById(R.id.email);
                EditText email_again = findViewById(R.id.confirm_email);
                EditText password = findViewById(R.id.password);
                EditText nickname = findViewById(R.id.nickname);
                EditText gender = findViewById(R.id.gender);
                EditText birth_month = findViewById(R.id.mob);

                // The checks run in this order and only the first failing one sets the message, so
                // a form with both an empty nickname and a bad email reports only the nickname.
                if(gender.getText().toString().isEmpty()) {
                    message = "請選擇你的稱呼";

                } else if(birth_month.getText().toString().isEmpty()) {
                    message = "請選擇你的出生月份";

                } else if(nickname.getText().toString().length() < 1) {
                    message = "請填寫你的用戶名稱";

                } else if(!email.getText().toString().contains("@")) {
                    message = "請填寫正確的電郵地址";

                } else if(!email.getText().toString().equals(email_again.getText().toString())){
                    message = "請輸入相同的電郵地址以作確認";

                } else if(password.getText().toString().length() < 6){
                    message = "請填寫至少6個字符的密碼";

                } else if(agreeBtn.isChecked()){
                    // The dialog has to exist before registerUser runs, because that method's
                    // callbacks dismiss it.
                    progressDialog = new ProgressDialog(RegisterActivity.this);
                    progressDialog.setMessage("正在登記帳號...");
                    progressDialog.show();
                    registerUser(email.getText().toString(), password.getText().toString(), nickname.getText().toString(), gender.getText().toString(), birth_month.getText().toString());
                    return;
                } else {
                    message = "請閱讀及同意遵守服務條款和私隱聲明";
                }

                // Reached for every failed check, each with its own message.
                Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown( int keyCode,KeyEvent event ){
        if( keyCode == KeyEvent.KEYCODE_BACK ){
            // Finishes directly and returns true so the default back handling does not also run.
            this.finish();
            return true;
        }
        return super.onKeyDown( keyCode,event );
    }
    @Override
    public void onPause(){
        super.onPause();
    }
    @Override
    public void onResume(){
        super.onResume();

    }
    /**
     * Click listener for the birth-month field, kept as an inner class so it can use the activity
     * for the dialog and share the months array.
     */
    class BirthMonthPickerListener implements View.OnClickListener {
        final EditText monthInput;

        BirthMonthPickerListener(EditText monthInput) {
            this.monthInput = monthInput;
        }

        @Override public void onClick(View v) {
            final Dialog dialog = new Dialog(RegisterActivity.this, R.style.Theme_Dialog);
            dialog.setTitle("出生月份");

            dialog.setContentView(R.layout.dialog_picker);
            Button confirmButton = dialog.findViewById(R.id.button1);

            final NumberPicker picker = dialog.findViewById(R.id.numberPicker1);
            // The range 0..12 spans all 13 entries of months, so displayed labels and getValue
            // indexes line up.
            picker.setMaxValue(12);
            picker.setMinValue(0);
            picker.setDisplayedValues(months);
            picker.setWrapSelectorWheel(false);

            confirmButton.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {

                    // getValue is used directly as the index into months, e.g. value 12 writes the
                    // last entry.
                    monthInput.setText(months[picker.getValue()]);

                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
