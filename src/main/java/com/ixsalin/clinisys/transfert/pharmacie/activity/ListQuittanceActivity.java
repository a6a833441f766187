/*
 * Shows the receipts (quittances) for one transfer voucher and destination depot, then hands them
 * to ListRecupActivity. onCreate reads the InitAjout and Depot extras and loads the active user
 * and that user's clinic. It then either offers to resume receipts saved earlier in
 * RecuperationDAO or fetches a fresh list from the clinic server. getListQuittances replaces the
 * shared quittances list and rebuilds the adapter, after which checkedQuittances ticks every row
 * and the master checkbox. setBtnValider forwards the list with request code 1, and
 * onActivityResult passes an OK result back to this screen's caller and closes the screen.
 */
package com.ixsalin.clinisys.transfert.pharmacie.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixsalin.clinisys.transfert.pharmacie.R;
import com.ixsalin.clinisys.transfert.pharmacie.adapter.QuittanceAdapter;
import com.ixsalin.clinisys.transfert.pharmacie.dao.CliniqueDAO;
import com.ixsalin.clinisys.transfert.pharmacie.dao.RecuperationDAO;
import com.ixsalin.clinisys.transfert.pharmacie.dao.UserDAO;
import com.ixsalin.clinisys.transfert.pharmacie.helper.Alerte;
import com.ixsalin.clinisys.transfert.pharmacie.helper.DateFunction;
import com.ixsalin.clinisys.transfert.pharmacie.helper.OtherFunction;
import com.ixsalin.clinisys.transfert.pharmacie.helper.VolleyFunction;
import com.ixsalin.clinisys.transfert.pharmacie.model.Clinique;
import com.ixsalin.clinisys.transfert.pharmacie.model.Depot;
import com.ixsalin.clinisys.transfert.pharmacie.model.InitAjout;
import com.ixsalin.clinisys.transfert.pharmacie.model.Quittance;
import com.ixsalin.clinisys.transfert.pharmacie.model.Recuperation;
import com.ixsalin.clinisys.transfert.pharmacie.model.Recuperations;
import com.ixsalin.clinisys.transfert.pharmacie.model.User;
import com.ixsalin.clinisys.transfert.pharmacie.webservice.REST;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListQuittanceActivity extends AppCompatActivity {

    /**
     * Master checkbox; its listener sets the satisfait flag of every loaded receipt to the box's
     * state.
     */
    public CheckBox checkSatisfait;

    public CliniqueDAO cliniqueDAO;
    public UserDAO userDAO;
    public Clinique clinique = new Clinique();
    public User user = new User();

    RecyclerView rvQuittance;
    QuittanceAdapter quittanceAdapter;
    SwipeRefreshLayout swipeRefreshLayout;
    RecuperationDAO recuperationDAO;
    InitAjout initAjout;
    Depot depot;
    TextView txtDescrip;
    /**
     * HTML summary built once in onCreate; it is shown in txtDescrip and also passed unchanged as
     * the desc extra to ListRecupActivity.
     */
    String desc = "";

    final Gson gson = new Gson();
    final String TAG = "ListQuittance_TAG";

    StringRequest strReq;

    /**
     * Shared by the fetch, the checkbox and the Valider action; a successful fetch replaces it
     * with the parsed list, and the resume path replaces it with the saved receipt numbers.
     */
    ArrayList<Quittance> quittances = new ArrayList<>();
    public RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One Volley queue per screen, created before any fetch so getListQuittances can enqueue
        // from onCreate.
        requestQueue = Volley.newRequestQueue(this);
        setContentView(R.layout.activity_list_quittance);
        txtDescrip = (TextView)findViewById(R.id.txtDescrip);
        rvQuittance = (RecyclerView)findViewById(R.id.rvQuittance);
        checkSatisfait = (CheckBox)findViewById(R.id.checkSatisfait);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        initAjout = (InitAjout)getIntent().getSerializableExtra("InitAjout");
        depot = (Depot) getIntent().getSerializableExtra("Depot");

        recuperationDAO = new RecuperationDAO(getBaseContext());

        cliniqueDAO = new CliniqueDAO(getBaseContext());
        userDAO = new UserDAO(getBaseContext());
        user = userDAO.getUserActive();

        // The clinic is looked up by the active user's clinic code; its base URL prefixes every
        // request built here.
        clinique = cliniqueDAO.getCliniqueByCodeCli(user.getCodeCli());

        // Each date passes through DateFunction.getDate, and the <b> and <br> tags are rendered by
        // OtherFunction.fromHtml, giving three lines: number and date, period, destination.
        desc = "N° <b>" + initAjout.getNumbon() + "</b> Date : <b>" + DateFunction.getDate(initAjout.getDate()) + "</b><br>" +
                "Du : <b>" + DateFunction.getDate(initAjout.getDu()) + "</b> Au : <b>"+ DateFunction.getDate(initAjout.getAu()) +"</b><br>" +
                "Destination : <b>" +depot.getDesDep() + "</b>";

        txtDescrip.setText(OtherFunction.fromHtml(desc));

        // Saved recovery rows for this depot, user and clinic; the depot code comes first here but
        // last in the delete call below.
        final Recuperations recuperations = recuperationDAO.getListRecupByUserAndCodCliAndCodDep(depot.getCodDep(), user.getUserName(), user.getCodeCli());

        // The resume prompt appears only when saved receipt numbers exist and at least one saved
        // row has a positive quantity; otherwise the list is fetched straight away.
        // autoDismiss(false) leaves closing to each button handler.
        if(recuperations.getListNumBon().size() > 0 && haveQte(recuperations.getRecuperations())) {
            new MaterialDialog.Builder(this)
                    .title("Confirmation")
                    .content("Voulez-vous récupérer les quittances sauvegardées ?")
                    .positiveText("OK")
                    .negativeText("Annuler")
                    .autoDismiss(false)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Resume path: the saved receipts replace the list and the screen goes
                            // straight to ListRecupActivity without a server fetch; setBtnValider
                            // takes a View only for layout onClick binding, so null is passed.
                            quittances = recuperations.getListNumBon();
                            setBtnValider(null);
                            dialog.dismiss();
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            // Discard path: fetch fresh receipts for the voucher's period and
                            // depot, and drop the saved rows.
                            getListQuittances(DateFunction.getDate(initAjout.getDu()), DateFunction.getDate(initAjout.getAu()), depot.getCodDep());
                            // The delete runs after the fetch has been queued.
                            recuperationDAO.deleteListRecupByUserAndCodCliAndCodDep(user.getUserName(), user.getCodeCli(), depot.getCodDep());
                        }
                    })
                    .show();
        }else {
            getListQuittances(DateFunction.getDate(initAjout.getDu()), DateFunction.getDate(initAjout.getAu()), depot.getCodDep());

        }

        // CompoundButton calls this only when the state actually changes, so checkedQuittances
        // calling setChecked with the same value does not loop.
        checkSatisfait.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkedQuittances(isChecked);
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull to refresh refetches with the same period and depot; the in-flight list
                // request is cancelled by tag.
                getListQuittances(DateFunction.getDate(initAjout.getDu()), DateFunction.getDate(initAjout.getAu()), depot.getCodDep());
            }
        });
    }

    /**
     * Loads receipts for the period du to au and depot codDep. The list is cleared first, so until
     * the response arrives setBtnValider sees it empty and shows its alert.
     */
    public void getListQuittances(String du, String au, String codDep){
        swipeRefreshLayout.setRefreshing(true);
        quittances.clear();

        // The three values are concatenated into the query string as given, with no URL encoding.
        String url = clinique.getUrlCli()
                + REST.LISTEQUITTANCE
                + "du="+du
                +"&au="+au
                +"&codeDepot="+codDep;

        Log.d(TAG, url);

        strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, response);

                // Gson builds a new list from a JSON array of Quittance objects; the field now
                // points to that new list, so the adapter is rebuilt rather than notified.
                quittances = gson.fromJson(response, new TypeToken<List<Quittance>>(){}.getType());

                quittanceAdapter = new QuittanceAdapter(ListQuittanceActivity.this , quittances, ListQuittanceActivity.this);

                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
                rvQuittance.setLayoutManager(linearLayoutManager);
                rvQuittance.setItemAnimator(new DefaultItemAnimator());
                rvQuittance.setAdapter(quittanceAdapter);
                swipeRefreshLayout.setRefreshing(false);

                // Every loaded receipt starts marked satisfied, with the master box ticked.
                checkedQuittances(true);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefreshLayout.setRefreshing(false);
                // onErrorMessage returns true when it has handled the error itself; only otherwise
                // is the generic alert shown.
                if ( ! VolleyFunction.onErrorMessage(ListQuittanceActivity.this, getBaseContext(), error, clinique, userDAO)) {
                    Alerte.getAlerte(ListQuittanceActivity.this, false, "Une erreur est survenue !");
                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String>  params = new HashMap<>();
                // Each request authenticates with the active user's token in the x-auth-token
                // header.
                params.put("x-auth-token", user.getToken());

                return params;
            }
        };

        strReq.setTag("list");
        // Adding request to request queue
        DefaultRetryPolicy policy = new DefaultRetryPolicy(10*1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);
        // Cancelling by tag first means only the newest list request delivers a response, so
        // overlapping refreshes cannot overwrite a newer list with an older one.
        requestQueue.cancelAll("list");
        requestQueue.add(strReq);
    }

    /**
     * Bound from the layout's onClick; the View is unused.
     */
    public void finishActivity(View v){
        finish();
    }

    /**
     * Sets the master box and the satisfait flag of every receipt, then redraws. Before the first
     * successful fetch the adapter is null, so the notify throws; the catch swallows it after the
     * flags have already been set.
     */
    public void checkedQuittances(Boolean isChecked){
        checkSatisfait.setChecked(isChecked);
        try {


            for (int i = 0; i < quittances.size(); i++) {

                quittances.get(i).setSatisfait(isChecked);

            }
            quittanceAdapter.notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Opens ListRecupActivity with the description, voucher, depot and current receipts under
     * request code 1; with an empty list it shows an alert instead.
     */
    public void setBtnValider(View v){
        try {
            if (quittances.size() > 0) {

                Intent intent = new Intent(ListQuittanceActivity.this, ListRecupActivity.class);
                intent.putExtra("desc", desc);
                intent.putExtra("InitAjout", initAjout);
                intent.putExtra("Depot", depot);
                intent.putExtra("quittances", quittances);

                startActivityForResult(intent, 1);
            } else {
                Alerte.getAlerte(ListQuittanceActivity.this , false, "Pas de quittance a transféré !");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from ListRecupActivity propagates: this screen reports OK to its own
        // caller and closes, while any other result leaves the user here.
        if (requestCode == 1) {
            if(resultCode == Activity.RESULT_OK){
                setResult(Activity.RESULT_OK, new Intent());
                finish();
            }
        }
    }

    /**
     * True as soon as one saved row has a quantity above zero; an empty list gives false. Example:
     * quantities 0, 0, 3 stop at the third row and return true.
     */
    public Boolean haveQte(ArrayList<Recuperation> recuperations){
        Boolean isHaveQte = false;

        for (int i = 0; i < recuperations.size(); i++){
            if (recuperations.get(i).getQte() > 0){
                isHaveQte = true;
                break;
            }
        }

        return isHaveQte;
    }

    @Override
    protected void onDestroy() {
        // The screen's queue stops with it, so its dispatcher threads end.
        requestQueue.stop();
        super.onDestroy();
    }
}
