/*
 * Sets up the login screen with its own Volley queue and two DAOs, then fixes the target clinic
 * once: the serialized "Clinique" extra if the Intent has one, else a clinic built from Config.
 * login checks the two fields and posts them to that clinic's login address. On success it stores
 * the clinic, then the user with the returned token, opens AjoutTransfertActivity and closes
 * itself. On failure it hands the error to VolleyFunction.onErrorMessage first, and shows a
 * generic alert only when that call returns false.
 */
package com.ixsalin.clinisys.transfert.pharmacie.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixsalin.clinisys.transfert.pharmacie.R;
import com.ixsalin.clinisys.transfert.pharmacie.dao.CliniqueDAO;
import com.ixsalin.clinisys.transfert.pharmacie.dao.UserDAO;
import com.ixsalin.clinisys.transfert.pharmacie.helper.Alerte;
import com.ixsalin.clinisys.transfert.pharmacie.helper.VolleyFunction;
import com.ixsalin.clinisys.transfert.pharmacie.model.Clinique;
import com.ixsalin.clinisys.transfert.pharmacie.model.User;
import com.ixsalin.clinisys.transfert.pharmacie.param.Config;
import com.ixsalin.clinisys.transfert.pharmacie.webservice.REST;

/**
 * Logs a user in to the clinic handed in the "Clinique" extra, or else to the one of Config. The
 * token the server answers is stored with the user, who becomes the active one.
 */
public class LoginActivity extends AppCompatActivity {

    EditText txtUserName, txtPassword;
    Clinique clinique;
    CliniqueDAO cliniqueDAO;
    UserDAO userDAO;
    RequestQueue requestQueue;
    final String TAG = "Login_TAG";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each instance of the screen gets a queue of its own, which onDestroy stops.
        requestQueue = Volley.newRequestQueue(this);
        setContentView(R.layout.activity_login);
        txtUserName = (EditText) findViewById(R.id.txtUserName);
        txtPassword = (EditText) findViewById(R.id.txtPassword);

        cliniqueDAO = new CliniqueDAO(getBaseContext());
        userDAO = new UserDAO(getBaseContext());

        // The extra is null when the screen starts without it, for example from the launcher.
        clinique = (Clinique) getIntent().getSerializableExtra("Clinique");
        if (clinique == null) {
            clinique = new Clinique();
            // idCli and codCli get the same code, so the row addClinique writes is the one
            // getCliniqueByCodeCli later finds.
            clinique.setIdCli(Config.CODE_CLINIQUE);
            clinique.setCodCli(Config.CODE_CLINIQUE);
            clinique.setNomCli(Config.NOM_CLINIQUE);
            clinique.setUrlCli(Config.URL_CLINIQUE);
        }
    }

    /**
     * The View parameter lets the layout bind this method as the click handler of its button,
     * labelled "Connexion" in the tests.
     */
    public void login(View view) {
        // The user name is trimmed but the password is not, so spaces in a password are kept;
        // userName is final because the listener reads it.
        final String userName = txtUserName.getText().toString().trim();
        String password = txtPassword.getText().toString();
        // A name made only of spaces counts as empty here, and then no request is sent at all.
        if (userName.isEmpty() || password.isEmpty()) {
            Alerte.getAlerte(this, false, "Veuillez saisir le nom d'utilisateur et le mot de passe");
            return;
        }
        // Uri.encode escapes reserved characters, so a password such as "a&b" is sent as "a%26b"
        // and cannot split the query; with "pharma" and "pharma" the tail is
        // "username=pharma&password=pharma".
        String url = clinique.getUrlCli() + REST.LOGIN + "username=" + Uri.encode(userName)
                + "&password=" + Uri.encode(password);
        // The POST has no body, and the whole text of a successful answer is taken as the token.
        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String token) {
                User user = new User();
                user.setUserName(userName);
                user.setCodeCli(clinique.getCodCli());
                user.setToken(token);
                // The clinic is written before the user; addUser then marks every other user
                // inactive and replaces the user stored for this clinic code.
                cliniqueDAO.addClinique(clinique);
                userDAO.addUser(user);
                startActivity(new Intent(LoginActivity.this, AjoutTransfertActivity.class));
                // finish removes the login screen from the back stack, so Back from the next
                // screen does not return here.
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // getMessage can be null, which is then logged as "Error: null".
                Log.e(TAG, "Error: " + error.getMessage());
                // onErrorMessage receives the clinic and userDAO; a true result means it has
                // already dealt with the error.
                if (!VolleyFunction.onErrorMessage(LoginActivity.this, getBaseContext(), error, clinique, userDAO))
                    Alerte.getAlerte(LoginActivity.this, false, "Une erreur est survenue !");
            }
        });
        requestQueue.add(strReq);
    }

    @Override
    protected void onDestroy() {
        // The screen's queue stops with it, so its dispatcher threads end.
        requestQueue.stop();
        super.onDestroy();
    }
}
