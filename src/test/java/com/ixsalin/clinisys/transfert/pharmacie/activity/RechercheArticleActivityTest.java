/*
 * Exercises the article search. setUp opens RechercheArticleActivity with a pick list of A1 and A3
 * and waits for the five lots to be laid out. The tests check the sort by designation, the
 * quantity format and the back key. They also check filtering by code or designation as text is
 * typed and cleared, and which lots a click refuses or returns with RESULT_OK, a code and a date.
 */
package com.ixsalin.clinisys.transfert.pharmacie.activity;

import static com.ixsalin.clinisys.transfert.pharmacie.Helper.day;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.ixsalin.clinisys.transfert.pharmacie.Helper;
import com.ixsalin.clinisys.transfert.pharmacie.model.Recuperation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
/** The pharmacy's lots: Compresses (10), Gants (0), Paracétamol (5 expired, 4, 20); the pick list holds A1 and A3. */
@RunWith(RobolectricTestRunner.class)
public class RechercheArticleActivityTest extends Helper {

    RechercheArticleActivity activity;

    @Before
    public void setUp() throws Exception {
        Helper.loggedIn();
        // Only the codes are set; a lot whose code is not in this list is refused.
        ArrayList<Recuperation> recuperations = new ArrayList<>();
        for (String code : new String[]{"A1", "A3"}) {
            Recuperation recuperation = new Recuperation();
            recuperation.setCodArt(code);
            recuperations.add(recuperation);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RechercheArticleActivity.class).putExtra("recuperations", recuperations);
        activity = Robolectric.buildActivity(RechercheArticleActivity.class, intent).setup().get();
        // Ready once all five lots are laid out as children.
        Helper.waitFor(() -> activity.articleAdapter != null && activity.rvArticle.getChildCount() == 5);
    }

    void type(String term) throws InterruptedException {
        ((EditText) activity.search.getChildAt(0)).setText(term);
    }

    @Test
    public void listsTheLotsSortedByDesignation() {
        // Sorted by designation; the three Paracétamol lots appear in date order: day(-10),
        // day(30), day(200).
        assertEquals("Compresses\n10\n" + day(500) + "\nGants\n0\n" + day(600) + "\nParacétamol\n5\n" + day(-10)
                + "\nParacétamol\n4\n" + day(30) + "\nParacétamol\n20\n" + day(200) + "\n", Helper.screen(activity.rvArticle));
    }

    @Test
    public void aQuantityWithADecimalPartKeepsItsPoint() throws Exception {
        // 10.05 shows with a point, while amounts on the other screens, such as 16,500, use a
        // comma.
        activity.articleAdapter.getItem(0).setQuantite(10.05);
        activity.articleAdapter.notifyDataSetChanged();
        Helper.waitFor(() -> Helper.screen(activity.rvArticle).startsWith("Compresses\n10.05\n"));
    }

    @Test
    public void theBackKeyClosesTheSearchWithoutANewQueue() {
        // Taken before pressing back, so the later check shows that the count from
        // Helper.dispatchers did not grow.
        long dispatchers = Helper.dispatchers();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(Helper.dispatchers() <= dispatchers);
    }

    @Test
    public void typingFiltersByCodeOrDesignationAndDeletingWidensAgain() throws Exception {
        // a2 matches the code A2 despite the case difference, leaving Compresses alone.
        type("a2");
        Helper.waitFor(() -> activity.articleAdapter.getItemCount() == 1);
        assertEquals("Compresses", activity.articleAdapter.getItem(0).getDesignation());
        // c matches four lots: Compresses and the three Paracétamol lots.
        type("c");
        Helper.waitFor(() -> activity.articleAdapter.getItemCount() == 4);
        // cé narrows the list to the three Paracétamol lots.
        type("cé");
        Helper.waitFor(() -> activity.articleAdapter.getItemCount() == 3);
        // Clearing the text brings all five lots back.
        type("");
        Helper.waitFor(() -> activity.articleAdapter.getItemCount() == 5);
    }

    @Test
    public void aLotNotAskedForOrOutOfStockIsRefused() throws Exception {
        // Compresses is not in the pick list; Gants is, but its lot holds 0.
        Helper.click(activity, "Compresses");
        assertEquals("Compresses n'existe pas dans la demande", Helper.alert());
        Helper.click(activity, "Gants");
        assertEquals("Gants n'est pas disponible en Stock", Helper.alert());
    }

    @Test
    public void aLotInStockGoesBackWithItsCodeAndDate() {
        // Child 3 is the Paracétamol lot of 4 dated day(30), so code A1 and that date go back.
        activity.rvArticle.getChildAt(3).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("A1", shadowOf(activity).getResultIntent().getStringExtra("code"));
        assertEquals(day(30), shadowOf(activity).getResultIntent().getStringExtra("date"));
    }
}
