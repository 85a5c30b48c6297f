/*
 * Robolectric tests for the account page inside My videos. showAccount creates a fresh signed-in
 * user and writes its user document with the given cl, cr and iv flags. It then opens MainActivity
 * and taps the account button; profile and actions then point at the page's two lists. Assertions
 * read rows through cells, which joins the texts with "|", and tap selects an action row by its
 * key text and returns the toast it leaves. Every test ends by finishing background work and
 * signing out, so the next test starts with no user.
 */
package app.fragments;

import static android.os.Looper.getMainLooper;
import static app.fragments.MyVideoFragmentTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.auth.*;
import com.google.firebase.firestore.*;
import com.talterio.encore.Activity.MainActivity;
import com.talterio.encore.R;
import com.talterio.encore.TestSupport;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AccountFragmentTest {
    /**
     * getInstance returns the shared default instance, so this is the same object that signUp
     * signs in through.
     */
    private final FirebaseAuth auth = FirebaseAuth.getInstance();
    private ActivityController<MainActivity> controller;
    /**
     * Set by showAccount: profile is the page's listView and actions is its listView2.
     */
    private ViewGroup profile, actions;

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void tearDown() throws Exception {
        // signUp leaves the new user signed in, so signing out here keeps that user from carrying
        // over into the next test.
        TestSupport.finishBackgroundWork();
        auth.signOut();
    }

    // A new user with this document, on My videos' account tab.
    private DocumentReference showAccount(boolean cl, boolean cr, boolean iv) {
        // The document id is the new user's uid; the userName check below shows the page reads
        // this document for the signed-in user.
        DocumentReference user = FirebaseFirestore.getInstance().collection("user").document(signUp());
        // Keys alternate with values. The profile list shows g, e, n and mob, and the assertions
        // below show the three boolean flags decide which action rows appear.
        user.set(doc("g", "Miss", "e", auth.getCurrentUser().getEmail(), "n", "Ling", "mob", "Mar",
                "a", "", "cl", cl, "cr", cr, "iv", iv));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        showMyVideo(controller.get()).findViewById(R.id.account_button).performClick();
        shadowOf(getMainLooper()).idle();
        ViewGroup shown = controller.get().findViewById(R.id.accountView);
        // isShown is true only when the view and all its ancestors are visible, so this fails if
        // the page stays hidden.
        assertTrue(shown.isShown());
        profile = shown.findViewById(R.id.listView);
        actions = shown.findViewById(R.id.listView2);
        assertEquals("Ling", ((TextView) shown.findViewById(R.id.userName)).getText().toString());
        return user;
    }

    private String tap(String key) {
        // The row index comes from the joined key texts. An unknown key gives -1, getChildAt
        // returns null, and the test fails with a NullPointerException.
        actions.getChildAt(Arrays.asList(cells(actions, R.id.key).split("\\|")).indexOf(key)).performClick();
        shadowOf(getMainLooper()).idle();
        // Each action reports through a toast, so its text shows which outcome the tap reached.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void showsProfileRowsAndTheActionRowsTheFlagsCallFor() {
        // With cl false, cr true and iv false there are three action rows, the last being the
        // sign-out row.
        showAccount(false, true, false);
        assertEquals("稱呼|電郵地址|用戶名稱|出生月份", cells(profile, R.id.key));
        // Values appear in the order g, e, n, mob, lined up with the four labels above.
        assertEquals("Miss|" + auth.getCurrentUser().getEmail() + "|Ling|Mar", cells(profile, R.id.value));
        assertEquals("重設密碼|重新發送驗證電郵|登出", cells(actions, R.id.key));
        // Coming back to the account tab shows the one account page, not another on top of it.
        View page = showMyVideo(controller.get());
        page.findViewById(R.id.fav_button).performClick();
        page.findViewById(R.id.account_button).performClick();
        shadowOf(getMainLooper()).idle();
        // Counts the AccountFragment instances; a second one would mean the page was added again.
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof AccountFragment).count());

        auth.signOut();
        // A second user with the opposite flags gets two action rows, and sign-out is still last.
        showAccount(true, false, true);
        assertEquals("AppleTV帳戶登記|登出", cells(actions, R.id.key));
    }

    @Test
    public void actionRowsReportSuccessAndFailure() {
        showAccount(false, true, false);
        // While a user is signed in, the reset row and the resend row each report success.
        assertEquals("重設密碼電郵已發出。", tap("重設密碼"));
        assertEquals("驗證電郵已發出，請重新登入。", tap("重新發送驗證電郵"));
        assertEquals("已成功登出", tap("登出"));
        // The sign-out row signs out the shared auth instance.
        assertNull(auth.getCurrentUser());
        // The rows stay after signing out, with no account to act on.
        assertEquals("操作失敗，請聯絡support@mail.example查詢", tap("重設密碼"));
        assertEquals("未能發送驗證電郵", tap("重新發送驗證電郵"));
    }

    @Test
    public void resumingAfterTheEmailIsVerifiedSetsIvInTheUserDocument() throws Exception {
        // The new user starts unverified, so a pause and resume leaves iv false.
        DocumentReference user = showAccount(false, true, false);
        controller.pause().resume();
        shadowOf(getMainLooper()).idle();
        assertEquals(false, user.get().getResult().get("iv"));

        // Reflection sets emailVerified on the current user object to true, so the test fakes a
        // verified email.
        Field verified = FirebaseUser.class.getDeclaredField("emailVerified");
        verified.setAccessible(true);
        verified.set(auth.getCurrentUser(), true);
        controller.pause().resume();
        shadowOf(getMainLooper()).idle();
        // After the next resume the page has written iv as true, and n keeps its value, so only iv
        // changes in the document.
        assertEquals(true, user.get().getResult().get("iv"));
        assertEquals("Ling", user.get().getResult().get("n"));
    }
}
