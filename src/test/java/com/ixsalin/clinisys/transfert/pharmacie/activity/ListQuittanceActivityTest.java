/*
 * Drives the quittance list screen under Robolectric. Each test starts the activity with an intent
 * that carries an InitAjout and a Depot built from JSON, then waits for the rows. The tests check
 * the header, the tick boxes, pull to refresh, the row details dialog and the hand-off to
 * ListRecupActivity. The static intent, savedPickList and saved helpers are shared with
 * ListRecupActivityTest, which builds its intents and stored pick lists from them. Tests that
 * reopen the screen replace the activity field, so later row lookups read the newest one.
 */
package com.ixsalin.clinisys.transfert.pharmacie.activity;

import static com.ixsalin.clinisys.transfert.pharmacie.Helper.day;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.ixsalin.clinisys.transfert.pharmacie.Helper;
import com.ixsalin.clinisys.transfert.pharmacie.dao.RecuperationDAO;
import com.ixsalin.clinisys.transfert.pharmacie.model.Depot;
import com.ixsalin.clinisys.transfert.pharmacie.model.InitAjout;
import com.ixsalin.clinisys.transfert.pharmacie.model.Quittance;
import com.ixsalin.clinisys.transfert.pharmacie.model.Recuperation;
import com.ixsalin.clinisys.transfert.pharmacie.model.Recuperations;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
/**
 * Extending Helper lets the tests use its members, such as server, without qualifying them.
 */
@RunWith(RobolectricTestRunner.class)
public class ListQuittanceActivityTest extends Helper {

    /**
     * Set by open or by a test that builds its own screen; rowBox and the assertions read it, so
     * it must be set before them.
     */
    ListQuittanceActivity activity;

    /**
     * Helper.loggedIn runs before each test, so every screen here opens from the same stored
     * state.
     */
    @Before
    public void setUp() throws Exception {
        Helper.loggedIn();
    }

    /**
     * Uses transfer number 000007, the number the header assertion expects.
     */
    static Intent intent(String codDep, String desDep) {
        return intent(codDep, desDep, "000007");
    }

    /** The form's transfer from three days ago to today, to the depot given. */
    static Intent intent(String codDep, String desDep, String numbon) {
        // Start of the day three days ago, in epoch milliseconds, so the header shows day(-3)
        // after Du.
        long du = LocalDate.now().minusDays(3).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        // Building InitAjout from JSON text avoids setters; date and au both take the current
        // time, which the header shows as day(0).
        InitAjout initAjout = new Gson().fromJson("{numbon: '" + numbon + "', date: " + System.currentTimeMillis() + ", du: " + du + ", au: " + System.currentTimeMillis() + "}", InitAjout.class);
        // ListRecupActivityTest reuses this intent and only changes its class, so these two extras
        // reach both screens.
        return new Intent(RuntimeEnvironment.getApplication(), ListQuittanceActivity.class)
                .putExtra("InitAjout", initAjout)
                .putExtra("Depot", new Gson().fromJson("{codDep: '" + codDep + "', desDep: '" + desDep + "'}", Depot.class));
    }

    void open() throws InterruptedException {
        activity = Robolectric.buildActivity(ListQuittanceActivity.class, intent("D1", "Chirurgie")).setup().get();
        // The screen counts as loaded once DOS2, the second quittance's folder, is on it; the
        // assertions need both rows.
        Helper.waitFor(() -> Helper.screen(activity).contains("DOS2"));
    }

    CheckBox rowBox(int position) {
        // The adapter gives the row's box its position as id: it is the row's first view.
        return (CheckBox) ((ViewGroup) activity.rvQuittance.getLayoutManager().findViewByPosition(position)).getChildAt(0);
    }

    @Test
    public void showsTheTransferAndTheDepotsQuittancesOfThePeriodAllTicked() throws Exception {
        open();
        String screen = Helper.screen(activity);
        // The header puts number and date, then the period, then the depot's designation on three
        // lines.
        assertTrue(screen, screen.contains("N° 000007 Date : " + day(0) + "\nDu : " + day(-3) + " Au : " + day(0) + "\nDestination : Chirurgie"));
        // Each row shows its number, date, amount and folder; 16,500 for DOS1 shows a comma and
        // three decimals.
        assertTrue(screen, screen.contains("0001\n" + day(-2) + "\n16,500\nDOS1\n"));
        assertTrue(screen, screen.contains("0002\n" + day(-1) + "\n77,000\nDOS2\n"));
        assertEquals(2, activity.quittances.size());
        // All boxes start ticked, the top box included.
        assertTrue(rowBox(0).isChecked() && rowBox(1).isChecked() && activity.checkSatisfait.isChecked());
    }

    @Test
    public void theTopBoxTicksAllAndARowBoxItsQuittanceAlone() throws Exception {
        open();
        // Unticking the top box clears every row's box and every quittance's satisfait flag.
        activity.checkSatisfait.performClick();
        Helper.waitFor(() -> !rowBox(0).isChecked());
        assertTrue(!activity.quittances.get(0).getSatisfait() && !activity.quittances.get(1).getSatisfait());
        activity.checkSatisfait.performClick();
        Helper.waitFor(() -> rowBox(0).isChecked());
        // Once everything is ticked again, a row's box changes only its own quittance.
        rowBox(1).performClick();
        assertTrue(activity.quittances.get(0).getSatisfait());
        assertTrue(!activity.quittances.get(1).getSatisfait());

        // D2's 17 quittances outgrow the screen: an unticked row stays so, scrolled away and back.
        activity = Robolectric.buildActivity(ListQuittanceActivity.class, intent("D2", "Maternité")).setup().get();
        // Waits for all 17 quittances and for the first row to be laid out before clicking it.
        Helper.waitFor(() -> activity.quittances.size() == 17 && rowBox(0) != null);
        rowBox(0).performClick();
        // Scrolling 5000 down and then back up takes the first row off screen and lays it out
        // again, so its box must be set from the quittance.
        for (int dy : new int[] {5000, -5000}) {
            activity.rvQuittance.scrollBy(0, dy);
            Helper.waitFor(() -> true);
        }
        assertTrue(!rowBox(0).isChecked() && !activity.quittances.get(0).getSatisfait());
        // Valider hands the list on: 17 quittances with one unticked leave 16 satisfied.
        Helper.click(activity, "Valider");
        ArrayList<?> handed = (ArrayList<?>) shadowOf(activity).getNextStartedActivity().getSerializableExtra("quittances");
        assertEquals(16, handed.stream().filter(quittance -> ((Quittance) quittance).getSatisfait()).count());
    }

    @Test
    public void pullingDownReloadsTheList() throws Exception {
        open();
        activity.checkSatisfait.performClick();
        Helper.waitFor(() -> !rowBox(0).isChecked());
        // A pull ends in the layout's listener (its animation never ends where nothing draws).
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // mListener is private in SwipeRefreshLayout, so it is read by reflection.
        listener.setAccessible(true);
        // Taken before the pull, so the later check shows that the count from Helper.dispatchers
        // did not grow.
        long dispatchers = Helper.dispatchers();
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.swipeRefreshLayout)).onRefresh();
        // The reload brings the same two quittances back, ticked again.
        Helper.waitFor(() -> activity.quittances.size() == 2 && activity.quittances.get(0).getSatisfait());
        assertTrue(Helper.dispatchers() <= dispatchers);
    }

    @Test
    public void aRowOpensItsDetails() throws Exception {
        open();
        long dispatchers = Helper.dispatchers();
        Helper.click(activity, "DOS1");
        // The details arrive after the click, so the wait lasts until the dialog's own view shows
        // the last article, Compresses.
        Helper.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && Helper.screen(((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView()).contains("Compresses"));
        String details = Helper.screen(((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView());
        // Folder, patient, date and inf1, then each article with its two quantities: 6 and 6, then
        // 3 and 3.
        assertEquals("DOS1\nPatient Un\n" + day(-2) + "\ninf1\nParacétamol\n6\n6\nCompresses\n3\n3\n", details);
        assertTrue(Helper.dispatchers() <= dispatchers);
        // With the server stopped the next details request fails, and the connection alert shows
        // instead of a dialog.
        server.stop();
        Helper.click(activity, "DOS2");
        assertEquals("Veuillez vérifier votre connexion !", Helper.alert());
    }

    @Test
    public void validerOpensThePickListWithTheQuittancesOrRefusesWithoutAny() throws Exception {
        open();
        Helper.click(activity, "Valider");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ListRecupActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, ((ArrayList<?>) next.getSerializableExtra("quittances")).size());
        assertEquals("D1", ((Depot) next.getSerializableExtra("Depot")).getCodDep());

        // D3 has no quittance in the period, so only the adapter is awaited; Valider is then
        // refused.
        activity = Robolectric.buildActivity(ListQuittanceActivity.class, intent("D3", "Réanimation")).setup().get();
        Helper.waitFor(() -> activity.quittanceAdapter != null);
        Helper.click(activity, "Valider");
        assertEquals("Pas de quittance a transféré !", Helper.alert());
    }

    /** A pick list saved for pharma, the clinic and the depot, on quittance QT0002, with 2 taken. */
    static void savedPickList(String codDep) {
        Quittance quittance = new Quittance();
        quittance.setNumBon("QT0002");
        quittance.setSatisfait(true);
        Recuperation recuperation = new Recuperation();
        recuperation.setCodArt("A1");
        recuperation.setQte(2);
        ArrayList<Quittance> quittances = new ArrayList<>();
        quittances.add(quittance);
        ArrayList<Recuperation> recuperations = new ArrayList<>();
        recuperations.add(recuperation);
        // Stored under user pharma, depot codDep and clinic CLI01, the same keys that saved reads
        // back.
        new RecuperationDAO(RuntimeEnvironment.getApplication()).addListRecup(recuperations, quittances, "pharma", codDep, "CLI01");
    }

    /** The pick list saved for pharma, the clinic and the depot. */
    static Recuperations saved(String codDep) {
        // Takes the depot first and the user second, unlike addListRecup, which takes the user
        // first.
        return new RecuperationDAO(RuntimeEnvironment.getApplication()).getListRecupByUserAndCodCliAndCodDep(codDep, "pharma", "CLI01");
    }

    @Test
    public void aSavedPickListIsOfferedAndOkGoesOnWithIt() throws Exception {
        savedPickList("D1");
        // With a saved list for D1 the screen asks first; confirming hands on the saved quittance
        // QT0002 alone instead of the period's two.
        activity = Robolectric.buildActivity(ListQuittanceActivity.class, intent("D1", "Chirurgie")).setup().get();
        Helper.confirm(true);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ListRecupActivity.class.getName(), next.getComponent().getClassName());
        ArrayList<?> quittances = (ArrayList<?>) next.getSerializableExtra("quittances");
        assertEquals("QT0002", ((Quittance) quittances.get(0)).getNumBon());
        assertEquals(1, quittances.size());
    }

    @Test
    public void aSavedPickListRefusedLoadsFromTheServerAndIsDeleted() throws Exception {
        savedPickList("D1");
        savedPickList("D2");
        activity = Robolectric.buildActivity(ListQuittanceActivity.class, intent("D1", "Chirurgie")).setup().get();
        // Refusing loads the two quittances from the server and deletes only D1's saved list;
        // D2's, stored under another depot, stays.
        Helper.confirm(false);
        Helper.waitFor(() -> Helper.screen(activity).contains("DOS2"));
        assertEquals(2, activity.quittances.size());
        assertEquals(0, saved("D1").getListNumBon().size());
        assertEquals(1, saved("D2").getListNumBon().size());
    }
}
