/*
 * Screen for starting a pharmacy transfer: onCreate reads the active user and that user's clinic
 * from the local DAOs, builds a side drawer with a logout item, and then asks the clinic's REST
 * server for starting values. A successful init response fills the voucher number and the three
 * date fields, then triggers the depot request, and the depot list fills the searchable
 * destination spinner. Picking a depot asks the server for that depot's last inventory date and
 * puts it in the start date field. Continuing checks the chosen depot, copies the two date fields
 * into the InitAjout object, and sends it with the Depot to ListQuittanceActivity. An OK result
 * from that screen runs the whole init chain again. Every request goes through the one Volley
 * queue this activity owns and carries the user's token as an x-auth-token header.
 */
package com.ixsalin.clinisys.transfert.pharmacie.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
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
import com.ixsalin.clinisys.transfert.pharmacie.helper.DateFunction;
import com.ixsalin.clinisys.transfert.pharmacie.helper.VolleyFunction;
import com.ixsalin.clinisys.transfert.pharmacie.model.Clinique;
import com.ixsalin.clinisys.transfert.pharmacie.model.Depot;
import com.ixsalin.clinisys.transfert.pharmacie.model.InitAjout;
import com.ixsalin.clinisys.transfert.pharmacie.model.User;
import com.ixsalin.clinisys.transfert.pharmacie.webservice.REST;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AjoutTransfertActivity extends AppCompatActivity {
    EditText txtNumBon, txtDate, txtdateDu, txtdateAu;
    Toolbar toolbar;

    DatePickerDialog datePickerDialogDu, datePickerDialogAu;

    SearchableSpinner spinnerDestination;
    Drawer result;
    /**
     * Placeholder instances; onCreate replaces both with stored data before any request or drawer
     * code reads them.
     */
    Clinique clinique = new Clinique();
    User user = new User();
    UserDAO userDAO;
    CliniqueDAO cliniqueDAO;
    final Gson gson = new Gson();

    /**
     * Replaced wholesale by each init response; its Du and Au are overwritten from the text fields
     * just before it is handed to the next screen.
     */
    InitAjout initAjout = new InitAjout();
    /**
     * Kept index-aligned with the spinner's labels, with a blank Depot at index 0, so a spinner
     * position can be used directly as a list index.
     */
    ArrayList<Depot> depots = new ArrayList<>();
    final String TAG = "AjoutTransfert_TAG";

    /**
     * Back the two date pickers; they are rebuilt from the displayed text after each init
     * response, so the pickers open on the server's dates.
     */
    Calendar calendarDu, calendarAu;
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The queue must exist before initAjout runs at the end of onCreate, because every request
        // in this screen is added to it.
        requestQueue = Volley.newRequestQueue(this);
        setContentView(R.layout.activity_ajout_transfert);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        txtNumBon = (EditText) findViewById(R.id.txtNumBon);
        txtDate = (EditText) findViewById(R.id.txtDate);
        txtdateDu = (EditText) findViewById(R.id.txtdateDu);
        txtdateAu = (EditText) findViewById(R.id.txtdateAu);

        spinnerDestination = (SearchableSpinner) findViewById(R.id.spinnerDestination);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        cliniqueDAO = new CliniqueDAO(getBaseContext());
        userDAO = new UserDAO(getBaseContext());

        // The user supplies the token for request headers and the clinic code; the clinic supplies
        // the base URL, so both must be loaded before the drawer and requests.
        user = userDAO.getUserActive();

        clinique = cliniqueDAO.getCliniqueByCodeCli(user.getCodeCli());

        calendarDu = Calendar.getInstance();
        calendarAu = Calendar.getInstance();

        getMenuDrawer(savedInstanceState);
        initAjout();
    }

    public void openListeQuittanceActivity(View view) {
        try {
            // Spinner positions map straight onto depots because the labels were built in list
            // order; position 0 is the blank placeholder Depot.
            Depot depot = depots.get(spinnerDestination.getSelectedItemPosition());
            // An empty depot code means the placeholder is selected, so no destination has been
            // chosen.
            if (depot.getCodDep().length() == 0)
                Alerte.getAlerte(this, false, "Veuillez choisir un dépot");
            else if (!depot.getOuvrenouvex())
            {
                // Dates are taken from the text fields rather than the calendars, so a date set by
                // a picker or by the last-inventory lookup is what gets sent.
                this.initAjout.setDu(DateFunction.convertStringToTimestamp(this.txtdateDu.getText().toString()));
                this.initAjout.setAu(DateFunction.convertStringToTimestamp(this.txtdateAu.getText().toString()));
                Intent intent = new Intent(AjoutTransfertActivity.this, ListQuittanceActivity.class);
                intent.putExtra("InitAjout", initAjout);
                intent.putExtra("Depot", depot);
                // Request code 1 is the value onActivityResult checks before reloading.
                startActivityForResult(intent, 1);
            }
            else
                Alerte.getAlerte(this, false, depot.getDesDep() + " est en cours d'inventaire !");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void getSpinnerDestination() {
        spinnerDestination.setTitle("Choisir Destination : ");
        spinnerDestination.setPositiveButton("Fermer");
        spinnerDestination.setBackgroundColor(Color.parseColor("#FFFFFF"));
        ArrayList<String> labels = new ArrayList<String>();
        // Inventory-flagged depots keep their place in the list but get an "(Inv)" marker, which
        // keeps label indexes equal to depot indexes.
        for (int i = 0; i < depots.size(); i++)
            if(depots.get(i).getOuvrenouvex())
                labels.add(depots.get(i).getDesDep() + " (Inv)");
            else
                labels.add(depots.get(i).getDesDep());
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, labels);
        spinnerDestination.setAdapter(adapter);
        spinnerDestination.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id)
            {
                // Position 0 is the placeholder, so it triggers no lookup; every other selection
                // starts a request that may overwrite the start date.
                if(position > 0)
                    getLastDateInventaire((depots.get(position).getCodDep()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });
    }

    public void openSpinnerDestination(View view) {
        // Simulated ACTION_UP touch to open the searchable spinner
        MotionEvent me = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0);
        spinnerDestination.dispatchTouchEvent(me);
    }

    public void openDrawer(View view) {
        // result is assigned in getMenuDrawer, which onCreate calls before any click can reach
        // this method.
        result.openDrawer();
    }

    public void getMenuDrawer(Bundle savedInstanceState) {
        // L'en-tête du menu
        AccountHeader headerResult = new AccountHeaderBuilder()
                .withActivity(this)
                .withHeaderBackground(R.drawable.header)
                .withTextColor(Color.parseColor("#FFFFFF"))
                .addProfiles(
                        new ProfileDrawerItem().withName(user.getUserName()).withIcon(getResources().getDrawable(R.drawable.circled_user_100_white)).withEmail(clinique.getNomCli())
                )
                .withOnAccountHeaderListener(new AccountHeader.OnAccountHeaderListener() {
                    @Override
                    public boolean onProfileChanged(View view, IProfile profile, boolean currentProfile) {
                        // Returning false leaves the header's default profile handling in place.
                        return false;
                    }
                })
                .build();

        // Le menu
        result = new DrawerBuilder()
                .withActivity(this)
                .withAccountHeader(headerResult)
                .withFullscreen(true)
                .addDrawerItems(
                        new PrimaryDrawerItem().withName("Déconnexion").withIcon(FontAwesome.Icon.faw_sign_out_alt).withIdentifier(1)
                )
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        // Identifier 1 is the only item added, the logout entry.
                        if (drawerItem.getIdentifier() == 1) // Déconnexion
                        {
                            // Logout removes the stored user for this clinic code, opens the login
                            // screen with the clinic, and finishes this screen so Back does not
                            // return to it.
                            userDAO.deleteUserByCodeCli(clinique.getCodCli());
                            Intent intent1 = new Intent(AjoutTransfertActivity.this, LoginActivity.class);
                            intent1.putExtra("Clinique", clinique);
                            startActivity(intent1);
                            finish();
                            return true;
                        }
                        return false;
                    }
                })
                .withSavedInstance(savedInstanceState)
                .build();
    }

    public void initAjout() {
        // Runs from onCreate, from the refresh button and after an OK result; each run also
        // reloads the depot list through the success handler.
        String URL = clinique.getUrlCli() + REST.INITAJOUT;
        StringRequest strReq = new StringRequest(Request.Method.GET,
                URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    Log.d(TAG, response);

                    // The parsed object replaces the field entirely, so values set on the previous
                    // instance are dropped.
                    initAjout = gson.fromJson(response, InitAjout.class);

                    txtNumBon.setText(initAjout.getNumbon());

                    txtdateAu.setText(DateFunction.getDate(initAjout.getAu()));
                    txtdateDu.setText(DateFunction.getDate(initAjout.getDu()));
                    // The calendars are parsed back from the formatted text so that the pickers
                    // open on the same dates the fields show.
                    calendarDu = DateFunction.getDateCalender(txtdateDu.getText().toString());
                    calendarAu = DateFunction.getDateCalender(txtdateAu.getText().toString());

                    txtDate.setText(DateFunction.getDate(initAjout.getDate()));

                    // The depot request is chained here, so it is sent only after a successful
                    // init response, and a failed init leaves the spinner unfilled.
                    getListDepot();

                } catch (JsonSyntaxException e) {
                    // Only malformed JSON is caught; the raw response has already been logged
                    // above for diagnosis.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Error: " + error.getMessage());
                // The shared error helper returns a boolean; the generic alert is shown only when
                // it returns false.
                if (!VolleyFunction.onErrorMessage(AjoutTransfertActivity.this, getBaseContext(), error, clinique, userDAO))
                    Alerte.getAlerte(AjoutTransfertActivity.this, false, "Une erreur est survenue !");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // The token is read from user each time the queue builds the headers, so every
                // request carries the active user's token.
                headers.put("x-auth-token", user.getToken());
                return headers;
            }
        };
        // Adding request to request queue
        requestQueue.add(strReq);
    }

    public void getListDepot() {
        String URL = clinique.getUrlCli() + REST.DEPOT;
        Log.d(TAG, URL);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d(TAG, response);

                // Gson needs the TypeToken to keep the List<Depot> element type, which erasure
                // would otherwise lose.
                depots = gson.fromJson(response, new TypeToken<List<Depot>>() {
                }.getType());

                // Empty first entry: no destination chosen
                depots.add(0, new Depot());
                // The adapter and listener are rebuilt on each load so the labels match the new
                // list.
                getSpinnerDestination();
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Error: " + error.getMessage());
                // Unlike initAjout, the helper's return value is ignored here, so no generic alert
                // follows a failed depot load.
                VolleyFunction.onErrorMessage(AjoutTransfertActivity.this, getBaseContext(), error, clinique, userDAO);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("x-auth-token", user.getToken());
                return headers;
            }
        };

        requestQueue.add(stringRequest);
    }

    public void setupDateDu(View v) {
        datePickerDialogDu = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        // The picker's month is zero-based like Calendar's, so picking 5 March
                        // gives monthOfYear 2 and sets the calendar directly; storing it makes the
                        // picker reopen on the chosen date.
                        calendarDu.set(year, monthOfYear, dayOfMonth);
                        txtdateDu.setText(DateFunction.getDateString(calendarDu));
                    }
                },
                calendarDu.get(Calendar.YEAR),
                calendarDu.get(Calendar.MONTH),
                calendarDu.get(Calendar.DAY_OF_MONTH)
        );

        datePickerDialogDu.setThemeDark(false);
        datePickerDialogDu.showYearPickerFirst(false);
        datePickerDialogDu.setAccentColor(Color.parseColor("#2770B0"));
        datePickerDialogDu.setTitle("Choisir Date");
        datePickerDialogDu.show(getFragmentManager(), "DatePickerDialog");
    }

    public void setupDateAu(View v) {
        datePickerDialogAu = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        // Same flow as the start date: the end calendar is updated first, then the
                        // field is formatted from it.
                        calendarAu.set(year, monthOfYear, dayOfMonth);
                        txtdateAu.setText(DateFunction.getDateString(calendarAu));
                    }
                },
                calendarAu.get(Calendar.YEAR),
                calendarAu.get(Calendar.MONTH),
                calendarAu.get(Calendar.DAY_OF_MONTH)
        );

        datePickerDialogAu.setThemeDark(false);
        datePickerDialogAu.showYearPickerFirst(false);
        datePickerDialogAu.setAccentColor(Color.parseColor("#2770B0"));
        datePickerDialogAu.setTitle("Choisir Date");
        datePickerDialogAu.show(getFragmentManager(), "DatePickerDialog");
    }

    public void refreshView(View v) {
        // Refreshing restarts the full init chain, which also reloads the depot list and rebuilds
        // the spinner.
        initAjout();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result for request code 1 with RESULT_OK reloads the form; a cancelled or other
        // result keeps the current values.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                initAjout();
            }
        }
    }

    public void getLastDateInventaire(String codeDepot) {
        // The depot code is appended as the codeDepot query parameter to the clinic's
        // last-inventory endpoint.
        String URL = clinique.getUrlCli() + REST.LAST_DATE_INVENTAIRE + "?codeDepot=" + codeDepot;
        Log.d(TAG, URL);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d(TAG, response);
                // A non-empty body is read as a long and formatted by DateFunction.getDate; an
                // empty body means no inventory date, so the field shows the date held in
                // calendarDu.
                if (!response.isEmpty()) {
                    txtdateDu.setText(DateFunction.getDate(Long.parseLong(response)));
                } else {

                    txtdateDu.setText(DateFunction.getDateString(calendarDu));
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Error: " + error.getMessage());
                // As in getListDepot, a failed lookup goes only to the shared helper, and the
                // start date field is left unchanged.
                VolleyFunction.onErrorMessage(AjoutTransfertActivity.this, getBaseContext(), error, clinique, userDAO);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("x-auth-token", user.getToken());
                return headers;
            }
        };

        requestQueue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        // The screen's queue stops with it, so its dispatcher threads end.
        requestQueue.stop();
        super.onDestroy();
    }
}
