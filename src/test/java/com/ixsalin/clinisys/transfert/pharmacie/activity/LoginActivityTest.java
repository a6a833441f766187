/*
 * Checks the login screen. login fills the two fields and presses Connexion; each test then looks
 * at the next started activity, the alert and the active user UserDAO returns. Good credentials
 * open AjoutTransfertActivity and store pharma with a 36-character token. A wrong password or an
 * empty field leaves the stored user name null.
 */
package com.ixsalin.clinisys.transfert.pharmacie.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.ixsalin.clinisys.transfert.pharmacie.Helper;
import com.ixsalin.clinisys.transfert.pharmacie.R;
import com.ixsalin.clinisys.transfert.pharmacie.dao.UserDAO;
import com.ixsalin.clinisys.transfert.pharmacie.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends Helper {

    LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        // Unlike the other screen tests, no Helper.loggedIn runs first, so the active user's name
        // stays null unless a login succeeds.
        activity = Robolectric.setupActivity(LoginActivity.class);
    }

    void login(String userName, String password) {
        ((EditText) activity.findViewById(R.id.txtUserName)).setText(userName);
        ((EditText) activity.findViewById(R.id.txtPassword)).setText(password);
        Helper.click(activity, "Connexion");
    }

    @Test
    public void goodCredentialsOpenTheTransferFormWithTheUserStored() throws Exception {
        login("pharma", "pharma");
        Helper.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AjoutTransfertActivity.class.getName(), next.getComponent().getClassName());
        User user = new UserDAO(RuntimeEnvironment.getApplication()).getUserActive();
        assertEquals("pharma", user.getUserName());
        assertEquals(36, user.getToken().length());
    }

    @Test
    public void wrongPasswordStoresNobodyAndShowsTheAlert() throws Exception {
        login("pharma", "faux");
        assertEquals("Accès refusé !", Helper.alert());
        assertNull(new UserDAO(RuntimeEnvironment.getApplication()).getUserActive().getUserName());
    }

    @Test
    public void anEmptyFieldSendsNothing() throws Exception {
        login("pharma", "");
        assertEquals("Veuillez saisir le nom d'utilisateur et le mot de passe", Helper.alert());
        // Sleeps, then idles the main looper, so any late reply would have had time to start an
        // activity before the check.
        Thread.sleep(200);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(new UserDAO(RuntimeEnvironment.getApplication()).getUserActive().getUserName());
    }
}
