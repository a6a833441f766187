package com.ixsalin.clinisys.transfert.pharmacie;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.NetworkDispatcher;
import com.ixsalin.clinisys.transfert.pharmacie.dao.CliniqueDAO;
import com.ixsalin.clinisys.transfert.pharmacie.dao.UserDAO;
import com.ixsalin.clinisys.transfert.pharmacie.model.Clinique;
import com.ixsalin.clinisys.transfert.pharmacie.model.User;
import com.ixsalin.clinisys.transfert.pharmacie.param.Config;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import clinicserver.ClinicServer;

/**
 * Base of the tests: starts the clinic's server stand-in with the tests' data around each test;
 * waits for Volley's answers and reads the screen.
 */
public class Helper {

    protected ClinicServer server;

    @Before
    public void startServer() throws Exception {
        try (InputStream in = Helper.class.getResourceAsStream("/data.json")) {
            server = new ClinicServer(0, new String(in.readAllBytes(), StandardCharsets.UTF_8));
            Config.URL_CLINIQUE = "http://127.0.0.1:" + server.getPort();
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Logs "pharma" in on the server and stores the clinic and the user, as LoginActivity does. */
    public static void loggedIn() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(Config.URL_CLINIQUE + "/transfert/login?username=pharma&password=pharma").openConnection();
        connection.setRequestMethod("POST");
        Clinique clinique = new Clinique();
        clinique.setIdCli(Config.CODE_CLINIQUE);
        clinique.setCodCli(Config.CODE_CLINIQUE);
        clinique.setNomCli(Config.NOM_CLINIQUE);
        clinique.setUrlCli(Config.URL_CLINIQUE);
        new CliniqueDAO(RuntimeEnvironment.getApplication()).addClinique(clinique);
        User user = new User();
        user.setUserName("pharma");
        user.setCodeCli(Config.CODE_CLINIQUE);
        user.setToken(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        new UserDAO(RuntimeEnvironment.getApplication()).addUser(user);
    }

    /** A day counted from today, as the screens show it. */
    public static String day(int fromToday) {
        return java.time.LocalDate.now().plusDays(fromToday).format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("timed out");
    }

    /** Volley's live network threads: each request queue starts its own. */
    public static long dispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread instanceof NetworkDispatcher && thread.isAlive()).count();
    }

    /** Waits for an alert (Alerte.getAlerte), closes it and gives its message. */
    public static String alert() throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString().matches("Erreur|Succès"));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.dismiss();
        return dialog.getContentView().getText().toString();
    }

    /** Answers the confirmation on screen: OK or Annuler. */
    public static void confirm(boolean ok) throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(ok ? DialogAction.POSITIVE : DialogAction.NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view that shows this text, as a person taps it. */
    public static void click(Activity activity, String text) {
        java.util.ArrayList<View> views = new java.util.ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        View view = views.get(0);
        while (!view.isClickable() && view.getParent() instanceof View)
            view = (View) view.getParent();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts and hints of a view tree, one a line, as a person reads the screen. */
    public static String screen(View view) {
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            TextView textView = (TextView) view;
            String shown = textView.getText().length() > 0 ? textView.getText().toString() : textView.getHint() != null ? "[" + textView.getHint() + "]" : "";
            if (!shown.isEmpty())
                text.append(shown).append('\n');
        }
        if (view instanceof ViewGroup && !(view instanceof android.widget.AdapterView))
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                text.append(screen(((ViewGroup) view).getChildAt(i)));
        return text.toString();
    }

    public static String screen(Activity activity) {
        return screen(activity.getWindow().getDecorView());
    }
}
