/*
 * Drives the pick list screen for depot D1 with quittances QT0001 and QT0002 ticked. open waits
 * for the three article rows, and scan, validate and validationDialog act out a barcode read and
 * the validation dialog. The tests check the rows' text and colours, each refusal in the order the
 * checks run, lines summed by date, details and tooltip, and the search hand-off. They also cover
 * posting and quitting, with what stays stored as read through ListQuittanceActivityTest.saved.
 * Some tests open the screen twice or start from a ListQuittanceActivity, so activity points at
 * the screen opened last.
 */
package com.ixsalin.clinisys.transfert.pharmacie.activity;

import static com.ixsalin.clinisys.transfert.pharmacie.Helper.day;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixsalin.clinisys.transfert.pharmacie.Helper;
import com.ixsalin.clinisys.transfert.pharmacie.R;
import com.ixsalin.clinisys.transfert.pharmacie.model.Quittance;
import com.ixsalin.clinisys.transfert.pharmacie.model.Recuperations;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
/** The pick list of quittances QT0001 and QT0002 of D1: A1 Paracétamol (36 to pick, 24 available), A2 Compresses (3, 3), A3 Gants (2, 0). */
@RunWith(RobolectricTestRunner.class)
public class ListRecupActivityTest extends Helper {

    /**
     * Replaced by each call of open.
     */
    ListRecupActivity activity;

    @Before
    public void setUp() throws Exception {
        Helper.loggedIn();
    }

    /**
     * numbon sets both the transfer number and the bold desc header; 000006 is used for the
     * refused post.
     */
    static Intent intent(String numbon) {
        ArrayList<Quittance> quittances = new ArrayList<>();
        for (String numBon : new String[]{"QT0001", "QT0002"}) {
            Quittance quittance = new Quittance();
            quittance.setNumBon(numBon);
            quittance.setSatisfait(true);
            quittances.add(quittance);
        }
        // setClass keeps the quittance screen's InitAjout and Depot extras but targets
        // ListRecupActivity.
        return ListQuittanceActivityTest.intent("D1", "Chirurgie", numbon).setClass(RuntimeEnvironment.getApplication(), ListRecupActivity.class)
                .putExtra("desc", "N° <b>" + numbon + "</b>").putExtra("quittances", quittances);
    }

    void open() throws InterruptedException {
        open("000007");
    }

    void open(String numbon) throws InterruptedException {
        open(intent(numbon));
    }

    void open(Intent intent) throws InterruptedException {
        activity = Robolectric.buildActivity(ListRecupActivity.class, intent).setup().get();
        // Ready once the adapter exists, dateServer has been set above 1 and the third row is laid
        // out.
        Helper.waitFor(() -> activity.recuperationAdapter != null && activity.dateServer > 1 && row(2) != null);
    }

    /**
     * Null while the row at that position is not laid out.
     */
    ViewGroup row(int position) {
        return (ViewGroup) activity.rvRecuperation.getLayoutManager().findViewByPosition(position);
    }

    /** A row's texts: designation, quantity, to pick, available, credit (the adapter renames the views' ids). */
    String rowText(int position) {
        return Helper.screen(row(position));
    }

    /** The dialog with a view of its own (validation or details) on screen, under any alert. */
    MaterialDialog validationDialog() throws InterruptedException {
        // A one-element array lets the lambda keep the dialog it finds.
        MaterialDialog[] found = new MaterialDialog[1];
        Helper.waitFor(() -> {
            // Every shown dialog is checked, so the last match in the list wins.
            for (android.app.Dialog dialog : ShadowDialog.getShownDialogs())
                if (dialog instanceof MaterialDialog && dialog.isShowing() && ((MaterialDialog) dialog).getCustomView() != null)
                    found[0] = (MaterialDialog) dialog;
            return found[0] != null;
        });
        return found[0];
    }

    /** Fills the validation dialog on screen and presses OK. */
    void validate(String quantite, String date) throws InterruptedException {
        // The dialog's fields are held by the activity, so they are filled through it before OK is
        // pressed.
        MaterialDialog dialog = validationDialog();
        activity.txtQteAFacture.setText(quantite);
        activity.txtdatePeremp.setText(date);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Gives the handling of OK a turn before the caller asserts.
        Helper.waitFor(() -> true);
    }

    void scan(String text) {
        ((EditText) activity.findViewById(R.id.txtCodeBarre)).setText(text);
    }

    Recuperations saved() {
        // D1 is the depot that intent uses.
        return ListQuittanceActivityTest.saved("D1");
    }

    @Test
    public void opensWithTheArticlesOfTheTickedQuittancesAndSavesThem() throws Exception {
        open();
        // Paracétamol: 0 taken, 36 to pick, 24 available, 0 credit, then its glyph, which differs
        // from the other two rows' glyph.
        assertEquals("Paracétamol\n0\n36\n24\n0\n\uf274\n", rowText(0));
        assertEquals("Compresses\n0\n3\n3\n1\n\uf273\n", rowText(1));
        assertEquals("Gants\n0\n2\n0\n0\n\uf273\n", rowText(2));
        // Opening already stores the three articles and both quittance numbers.
        assertEquals(3, saved().getRecuperations().size());
        assertEquals(2, saved().getListNumBon().size());
    }

    @Test
    public void aSavedListWithSeveralRowsOpensAgainWithItsQuantities() throws Exception {
        ListQuittanceActivityTest.savedPickList("D2");
        open();
        scan("A1;" + day(60));
        validate("2", day(60));
        // Validating on D1 leaves the other depot's saved list untouched.
        assertEquals(1, ListQuittanceActivityTest.saved("D2").getListNumBon().size());
        // Reopening reads the stored lines back: 2 of A1 in a single line.
        open();
        assertEquals("Paracétamol\n2\n36\n24\n0\n\uf274\n", rowText(0));
        assertEquals("Compresses\n0\n3\n3\n1\n\uf273\n", rowText(1));
        assertEquals(1, activity.recuperations.get(0).getDetails().size());
        assertEquals(2, activity.recuperations.get(0).getDetails().get(0).getQte());
    }

    @Test
    public void rowsAreBoldWithLinesPinkOrGreenByTheRuleAndTheGlyphGreyForPerishable() throws Exception {
        open();
        scan("A2;" + day(500));
        validate("3", day(500));
        // Waits until Compresses shows 3 taken of its 3 to pick.
        Helper.waitFor(() -> rowText(1).startsWith("Compresses\n3\n"));
        int pink = RuntimeEnvironment.getApplication().getResources().getColor(R.color.pinkBackground);
        int green = RuntimeEnvironment.getApplication().getResources().getColor(R.color.greenBackground);
        // Paracétamol, 0 of 36, is pink; Compresses, 3 of 3, and Gants, 0 of 2 with none
        // available, are green.
        assertEquals(pink, ((ColorDrawable) row(0).getBackground()).getColor());
        assertEquals(green, ((ColorDrawable) row(1).getBackground()).getColor());
        assertEquals(green, ((ColorDrawable) row(2).getBackground()).getColor());
        Spanned designation = (Spanned) ((TextView) row(1).getChildAt(0)).getText();
        // Only the completed row's designation carries a style span; the other rows keep plain
        // text.
        assertEquals(1, designation.getSpans(0, designation.length(), StyleSpan.class).length);
        assertFalse(((TextView) row(0).getChildAt(0)).getText() instanceof Spanned);
        // The glyph is #42000000 on Paracétamol and #3276b1 on Compresses.
        assertEquals(Color.parseColor("#42000000"), ((TextView) row(0).getChildAt(5)).getCurrentTextColor());
        assertEquals(Color.parseColor("#3276b1"), ((TextView) row(1).getChildAt(5)).getCurrentTextColor());
    }

    @Test
    public void aScanRefusesAnUnknownArticleABadDateAndAnExpiredOne() throws Exception {
        open();
        // X9 is not in the pick list.
        scan("X9;" + day(60));
        assertEquals("Article n'existe pas", Helper.alert());
        // Month 13 makes the date invalid.
        scan("A1;32/13/2030");
        assertEquals("Date Invalide", Helper.alert());
        // A date of yesterday counts as expired.
        scan("A1;" + day(-1));
        assertEquals("Article Périmé", Helper.alert());
    }

    @Test
    public void aScanOpensTheValidationDialogWithTheEarlierLotWarning() throws Exception {
        open();
        long dispatchers = Helper.dispatchers();
        // The code DemoA1 resolves to the Paracétamol row.
        scan("DemoA1;" + day(60));
        validationDialog();
        assertEquals("Paracétamol", activity.txtDesignation.getText().toString());
        assertEquals(day(60), activity.txtdatePeremp.getText().toString());
        // The dialog starts with 1 to take and 24 left, the row's available count.
        assertEquals("1", activity.txtQteAFacture.getText().toString());
        assertEquals("24", activity.txtQteReste.getText().toString());
        // The warning arrives later and names the 5 units of the lot dated day(-10).
        Helper.waitFor(() -> activity.txtminDatePeremp.getText().length() > 0);
        assertEquals("5 unité(s) avec une date plus proche " + day(-10), activity.txtminDatePeremp.getText().toString());
        assertTrue(Helper.dispatchers() <= dispatchers);
    }

    @Test
    public void aScanByTheSecondCodeWithoutEarlierLotHidesTheWarning() throws Exception {
        open();
        // BAR2 finds Compresses; with no earlier lot, the warning view collapses to height 0.
        scan("BAR2;" + day(500));
        validationDialog();
        assertEquals("Compresses", activity.txtDesignation.getText().toString());
        Helper.waitFor(() -> activity.txtminDatePeremp.getLayoutParams().height == 0);
    }

    @Test
    public void theValidationDialogChecksInOrderThenAddsTheLine() throws Exception {
        open();
        scan("A1;" + day(60));
        // Checks run in this order: empty quantity, more than remaining (25 > 24), more than
        // available once remaining is raised to 30, zero, an impossible date 31/02, an expired
        // date (today counts), and only then acceptance.
        validate("", day(60));
        assertEquals("Veuillez saisir une quantité", Helper.alert());
        validate("25", day(60));
        assertEquals("Veuillez saisir une quantité inférieure ou égale à la quantité restante", Helper.alert());
        activity.txtQteReste.setText("30");
        validate("25", day(60));
        assertEquals("Quantité à récupérer ne doit pas dépasser 24", Helper.alert());
        validate("0", day(60));
        assertEquals("Veuillez saisir une quantité supérieure à Zéro", Helper.alert());
        validate("2", "31/02/2030");
        assertEquals("Date Invalide !!", Helper.alert());
        validate("2", day(0));
        assertEquals("Article Périmé", Helper.alert());
        validate("2", day(60));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Paracétamol\n2\n36\n24\n0\n\uf274\n", rowText(0));
        assertEquals(2, saved().getRecuperations().get(0).getQte());
        // Acceptance also clears the barcode field for the next scan.
        assertEquals("", ((EditText) activity.findViewById(R.id.txtCodeBarre)).getText().toString());
    }

    @Test
    public void theSameDateIsSummedAndANewDateAddsALine() throws Exception {
        open();
        scan("A1;" + day(60));
        // Two validations dated day(60) merge into one line of 2 + 3 = 5; day(90) adds a second
        // line, so the row totals 6.
        validate("2", day(60));
        scan("A1;" + day(60));
        validate("3", day(60));
        assertEquals(1, activity.recuperations.get(0).getDetails().size());
        assertEquals(5, activity.recuperations.get(0).getDetails().get(0).getQte());
        scan("A1;" + day(90));
        validate("1", day(90));
        assertEquals(2, activity.recuperations.get(0).getDetails().size());
        assertEquals(6, activity.recuperations.get(0).getQte());
    }

    @Test
    public void aRowsDetailsDeleteOneLineThenAll() throws Exception {
        open();
        scan("A1;" + day(60));
        validate("2", day(60));
        scan("A1;" + day(90));
        validate("3", day(90));
        ((TextView) row(0).getChildAt(0)).performClick();
        MaterialDialog details = validationDialog();
        Helper.waitFor(() -> Helper.screen(details.getCustomView()).contains(day(90)));
        // Code and price 2,500, then each line's quantity and date with its own delete button.
        assertEquals("A1\n2,500\nTout supprimer\n2\n" + day(60) + "\nSupprimer\n3\n" + day(90) + "\nSupprimer\n", Helper.screen(details.getCustomView()));
        ArrayList<View> deletes = new ArrayList<>();
        // The text search ignores case, so Tout supprimer comes first and index 1 is the delete of
        // the line of 2, leaving 3.
        details.getCustomView().findViewsWithText(deletes, "Supprimer", View.FIND_VIEWS_WITH_TEXT);
        deletes.get(1).performClick();
        assertEquals(3, activity.recuperations.get(0).getQte());
        assertEquals(3, saved().getRecuperations().get(0).getQte());
        // Tout supprimer empties both the row and its stored details.
        details.getCustomView().findViewById(R.id.btnSupprimerALL).performClick();
        assertEquals(0, activity.recuperations.get(0).getQte());
        assertEquals(0, saved().getRecuperations().get(0).getDetails().size());
    }

    @Test
    public void aRowWithoutLinesShowsCodeAndPriceInATooltip() throws Exception {
        open();
        ((TextView) row(2).getChildAt(0)).performClick();
        Helper.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        assertEquals("Code : A3 Prix : 1,000\n", Helper.screen(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()));
    }

    @Test
    public void theInfoGlyphOfANonPerishableRowOpensItsValidationWithoutDate() throws Exception {
        open();
        // Row 0's glyph opens no dialog, while row 1's opens validation with an empty date.
        row(0).getChildAt(5).performClick();
        Helper.waitFor(() -> true);
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        row(1).getChildAt(5).performClick();
        assertEquals("Compresses", activity.txtDesignation.getText().toString());
        assertEquals("", activity.txtdatePeremp.getText().toString());
    }

    @Test
    public void theSearchHandsBackAnArticleForValidation() throws Exception {
        open();
        // Rechercher passes all three rows on; a result with a code and a date opens validation
        // filled from them.
        Helper.click(activity, "Rechercher");
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(3, ((ArrayList<?>) search.getSerializableExtra("recuperations")).size());
        shadowOf(activity).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("code", "A1").putExtra("date", day(30)));
        validationDialog();
        assertEquals("Paracétamol", activity.txtDesignation.getText().toString());
        assertEquals(day(30), activity.txtdatePeremp.getText().toString());
    }

    @Test
    public void postingWithoutALineIsRefused() throws Exception {
        open();
        // Posting with no taken line is refused after the confirmation.
        Helper.click(activity, "Valider");
        Helper.confirm(true);
        assertEquals("Veuillez valider au moins un article !", Helper.alert());
    }

    @Test
    public void postingRecordsTheTransferAndComesBackToTheFormWithTheNextNumber() throws Exception {
        // The pick list opens from the intent the quittance screen actually sent, so the result
        // can come back to that screen.
        ListQuittanceActivity quittances = Robolectric.buildActivity(ListQuittanceActivity.class, ListQuittanceActivityTest.intent("D1", "Chirurgie")).setup().get();
        Helper.waitFor(() -> quittances.quittanceAdapter != null);
        Helper.click(quittances, "Valider");
        Intent pickList = shadowOf(quittances).getNextStartedActivity();
        open(pickList);
        scan("A1;" + day(30));
        validate("4", day(30));
        Helper.click(activity, "Valider");
        Helper.confirm(true);
        // Success ends with RESULT_OK, finishes the screen and deletes D1's saved list.
        assertEquals("Enregistrement effectué avec succès ", Helper.alert());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        assertEquals(0, saved().getListNumBon().size());

        // The quittance screen passes RESULT_OK on and finishes too.
        shadowOf(quittances).receiveResult(pickList, Activity.RESULT_OK, new Intent());
        assertEquals(Activity.RESULT_OK, shadowOf(quittances).getResultCode());
        assertTrue(quittances.isFinishing());
        // The form now offers the next number, 000008.
        AjoutTransfertActivity form = Robolectric.setupActivity(AjoutTransfertActivity.class);
        Helper.waitFor(() -> ((EditText) form.findViewById(R.id.txtNumBon)).getText().toString().equals("000008"));
        // After the post, D1 has no quittance left in the period.
        ListQuittanceActivity after = Robolectric.buildActivity(ListQuittanceActivity.class, ListQuittanceActivityTest.intent("D1", "Chirurgie", "000008")).setup().get();
        Helper.waitFor(() -> after.quittanceAdapter != null);
        assertEquals(0, after.quittances.size());
    }

    @Test
    public void aRefusedPostShowsTheServersDescription() throws Exception {
        // A post under 000006 is refused with the server's message naming the expected number, and
        // the screen stays open.
        open("000006");
        scan("A1;" + day(30));
        validate("4", day(30));
        Helper.click(activity, "Valider");
        Helper.confirm(true);
        assertEquals("Le numéro de transfert attendu est 000007", Helper.alert());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void quittingDeletesTheSavedList() throws Exception {
        // Retour, once confirmed, deletes D1's saved list only.
        ListQuittanceActivityTest.savedPickList("D2");
        open();
        Helper.click(activity, "Retour");
        Helper.confirm(true);
        assertTrue(activity.isFinishing());
        assertEquals(0, saved().getListNumBon().size());
        assertEquals(1, ListQuittanceActivityTest.saved("D2").getListNumBon().size());
    }
}
