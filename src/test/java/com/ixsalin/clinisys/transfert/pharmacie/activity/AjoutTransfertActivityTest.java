/*
 * Robolectric tests of the screen that starts a transfer, run against the local server that Helper
 * loads from data.json. Each test logs "pharma" in first, so the screen finds an active user with
 * a valid token. open waits until the depot spinner has an adapter before a test reads the form.
 * The other helpers read a field and pick a depot by its position in the spinner's dialog. The
 * cases cover the first form, how a depot changes Du, the date pickers, reloading, refusals,
 * moving on to the quittance list, logout, an expired token and an unreachable server.
 */
package com.ixsalin.clinisys.transfert.pharmacie.activity;

import static com.ixsalin.clinisys.transfert.pharmacie.Helper.day;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.SpinnerAdapter;

import com.ixsalin.clinisys.transfert.pharmacie.Helper;
import com.ixsalin.clinisys.transfert.pharmacie.R;
import com.ixsalin.clinisys.transfert.pharmacie.dao.UserDAO;
import com.ixsalin.clinisys.transfert.pharmacie.helper.DateFunction;
import com.ixsalin.clinisys.transfert.pharmacie.model.Clinique;
import com.ixsalin.clinisys.transfert.pharmacie.model.Depot;
import com.ixsalin.clinisys.transfert.pharmacie.model.InitAjout;
import com.ixsalin.clinisys.transfert.pharmacie.model.User;
import com.ixsalin.clinisys.transfert.pharmacie.param.Config;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AjoutTransfertActivityTest extends Helper {

    AjoutTransfertActivity activity;

    @Before
    public void setUp() throws Exception {
        // JUnit runs Helper.startServer before this method, so Config.URL_CLINIQUE already points
        // to the fresh server when the login is made.
        Helper.loggedIn();
    }

    void open() throws InterruptedException {
        activity = Robolectric.setupActivity(AjoutTransfertActivity.class);
        // Until the spinner has an adapter, the form may not be filled, and assertions would read
        // empty fields.
        Helper.waitFor(() -> activity.spinnerDestination.getAdapter() != null);
    }

    String text(int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    void chooseDepot(int position) {
        // Position 0 is the empty entry, so 1 is Chirurgie, 2 is Maternité and 3 is Réanimation
        // (Inv).
        Helper.click(activity, "Destination");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(position);
    }

    @Test
    public void opensWithTheServersNumberDatesAndDepots() throws Exception {
        open();
        // With data.json the server proposes number 000007, today as the date, five days ago as Du
        // and today as Au.
        assertEquals("000007", text(R.id.txtNumBon));
        assertEquals(day(0), text(R.id.txtDate));
        assertEquals(day(-5), text(R.id.txtdateDu));
        assertEquals(day(0), text(R.id.txtdateAu));
        SpinnerAdapter adapter = activity.spinnerDestination.getAdapter();
        List<Object> labels = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            labels.add(adapter.getItem(i));
        // The empty first label stands for "no depot", and "(Inv)" marks the depot whose inventory
        // is still open.
        assertEquals(List.of("", "Chirurgie", "Maternité", "Réanimation (Inv)"), labels);
    }

    @Test
    public void aDepotPutsItsLastInventoryDateIntoDuAndOneWithoutPutsBackDu() throws Exception {
        open();
        chooseDepot(1);
        // Chirurgie's last inventory was three days ago, so Du becomes day(-3) once that answer
        // arrives. Maternité has none, so Du returns to the server's day(-5).
        Helper.waitFor(() -> text(R.id.txtdateDu).equals(day(-3)));
        chooseDepot(2);
        Helper.waitFor(() -> text(R.id.txtdateDu).equals(day(-5)));
    }

    @Test
    public void thePickersSetDuAndAu() throws Exception {
        open();
        activity.findViewById(R.id.txtdateDu).performClick();
        // The picker is a fragment, and it can only be found by its tag after the pending
        // transaction has run.
        activity.getFragmentManager().executePendingTransactions();
        DatePickerDialog picker = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag("DatePickerDialog");
        // Months are counted from zero here: (2026, 0, 15) shows 15/01/2026 and (2026, 1, 2) shows
        // 02/02/2026.
        picker.onDayOfMonthSelected(2026, 0, 15);
        picker.notifyOnDateListener();
        assertEquals("15/01/2026", text(R.id.txtdateDu));
        activity.findViewById(R.id.txtdateAu).performClick();
        activity.getFragmentManager().executePendingTransactions();
        picker = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag("DatePickerDialog");
        picker.onDayOfMonthSelected(2026, 1, 2);
        picker.notifyOnDateListener();
        assertEquals("02/02/2026", text(R.id.txtdateAu));
    }

    @Test
    public void refreshReloadsTheForm() throws Exception {
        open();
        ((EditText) activity.findViewById(R.id.txtNumBon)).setText("");
        // The number was blanked just before, so it can only read 000007 again through a new load.
        Helper.click(activity, "Actualiser");
        Helper.waitFor(() -> text(R.id.txtNumBon).equals("000007"));
    }

    @Test
    public void goingOnWithoutADepotOrWithOneInInventoryIsRefused() throws Exception {
        open();
        Helper.click(activity, "Suivant");
        // With the empty entry still selected, the screen refuses to go on.
        assertEquals("Veuillez choisir un dépot", Helper.alert());
        chooseDepot(3);
        Helper.click(activity, "Suivant");
        // The message uses the depot's name without the " (Inv)" suffix.
        assertEquals("Réanimation est en cours d'inventaire !", Helper.alert());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void goingOnOpensTheQuittanceListWithThePeriodOfTheFields() throws Exception {
        open();
        chooseDepot(1);
        Helper.waitFor(() -> text(R.id.txtdateDu).equals(day(-3)));
        Helper.click(activity, "Suivant");
        // The Intent carries the proposed transfer as "InitAjout" and the chosen depot as "Depot".
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ListQuittanceActivity.class.getName(), next.getComponent().getClassName());
        InitAjout initAjout = (InitAjout) next.getSerializableExtra("InitAjout");
        assertEquals("000007", initAjout.getNumbon());
        // Du is the field's value, day(-3), rather than the server's day(-5); DateFunction.getDate
        // formats it back to dd/MM/yyyy to compare it.
        assertEquals(day(-3), DateFunction.getDate(initAjout.getDu()));
        // D1 is the code of Chirurgie, the depot at position 1.
        assertEquals("D1", ((Depot) next.getSerializableExtra("Depot")).getCodDep());
    }

    @Test
    public void aPostedTransferBringsTheFormBackReloaded() throws Exception {
        open();
        chooseDepot(1);
        Helper.click(activity, "Suivant");
        Intent next = shadowOf(activity).getNextStartedActivity();
        ((EditText) activity.findViewById(R.id.txtNumBon)).setText("");
        // Delivering RESULT_OK plays the part of the quittance list finishing after a post; the
        // form then reloads and the blanked number comes back.
        shadowOf(activity).receiveResult(next, Activity.RESULT_OK, new Intent());
        Helper.waitFor(() -> text(R.id.txtNumBon).equals("000007"));
    }

    @Test
    public void theDrawerShowsUserAndClinicAndLogsOut() throws Exception {
        open();
        // Passing false opens the drawer without animation, so its views are laid out at once.
        activity.result.getDrawerLayout().openDrawer(activity.result.getSlider(), false);
        Helper.waitFor(() -> Helper.screen(activity).contains("Déconnexion"));
        // Helper.screen writes one text per line, so the user name sits directly above the clinic
        // name.
        assertTrue(Helper.screen(activity.result.getSlider()).contains("pharma\n" + Config.NOM_CLINIQUE));
        Helper.click(activity, "Déconnexion");
        // After logout getUserActive finds no active row and returns an empty user whose name is
        // null.
        assertNull(new UserDAO(RuntimeEnvironment.getApplication()).getUserActive().getUserName());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // LoginActivity receives the clinic back, so the next login goes to the same server.
        assertEquals(Config.CODE_CLINIQUE, ((Clinique) next.getSerializableExtra("Clinique")).getCodCli());
    }

    @Test
    public void anExpiredTokenGoesBackToLoginWithoutTheUser() throws Exception {
        User user = new UserDAO(RuntimeEnvironment.getApplication()).getUserActive();
        user.setToken("expiré");
        // addUser replaces the stored user of the same clinic and keeps it active, now with a
        // token the server refuses.
        new UserDAO(RuntimeEnvironment.getApplication()).addUser(user);
        activity = Robolectric.setupActivity(AjoutTransfertActivity.class);
        assertEquals("Accès refusé !", Helper.alert());
        assertNull(new UserDAO(RuntimeEnvironment.getApplication()).getUserActive().getUserName());
        // The start is read from the application's record of started activities, not from the
        // activity's own.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Config.CODE_CLINIQUE, ((Clinique) next.getSerializableExtra("Clinique")).getCodCli());
        // The screen closes itself after sending the user back to login.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noServerAsksToCheckTheConnection() throws Exception {
        // With the server stopped before the screen opens, its first request cannot connect.
        server.stop();
        activity = Robolectric.setupActivity(AjoutTransfertActivity.class);
        assertEquals("Veuillez vérifier votre connexion !", Helper.alert());
    }
}
