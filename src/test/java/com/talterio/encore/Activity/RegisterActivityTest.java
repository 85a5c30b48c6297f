/*
 * Tests for the registration form. set writes a field directly, pick goes through a field's picker
 * dialog, and register clicks the button, idles and returns the latest toast. The tests cover the
 * order of validation, creating the account and its Firestore user document, and the failure
 * dialog for an address already in use. confirmDialog checks the result dialog's title and
 * message, presses its positive button and expects the screen to finish.
 */
package com.talterio.encore.Activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.*;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.*;
import com.talterio.encore.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    private final FirebaseAuth auth = FirebaseAuth.getInstance();
    /**
     * nanoTime makes the address unique per test instance, so the account-creating tests don't
     * collide.
     */
    private final String email = "reg" + System.nanoTime() + "@test.example";
    private final RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();

    @After
    public void tearDown() {
        auth.signOut();
    }

    private void set(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    // Chooses through the field's picker dialog, as a user does.
    private void pick(int field, int value) {
        activity.findViewById(field).performClick();
        // The picker is the latest dialog shown; its value is set and its button pressed as a user
        // would.
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.numberPicker1)).setValue(value);
        picker.findViewById(R.id.button1).performClick();
    }

    private String register() {
        activity.findViewById(R.id.registerBtn).performClick();
        shadowOf(getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    // Gender and month set as their pickers would.
    private void registerAll() {
        set(R.id.gender, "Miss");
        set(R.id.mob, "May");
        set(R.id.nickname, "Mei");
        set(R.id.email, email);
        set(R.id.confirm_email, email);
        set(R.id.password, "secret1");
        ((RadioButton) activity.findViewById(R.id.agreeBtn)).setChecked(true);
        register();
    }

    private void confirmDialog(int title, int message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(title),
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(activity.getString(message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void checksRunInOrderAndReportOnlyTheFirstFailure() {
        set(R.id.password, "123");
        set(R.id.email, "bad");
        // Password and email start out invalid too, so each toast shows only the first failing
        // check: title, birth month, nickname, email format, confirmation match, password length
        // of at least six, then agreement.
        assertEquals("請選擇你的稱呼", register());
        pick(R.id.gender, 0);
        assertEquals("請選擇你的出生月份", register());
        pick(R.id.mob, 1);
        // Picker value 1 gives the first month.
        assertEquals("一月", ((EditText) activity.findViewById(R.id.mob)).getText().toString());
        assertEquals("請填寫你的用戶名稱", register());
        set(R.id.nickname, "阿明");
        assertEquals("請填寫正確的電郵地址", register());
        set(R.id.email, email);
        assertEquals("請輸入相同的電郵地址以作確認", register());
        set(R.id.confirm_email, email);
        assertEquals("請填寫至少6個字符的密碼", register());
        set(R.id.password, "secret1");
        assertEquals("請閱讀及同意遵守服務條款和私隱聲明", register());
        assertNull(auth.getCurrentUser());
        // Because no check ever passed, no result AlertDialog appeared; the latest dialog is still
        // the picker.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void createsTheAccountAndItsUserDocument() {
        // The saved region HK ends up in the document's r field.
        activity.getSharedPreferences("generalPrefs", 0).edit().putString("userRegion", "HK").commit();
        registerAll();
        assertEquals(email, auth.getCurrentUser().getEmail());
        DocumentSnapshot doc = FirebaseFirestore.getInstance().collection("user")
                .document(auth.getCurrentUser().getUid()).get().getResult();
        StringBuilder fields = new StringBuilder();
        // The fields are joined into one string, so a single comparison covers every stored value,
        // including the empty a.
        for (String key : new String[]{"n", "g", "mob", "e", "a", "cl", "cr", "iv", "plat", "p", "r"})
            fields.append(key).append('=').append(doc.get(key)).append(' ');
        assertEquals("n=Mei g=Miss mob=May e=" + email + " a= cl=false cr=true iv=false plat=android p=email r=HK ",
                fields.toString());
        // jd is the join time in epoch seconds, allowed to be up to 60 s off.
        assertEquals(System.currentTimeMillis() / 1000, doc.getLong("jd"), 60);
        confirmDialog(R.string.title_register_success, R.string.msg_register_success);
    }

    @Test
    public void anAlreadyRegisteredAddressShowsTheFailureDialog() {
        // The address already has an account with another password, so the form's sign-up fails,
        // no user stays signed in, and the failure dialog still finishes the screen.
        auth.createUserWithEmailAndPassword(email, "other99");
        auth.signOut();
        registerAll();
        assertNull(auth.getCurrentUser());
        confirmDialog(R.string.title_register_failure, R.string.msg_register_failure);
    }
}
