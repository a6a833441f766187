/*
 * Android screen where a user records the articles recovered for a depot transfer and then sends
 * them to the clinic's server. On creation it reuses the progress saved in the local store for the
 * active user, clinic and depot; if none is saved, it downloads the list for the satisfied
 * quittances received in the intent. A barcode scan of the form "code;date", or a result from the
 * search screen, opens a validation dialog. That dialog adds a quantity with an expiry date to the
 * matching article as a detail entry. Each add or delete rewrites the local store through
 * updateSqlLite and refreshes the adapter. Validation posts every detail entry as JSON, then
 * clears the local rows and finishes. The dialog's field references, the recuperations list and
 * dateServer are shared by these steps, so showAlerteDialogValidationArticle must run before
 * setupDate or the dialog callbacks can read its fields.
 */
package com.ixsalin.clinisys.transfert.pharmacie.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixsalin.clinisys.transfert.pharmacie.R;
import com.ixsalin.clinisys.transfert.pharmacie.adapter.RecuperationArticleAdapter;
import com.ixsalin.clinisys.transfert.pharmacie.dao.CliniqueDAO;
import com.ixsalin.clinisys.transfert.pharmacie.dao.RecuperationDAO;
import com.ixsalin.clinisys.transfert.pharmacie.dao.UserDAO;
import com.ixsalin.clinisys.transfert.pharmacie.helper.Alerte;
import com.ixsalin.clinisys.transfert.pharmacie.helper.DateFunction;
import com.ixsalin.clinisys.transfert.pharmacie.helper.KeyboardUtil;
import com.ixsalin.clinisys.transfert.pharmacie.helper.OtherFunction;
import com.ixsalin.clinisys.transfert.pharmacie.helper.VolleyFunction;
import com.ixsalin.clinisys.transfert.pharmacie.model.Article;
import com.ixsalin.clinisys.transfert.pharmacie.model.ArticlePost;
import com.ixsalin.clinisys.transfert.pharmacie.model.Clinique;
import com.ixsalin.clinisys.transfert.pharmacie.model.Depot;
import com.ixsalin.clinisys.transfert.pharmacie.model.InitAjout;
import com.ixsalin.clinisys.transfert.pharmacie.model.Quittance;
import com.ixsalin.clinisys.transfert.pharmacie.model.Recuperation;
import com.ixsalin.clinisys.transfert.pharmacie.model.RecuperationPost;
import com.ixsalin.clinisys.transfert.pharmacie.model.Recuperations;
import com.ixsalin.clinisys.transfert.pharmacie.model.User;
import com.ixsalin.clinisys.transfert.pharmacie.param.Config;
import com.ixsalin.clinisys.transfert.pharmacie.webservice.REST;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds one screen's state: the list being filled, the local-store DAOs, the Volley queue, and the
 * views of the most recent validation dialog.
 */
public class ListRecupActivity extends AppCompatActivity {

    public Clinique clinique = new Clinique();
    public User user = new User();
    /**
     * One entry per article to recover, each with a getDetails sublist of (quantity, expiry)
     * entries; the adapter is given this same list, so in-place changes show after
     * notifyDataSetChanged, while a server fetch replaces it and builds a new adapter.
     */
    public ArrayList<Recuperation> recuperations;
    public RecuperationArticleAdapter recuperationAdapter;
    public CliniqueDAO cliniqueDAO;
    public UserDAO userDAO;
    RecyclerView rvRecuperation;
    SwipeRefreshLayout swipeRefreshLayout;
    DatePickerDialog datePickerDialog;
    View btnValdier;
    String desc;
    /**
     * The dialog-related fields stay null until showAlerteDialogValidationArticle builds its first
     * dialog; each later dialog overwrites them, and setupDate and the OK callback read whichever
     * dialog was built last.
     */
    EditText txtDesignation, txtdatePeremp, txtQteAFacture, txtQteReste, txtCodeBarre;
    /**
     * Indeterminate progress dialog, built once in onCreate and shown again for each validation
     * post.
     */
    MaterialDialog dialog;

    TextView txtDescrip, txtminDatePeremp;
    Depot depot;
    InitAjout initAjout;

    /**
     * Replaced in onCreate by the intent extra; only entries whose getSatisfait is true are sent
     * to the server, both in the list request and in the final post.
     */
    ArrayList<Quittance> quittances = new ArrayList<>();
    final String TAG = "ListRecup_TAG";
    Calendar calendar;
    final Gson gson = new Gson();
    /**
     * Created on the main thread, so the delayed keyboard Runnable runs on the main thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Reference to the latest list request; it carries the "list" tag used to cancel earlier ones.
     */
    StringRequest strReq;
    /**
     * Starts at 1 until getDateServer answers, so an expiry check made before that response accepts
     * almost any date.
     */
    Long dateServer = 1L;
    /**
     * Local store of recovery progress, keyed by user name, clinic code and depot code.
     */
    RecuperationDAO recuperationDAO;
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any request is made, because getDateServer below already enqueues on it;
        // onDestroy stops it.
        requestQueue = Volley.newRequestQueue(this);
        setContentView(R.layout.activity_list_recup);
        txtDescrip = (TextView) findViewById(R.id.txtDescrip);
        rvRecuperation = (RecyclerView) findViewById(R.id.rvRecuperation);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        txtCodeBarre = (EditText) findViewById(R.id.txtCodeBarre);
        btnValdier = findViewById(R.id.btnValdier);
        // These extras are read without checks; depot, quittances and "desc" are used right away,
        // so the caller must supply all of them.
        initAjout = (InitAjout) getIntent().getSerializableExtra("InitAjout");
        depot = (Depot) getIntent().getSerializableExtra("Depot");
        quittances = (ArrayList<Quittance>) getIntent().getSerializableExtra("quittances");
        desc = getIntent().getExtras().getString("desc");


        txtDescrip.setText(OtherFunction.fromHtml(desc));

        calendar = Calendar.getInstance();

        cliniqueDAO = new CliniqueDAO(getBaseContext());
        userDAO = new UserDAO(getBaseContext());
        // The active user's token goes into every request header, and the clinic found by the
        // user's clinic code gives the base URL for every request.
        user = userDAO.getUserActive();
        clinique = cliniqueDAO.getCliniqueByCodeCli(user.getCodeCli());
        recuperationDAO = new RecuperationDAO(getBaseContext());
        // Asynchronous: onCreate continues at once, and dateServer keeps its initial value until
        // the response or the error arrives.
        getDateServer();
        // Looks up saved progress for this depot, user and clinic, so a screen reopened after an
        // interruption resumes instead of refetching.
        Recuperations recuperations = recuperationDAO.getListRecupByUserAndCodCliAndCodDep(depot.getCodDep(), user.getUserName(), user.getCodeCli());

        // A non-empty saved list of bon numbers means the saved lines are reused; otherwise the
        // lines come from the server.
        if (recuperations.getListNumBon().size() > 0) {
            this.recuperations = recuperations.getRecuperations();
            recuperationAdapter = new RecuperationArticleAdapter(this, this, this.recuperations);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
            rvRecuperation.setLayoutManager(mLayoutManager);
            rvRecuperation.setItemAnimator(new DefaultItemAnimator());
            rvRecuperation.setAdapter(recuperationAdapter);
        } else {
            getListDetailBonTransfert();
        }

        // Pull-to-refresh only stops the spinner; it does not reload the list.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(false);

            }
        });

        // Clicking clears and re-requests focus, then selects all, so the next scan replaces the
        // previous text instead of appending to it.
        txtCodeBarre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtCodeBarre.clearFocus();
                txtCodeBarre.requestFocus();
                txtCodeBarre.setSelectAllOnFocus(true);
                txtCodeBarre.selectAll();
            }
        });

        // setShowSoftInputOnFocus exists only from API 21, hence the check; on those versions
        // focusing the scan field does not raise the soft keyboard.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            txtCodeBarre.setShowSoftInputOnFocus(false);
        }


        txtCodeBarre.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // changed text from editTxt
                    String codartcodpft = s.toString().toLowerCase().trim().replace("\n", "").replace("demo", "");
                    // scanned input is expected as "code;date"
                    if (codartcodpft.contains(";")) {
                        // Example: a raw scan "ABC12;xxxxxxxxxx\n" becomes "abc12;xxxxxxxxxx",
                        // giving code "abc12" and a 10-character date; with nothing after the ';'
                        // split drops the empty part, index 1 throws, and the catch below skips
                        // the text rewrite.
                        String code = codartcodpft.split(";")[0].trim();
                        String date = codartcodpft.split(";")[1];
                        // Returns a blank Recuperation when no article matches, so the length test
                        // below tells a known article from an unknown one.
                        Recuperation recuperation = getDetailsByCode(code);
                        // Alerts fire only once the date part has exactly 10 characters, so a
                        // partially received scan stays silent; a full date with an unknown code
                        // gives the "does not exist" alert.
                        if (recuperation.getCodArt().length() > 0 && date.length() == 10) {
                            if (DateFunction.isDateValid(date)) {
                                // Compared with the server date, strictly earlier counts as
                                // expired; while dateServer is still 1 almost any valid date
                                // passes.
                                if (DateFunction.convertStringToTimestamp(date) < dateServer) {
                                    Alerte.getAlerte(ListRecupActivity.this, false, "Article Périmé");
                                } else {
                                    showAlerteDialogValidationArticle(recuperation, date);
                                }
                            } else Alerte.getAlerte(ListRecupActivity.this, false, "Date Invalide");
                        } else if (code.length() > 0 && date.length() == 10) {
                            Alerte.getAlerte(ListRecupActivity.this, false, "Article n'existe pas");
                        }
                    }
                    // The listener is removed while the field is rewritten, so setText does not
                    // re-enter afterTextChanged; it is added back at the end.
                    txtCodeBarre.removeTextChangedListener(this);
                    txtCodeBarre.setText(codartcodpft);
                    // Cursor moved to the end, then all text selected, so the next scan overwrites
                    // the normalized text.
                    txtCodeBarre.setSelection(txtCodeBarre.getText().length());
                    txtCodeBarre.selectAll();
                    txtCodeBarre.addTextChangedListener(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
        // Built here, but only shown by valider and dismissed by the post callbacks.
        dialog = new MaterialDialog.Builder(this)
                .title("Validation")
                .content("en cours ...")
                .progress(true, 0).build();

    }

    /**
     * Starts the search screen with request code 1 and the current list; the chosen code and date
     * come back through onActivityResult.
     */
    public void setBtnRecherche(View view) {
        Intent intent = new Intent(ListRecupActivity.this, RechercheArticleActivity.class);
        intent.putExtra("recuperations", recuperations);
        startActivityForResult(intent, 1);
    }

    /**
     * autoDismiss(false) leaves closing to the callbacks, which dismiss after valider has started
     * the post.
     */
    public void setBtnValider(final View view) {
        new MaterialDialog.Builder(this)
                .title("Confirmation")
                .content("Voulez-vous valider le transfert ?")
                .positiveText("OK")
                .negativeText("Annuler")
                .autoDismiss(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        valider(view);
                        dialog.dismiss();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * The button is disabled for 5 seconds whatever the outcome; it is re-enabled through
     * runOnUiThread because TimerTask runs on the Timer's own thread, not the UI thread.
     */
    public void valider(final View view) {
        view.setEnabled(false);
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.setEnabled(true);
                    }
                });
            }
        }, 5000L);

        dialog.show();
        // Header fields come from initAjout and the depot; the bon list holds only satisfied
        // quittances.
        RecuperationPost recuperationPost = new RecuperationPost();
        recuperationPost.setDu(initAjout.getDu());
        recuperationPost.setAu(initAjout.getAu());
        recuperationPost.setDate(initAjout.getDate());
        recuperationPost.setNumTransfert(initAjout.getNumbon());
        recuperationPost.setCodDep(depot.getCodDep());
        for (int i = 0; i < quittances.size(); i++) {
            if (quittances.get(i).getSatisfait()) {
                recuperationPost.getListNumbon().add(quittances.get(i).getNumBon());
            }
        }

        // One ArticlePost per detail entry, not per article: an article with details (5 units,
        // expiry A) and (3 units, expiry B) yields two posted rows, and articles with no details
        // send nothing.
        for (int i = 0; i < recuperations.size(); i++) {
            if (recuperations.get(i).getDetails().size() > 0) {
                for (int j = 0; j < recuperations.get(i).getDetails().size(); j++) {
                    Recuperation recuperation = recuperations.get(i).getDetails().get(j);
                    ArticlePost articlePost = new ArticlePost();
                    articlePost.setCode(recuperation.getCodArt());
                    articlePost.setQuantite(recuperation.getQte());
                    articlePost.setDatePeremption(recuperation.getDatePeremption());
                    // Avoir and qteARecup are read from the detail entry, which
                    // validateListeDetailsByCode copied from its parent article.
                    articlePost.setAvoir(recuperation.getAvoir());
                    articlePost.setQteARecup(recuperation.getQteARecup());
                    recuperationPost.getArticles().add(articlePost);
                }
            }

        }

        // Serialized once; getBody returns these bytes every time Volley asks for the body.
        final String json = gson.toJson(recuperationPost);
        Log.d(TAG, json);

        // With no detail entry in any article, nothing is sent; the progress dialog closes and the
        // user is asked to validate at least one article.
        if (recuperationPost.getArticles().size() > 0) {

            //construct our jsonRequest
            StringRequest jsonRequest = new StringRequest(Request.Method.POST, clinique.getUrlCli() + REST.TRANSFERT,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // On success the local rows for this user, clinic and depot are
                            // deleted, RESULT_OK is returned to the caller, and the screen closes.
                            dialog.dismiss();
                            recuperationDAO.deleteListRecupByUserAndCodCliAndCodDep(user.getUserName(), user.getCodeCli(), depot.getCodDep());
                            Alerte.getAlerte(ListRecupActivity.this, true, "Enregistrement effectué avec succès ");
                            Intent intent = new Intent();
                            ListRecupActivity.this.setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    }

                    , new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dialog.dismiss();
                    // The generic message is shown only when VolleyFunction.onErrorMessage returns
                    // false.
                    if (!VolleyFunction.onErrorMessage(ListRecupActivity.this, getBaseContext(), error, clinique, userDAO)) {
                        Alerte.getAlerte(ListRecupActivity.this, false, "Une erreur est survenue !");
                    }
                }
            }

            ) {
                @Override
                public byte[] getBody() throws AuthFailureError {
                    try {
                        // Sent as UTF-8 bytes to match the charset declared in getBodyContentType.
                        return json == null ? null : json.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", json, "utf-8");
                        return null;
                    }
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    // The response body is discarded: the success value is just the HTTP status as
                    // text, for example "200", and onResponse does not read it.
                    dialog.dismiss();
                    String responseString = "";
                    if (response != null) {
                        responseString = String.valueOf(response.statusCode);
                    }
                    return Response.success(responseString, HttpHeaderParser.parseCacheHeaders(response));
                }



                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    // The user's token is sent in the x-auth-token header, as in the other
                    // requests on this screen.
                    headers.put("x-auth-token", user.getToken());
                    return headers;
                }


                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }
            };
            // No caching, and a retry policy of 0 ms initial timeout with 0 retries, so the
            // transfer is attempted only once.
            jsonRequest.setShouldCache(false);
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonRequest);
            // Hides the keyboard once the post is queued.
            KeyboardUtil.hideSoftKeyboard(ListRecupActivity.this);

        }
        else {
            dialog.dismiss();
            Alerte.getAlerte(ListRecupActivity.this, false, "Veuillez valider au moins un article !");
        }
    }


    /**
     * Example: satisfied quittances B1 and B2 with depot D give a query of
     * "listNumbon=B1&listNumbon=B2&du=…&au=…&codDep=D" after the LISTRECUP path.
     */
    public void getListDetailBonTransfert() {
        swipeRefreshLayout.setRefreshing(true);
        ArrayList<String> listNumBonTransfert = new ArrayList<>();
        String params = "";
        for (int i = 0; i < quittances.size(); i++) {
            if (quittances.get(i).getSatisfait()) {
                params = params + "listNumbon=" + quittances.get(i).getNumBon() + "&";
                listNumBonTransfert.add(quittances.get(i).getNumBon());
            }
        }
        String du = DateFunction.getDate(initAjout.getDu());
        String au = DateFunction.getDate(initAjout.getAu());
        String codDep = depot.getCodDep();
        String url = clinique.getUrlCli() + REST.LISTRECUP + params + "du=" + du + "&au=" + au + "&codDep=" + codDep;
        Log.d(TAG, url);
        strReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d(TAG, response);

                        // Replaces the whole list with the server's version; it is saved locally
                        // before display, so a later reopening takes the saved-progress branch in
                        // onCreate.
                        recuperations = gson.fromJson(response,
                                new TypeToken<List<Recuperation>>() {
                                }.getType());

                        recuperationDAO.addListRecup(recuperations, quittances, user.getUserName(), depot.getCodDep(), clinique.getCodCli());
                        // A new adapter is needed because the list object itself was replaced;
                        // notifying the old adapter would not show it.
                        recuperationAdapter = new RecuperationArticleAdapter(ListRecupActivity.this, ListRecupActivity.this, recuperations);
                        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
                        rvRecuperation.setLayoutManager(mLayoutManager);
                        rvRecuperation.setItemAnimator(new DefaultItemAnimator());
                        rvRecuperation.setAdapter(recuperationAdapter);
                        swipeRefreshLayout.setRefreshing(false);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error the spinner stops and the list keeps whatever it held before.
                swipeRefreshLayout.setRefreshing(false);
                if (!VolleyFunction.onErrorMessage(ListRecupActivity.this, getBaseContext(), error, clinique, userDAO)) {
                    Alerte.getAlerte(ListRecupActivity.this, false, "Une erreur est survenue !");
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("x-auth-token", user.getToken());
                return headers;
            }


        };
        // Any list request still pending under the "list" tag is cancelled before this one is
        // added, so only the latest response fills the list.
        strReq.setTag("list");
        // Cancel outgoing requests
        requestQueue.cancelAll("list");
        // Adding request to request queue
        requestQueue.add(strReq);
    }

    /**
     * Quitting after OK deletes this user's saved progress for the clinic and depot, so unsent
     * scans are lost and the next opening downloads the list again.
     */
    public void finishActivity(View view) {
        new MaterialDialog.Builder(this)
                .title("Confirmation")
                .content("Voulez-vous quitter ?")
                .positiveText("OK")
                .negativeText("Annuler")
                .autoDismiss(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        recuperationDAO.deleteListRecupByUserAndCodCliAndCodDep(user.getUserName(), user.getCodeCli(), depot.getCodDep());
                        finish();
                        dialog.dismiss();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();

    }

    /**
     * The expiry lookup starts first, but its response is delivered later on the main thread,
     * after this method has assigned txtminDatePeremp below.
     */
    public void showAlerteDialogValidationArticle(final Recuperation recuperation, String date) {
        getDatePeremptions(recuperation.getCodArt(), date);
        MaterialDialog materialDialog = new MaterialDialog.Builder(this)
                .title("Validation Article : " + recuperation.getCodArt())
                .maxIconSize(40)
                .negativeText("Annuler")
                .positiveText("OK")
                .autoDismiss(false)
                .customView(R.layout.alerte_dialog_validation_article, true)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        //add quantité
                        if (txtQteAFacture.getText().toString().length() == 0) {
                            Alerte.getAlerte(ListRecupActivity.this, false, "Veuillez saisir une quantité");
                        } else if (Integer.parseInt(txtQteReste.getText().toString()) < Integer.parseInt(txtQteAFacture.getText().toString())) {
                            Alerte.getAlerte(ListRecupActivity.this, false, "Veuillez saisir une quantité inférieure ou égale à la quantité restante");
                        } else if ((recuperation.getQte() + Integer.parseInt(txtQteAFacture.getText().toString())) > recuperation.getQteDispARecup()) {
                            Alerte.getAlerte(ListRecupActivity.this, false, "Quantité à récupérer ne doit pas dépasser " + recuperation.getQteDispARecup());
                        } else if (Integer.parseInt(txtQteAFacture.getText().toString()) > 0) {
                            try {
                                if (DateFunction.isDateValid(txtdatePeremp.getText().toString())) {
                                    // Only perishable articles are rejected here, and a date equal
                                    // to the server date counts as expired.
                                    if (recuperation.getPerissable() && DateFunction.convertStringToTimestamp(txtdatePeremp.getText().toString()) <= dateServer) {
                                        Alerte.getAlerte(ListRecupActivity.this, false, "Article Périmé");
                                    } else {
                                        //add article
                                        validateListeDetailsByCode(recuperation.getCodArt(), txtQteAFacture.getText().toString(), DateFunction.convertStringToTimestamp(txtdatePeremp.getText().toString()));
                                        hideKeyboard(txtQteAFacture);
                                        // Clearing the scan field fires afterTextChanged with text
                                        // that has no ';', so only the normalizing rewrite runs.
                                        txtCodeBarre.setText("");
                                        dialog.dismiss();
                                    }
                                } else
                                    Alerte.getAlerte(ListRecupActivity.this, false, "Date Invalide !!");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Alerte.getAlerte(ListRecupActivity.this, false, "Veuillez saisir une quantité supérieure à Zéro");
                        }


                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        hideKeyboard(txtQteAFacture);
                        txtCodeBarre.setText("");
                        dialog.dismiss();
                    }
                })
                .build();
        // The custom view's fields are stored in activity fields so the OK callback, setupDate and
        // the expiry response can reach them.
        txtDesignation = (EditText) materialDialog.getView().findViewById(R.id.txtDesignationAlert);
        txtdatePeremp = (EditText) materialDialog.getView().findViewById(R.id.txtdatePerempAlert);
        txtminDatePeremp = (TextView) materialDialog.getView().findViewById(R.id.txtminDatePeremp);
        txtQteAFacture = (EditText) materialDialog.getView().findViewById(R.id.txtQteAFactureAlert);
        txtQteReste = (EditText) materialDialog.getView().findViewById(R.id.txtQteResteAlert);

        txtDesignation.setText(recuperation.getDesArt());
        txtdatePeremp.setText(date);
        txtQteAFacture.setText("1");
        txtQteAFacture.requestFocus();
        txtQteAFacture.selectAll();
        // Remaining = qteDispARecup - qte, for example 10 - 7 shows 3.
        txtQteReste.setText("" + (recuperation.getQteDispARecup() - recuperation.getQte()));
        txtQteAFacture.setImeOptions(EditorInfo.IME_ACTION_DONE);
        materialDialog.show();
        // Runs 500 ms after show() on the main thread to focus the quantity field and force the
        // soft keyboard open.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                txtQteAFacture.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInputFromWindow(txtQteAFacture.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
            }
        }, 500);

    }

    ////add List Detail
    public void validateListeDetailsByCode(String codArt, String qte, long datePeremption) {
        // Every article whose code matches, ignoring case, gets the quantity if its new total
        // stays within qteARecup. Example: details [(2, A)] plus 3 at A gives [(5, A)], with the
        // article going from 2 to 5; then 1 at B gives [(5, A), (1, B)] and 6.
        Log.e("Recuperation 1", recuperations.toString());
        for (int i = 0; i < recuperations.size(); i++) {
            if (recuperations.get(i).getCodArt().equalsIgnoreCase(codArt)) {
                Recuperation recuperation = recuperations.get(i);
                int qteTotal = recuperation.getQte() + Integer.valueOf(qte);

                // A total above qteARecup skips the add, the save and the refresh for this
                // article.
                if (qteTotal <= recuperation.getQteARecup()) {
                    recuperation.setQte(qteTotal);
                    // The article's own expiry is overwritten by the date of the latest addition.
                    recuperation.setDatePeremption(datePeremption);

                    // An article with no details yet gets its first entry with just the scanned
                    // quantity.
                    if (recuperation.getDetails().size() == 0) {
                        Recuperation detailsRecuperation = new Recuperation();
                        detailsRecuperation.setCodArt(recuperation.getCodArt());
                        detailsRecuperation.setDesArt(recuperation.getDesArt());
                        detailsRecuperation.setQteARecup(recuperation.getQteARecup());
                        detailsRecuperation.setQte(Integer.valueOf(qte));
                        detailsRecuperation.setDatePeremption(datePeremption);
                        detailsRecuperation.setAvoir(recuperation.getAvoir());
                        detailsRecuperation.setQteARecup(recuperation.getQteARecup());
                        recuperation.getDetails().add(detailsRecuperation);
                    } else {
                        boolean trouve = false;
                        for (int j = 0; j < recuperations.get(i).getDetails().size(); j++) {
                            // The trouve flag limits the merge to the first detail with the same
                            // expiry; timestamps are compared exactly, so equal date strings give
                            // equal values.
                            if (trouve == false && recuperations.get(i).getDetails().get(j).getDatePeremption() == datePeremption) {
                                Recuperation detailsRecuperation = new Recuperation();
                                detailsRecuperation.setCodArt(recuperation.getCodArt());
                                detailsRecuperation.setDesArt(recuperation.getDesArt());
                                detailsRecuperation.setQteARecup(recuperation.getQteARecup());
                                detailsRecuperation.setQte(Integer.valueOf(qte) + recuperations.get(i).getDetails().get(j).getQte());
                                detailsRecuperation.setDatePeremption(datePeremption);
                                detailsRecuperation.setAvoir(recuperation.getAvoir());
                                detailsRecuperation.setQteARecup(recuperation.getQteARecup());
                                // The matched detail is replaced by a new object holding the
                                // summed quantity, not changed in place.
                                recuperation.getDetails().set(j, detailsRecuperation);
                                trouve = true;
                            }
                        }

                        // A date not yet present becomes a new detail entry.
                        if (trouve == false) {
                            Recuperation detailsRecuperation = new Recuperation();
                            detailsRecuperation.setCodArt(recuperation.getCodArt());
                            detailsRecuperation.setDesArt(recuperation.getDesArt());
                            detailsRecuperation.setQteARecup(recuperation.getQteARecup());
                            detailsRecuperation.setQte(Integer.valueOf(qte));
                            detailsRecuperation.setDatePeremption(datePeremption);
                            detailsRecuperation.setAvoir(recuperation.getAvoir());
                            detailsRecuperation.setQteARecup(recuperation.getQteARecup());
                            recuperation.getDetails().add(detailsRecuperation);
                        }
                    }
                    // Persisted after each accepted add, then the adapter redraws from the mutated
                    // list.
                    updateSqlLite();
                    recuperationAdapter.notifyDataSetChanged();
                }
            }
        }
        Log.e("demandeRecuperation 2", recuperations.toString());
    }

    /**
     * Deletes by user, clinic and depot and then re-inserts the full list. The delete must come
     * first, or rows would be duplicated.
     */
    public void updateSqlLite() {
        recuperationDAO.deleteListRecupByUserAndCodCliAndCodDep(user.getUserName(), user.getCodeCli(), depot.getCodDep());
        recuperationDAO.addListRecup(recuperations, quittances, user.getUserName(), depot.getCodDep(), clinique.getCodCli());
    }


    /**
     * Asks the server for the article's records at Config.codeDepot, not at this screen's depot,
     * and compares the first record's expiry with the scanned date. Example: a quantity of 4.0
     * expiring before the scanned date shows "4 unité(s) avec une date plus proche" with that
     * record's date, a shake, a sound and a vibration.
     */
    public void getDatePeremptions(String codArt, final String date) {
        String url = clinique.getUrlCli() + REST.ARTICLE + codArt + "?codeDepot=" + Config.codeDepot;


        StringRequest jsonObjReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e("LIST_TAG", response);

                ArrayList<Article> articles = gson.fromJson(response,
                        new TypeToken<List<Article>>() {
                        }.getType());
                if (articles.size() > 0) {
                    Article article = articles.get(0);
                    Log.e("LIST_TAG", article.toString());


                    // An empty date skips the comparison and collapses the label; the record's
                    // expiry is a numeric string parsed as a millisecond timestamp.
                    if (date.length() > 0 && Long.valueOf(article.getDatePeremption()) < DateFunction.convertStringToTimestamp(date)) {
                        Date d = new Date(Long.valueOf(article.getDatePeremption()));
                        // The regex strips only a trailing ".0", so 4.0 becomes "4" while 4.5
                        // stays as it is.
                        String msg = String.valueOf(article.getQuantite()).replaceAll("\\.0$", "") + " unité(s) avec une date plus proche " + new SimpleDateFormat("dd/MM/yyyy").format(d);
                        if (msg.length() > 0) {
                            txtminDatePeremp.setText(msg);
                            final Animation shake = AnimationUtils.loadAnimation(ListRecupActivity.this, R.anim.shake);
                            txtminDatePeremp.startAnimation(shake);
                            Alerte.playSoundNotification(ListRecupActivity.this);
                            Alerte.vibrate(ListRecupActivity.this, 100);
                        }
                    } else {

                        // Collapsed through layout params rather than visibility, see hideView.
                        hideView(txtminDatePeremp);
                    }


                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!VolleyFunction.onErrorMessage(ListRecupActivity.this, getBaseContext(), error, clinique, userDAO)) {
                    Alerte.getAlerte(ListRecupActivity.this, false, "Une erreur est survenue !");
                }
            }
        }) {

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String parsed;
                try {
                    if (response != null) {
                        // The body is decoded as UTF-8 for the JSON parse; a null response becomes
                        // an empty string.
                        parsed = new String(response.data, "UTF-8");
                    } else {
                        parsed = "";
                    }
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                }
                return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
            }


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("x-auth-token", user.getToken());
                return headers;
            }


            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        // As with the post, no caching and no retries for this lookup.
        jsonObjReq.setShouldCache(false);
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        requestQueue.add(jsonObjReq);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // check that it is the article search with an OK result
        if (requestCode == 1) {
            if (resultCode == AppCompatActivity.RESULT_OK) {

                // get String data from Intent
                String code = data.getStringExtra("code");
                String date = data.getStringExtra("date");
                Recuperation recuperation = getDetailsByCode(code);
                showAlerteDialogValidationArticle(recuperation, date);


            }
        }
    }

    /**
     * First match wins, on codArt or on ansCodArt, ignoring case; && binds tighter than ||, so the
     * null check guards only the ansCodArt comparison. With no match, a fresh empty Recuperation
     * is returned, never null.
     */
    public Recuperation getDetailsByCode(final String code) {
        Recuperation recuperation = new Recuperation();
        for (int i = 0; i < recuperations.size(); i++) {
            if (recuperations.get(i).getCodArt().equalsIgnoreCase(code) || recuperations.get(i).getAnsCodArt() != null && recuperations.get(i).getAnsCodArt().equalsIgnoreCase(code)) {
                recuperation = recuperations.get(i);
                break;
            }
        }
        return recuperation;
    }

    /**
     * Hides the soft keyboard of the window that holds the given view.
     */
    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    /**
     * The response body must be a plain number; it is stored as the millisecond reference for
     * every expiry check and for the date picker's minimum.
     */
    public void getDateServer() {
        String url = clinique.getUrlCli() + REST.DATE;


        StringRequest strReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, response);
                        dateServer = Long.parseLong(response);


                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Error: " + error.getMessage());
                // On failure the device clock is used instead, so expiry checks do not stay on the
                // initial value of 1.
                dateServer = new Date().getTime();

                if (!VolleyFunction.onErrorMessage(ListRecupActivity.this, getBaseContext(), error, clinique, userDAO)) {
                    Alerte.getAlerte(ListRecupActivity.this, false, "Une erreur est survenue !");
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("x-auth-token", user.getToken());
                return headers;
            }
        };

        requestQueue.add(strReq);
    }

    /**
     * Collapses the view to 0×0 with LinearLayout params instead of hiding it; nothing here
     * restores its size.
     */
    void hideView(View view) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0);
        view.setLayoutParams(params);
    }

    /**
     * Needs the quantity field from a validation dialog already built; the picked date is written
     * into that dialog's date field.
     */
    public void setupDate(View view) {
        txtQteAFacture.requestFocus();
        hideKeyboard(txtQteAFacture);
        datePickerDialog = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        // The shared calendar keeps the chosen day, so the next picker opens on
                        // the last date picked rather than today.
                        calendar.set(year, monthOfYear, dayOfMonth);
                        txtdatePeremp.setText(DateFunction.getDateString(calendar));

                    }
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );
        // Dates before the server date cannot be picked; while dateServer is still 1 the minimum
        // is the epoch.
        Calendar startDate = Calendar.getInstance();
        startDate.setTime(DateFunction.getDateFromTimeStamp(dateServer));

        datePickerDialog.setMinDate(startDate);
        datePickerDialog.setThemeDark(false);
        datePickerDialog.showYearPickerFirst(false);
        datePickerDialog.setAccentColor(Color.parseColor("#2770B0"));
        datePickerDialog.setTitle("Choisir Date");
        datePickerDialog.show(
                getFragmentManager(),
                "DatePickerDialog"
        );
    }

    /**
     * The removed detail's quantity is subtracted from its article. Example: an article at 6 with
     * details (5, A) and (1, B) drops to 5 when detail 1 is removed. A bad index is caught and
     * printed, with no change made.
     */
    public void deleteDetailsByPosition(final int position, final int positionDetail) {
        try {
            Recuperation details = recuperations.get(position).getDetails().get(positionDetail);
            int qteTotal = recuperations.get(position).getQte() - details.getQte();
            recuperations.get(position).getDetails().remove(positionDetail);
            recuperations.get(position).setQte(qteTotal);
            updateSqlLite();
            recuperationAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties all details and resets the quantity to 0; the article's last expiry date is left as
     * it was.
     */
    public void deleteAllDetailsByPosition(final int position) {
        try {
            recuperations.get(position).setDetails(new ArrayList<Recuperation>());
            recuperations.get(position).setQte(0);
            updateSqlLite();
            recuperationAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // The screen's queue stops with it, so its dispatcher threads end.
        requestQueue.stop();
        super.onDestroy();
    }
}
