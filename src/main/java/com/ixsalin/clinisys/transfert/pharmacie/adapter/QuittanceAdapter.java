/*
 * Lists pharmacy receipts with their number, date, amount and file number, and lets each receipt
 * be marked satisfied or opened for details. A row click sends an authenticated GET to the
 * clinic's server for that receipt's article lines. The JSON reply is parsed with Gson and shown
 * in a dialog that showAlerteDetails builds around a nested DetailArticleAdapter. The adapter
 * reads the clinic, user, token, request queue and DAO from ListQuittanceActivity, and it closes
 * any previous details dialog before opening a new one.
 */
package com.ixsalin.clinisys.transfert.pharmacie.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixsalin.clinisys.transfert.pharmacie.R;
import com.ixsalin.clinisys.transfert.pharmacie.activity.ListQuittanceActivity;
import com.ixsalin.clinisys.transfert.pharmacie.helper.Alerte;
import com.ixsalin.clinisys.transfert.pharmacie.helper.DateFunction;
import com.ixsalin.clinisys.transfert.pharmacie.helper.VolleyFunction;
import com.ixsalin.clinisys.transfert.pharmacie.model.DetailArticle;
import com.ixsalin.clinisys.transfert.pharmacie.model.Quittance;
import com.ixsalin.clinisys.transfert.pharmacie.webservice.REST;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class QuittanceAdapter extends RecyclerView.Adapter<QuittanceAdapter.MyViewHolder> {

    private Context context;
    private ArrayList<Quittance> quittances;
    /**
     * Last details dialog shown, kept so it can be dismissed before the next one is built.
     */
    MaterialDialog dialog;
    /**
     * Passed to customView so the dialog's custom layout is wrapped in a scroll view.
     */
    boolean wrapInScrollView = true;

    private ListQuittanceActivity listQuittanceActivity;

    public QuittanceAdapter(Context context, ArrayList<Quittance> quittances, ListQuittanceActivity listQuittanceActivity) {
        this.quittances = quittances;
        this.context = context;
        this.listQuittanceActivity = listQuittanceActivity;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_quittance, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // The first two characters of the receipt number are dropped for display, so a
        // ten-character number shows its last eight. The number must therefore have at least two
        // characters.
        holder.txtNumBon.setText(quittances.get(position).getNumBon().substring(2));
        holder.txtDateBon.setText(DateFunction.getDate(quittances.get(position).getDateBon()));
        // The amount uses three decimals and the French decimal comma, so 12.5 shows as "12,500".
        holder.txtMntbon.setText(String.format(Locale.FRANCE,"%.3f",quittances.get(position).getMntbon()));
        holder.txtNumDoss.setText(quittances.get(position).getNumDoss());

        if (position % 2 == 1)
            holder.itemView.setBackgroundColor(Color.WHITE);
        else
            holder.itemView.setBackgroundColor(Color.parseColor("#EFF8FB"));

        // The id is set to the position and the listener is replaced before setChecked. If
        // setChecked then fires the listener on a recycled view, it writes this item's own value
        // to this item and not to the item the view showed before.
        holder.checkSatisfait.setId(position);
        holder.checkSatisfait.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int pos = buttonView.getId();
                // Ticking only updates the in-memory Quittance; nothing is sent to the server
                // here.
                quittances.get(pos).setSatisfait(isChecked);
            }
        });
        holder.checkSatisfait.setChecked(quittances.get(position).getSatisfait());

        holder.itemView.setId(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = v.getId();
                getListDetailsArticle(quittances.get(pos));
            }
        });
    }

    public ArrayList<Quittance> getItems(){return this.quittances;}

    @Override
    public int getItemCount() {
        return quittances.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds the details URL from the clinic base URL, the REST path constant and the full receipt
     * number, then queues the request. The reply arrives later through the callbacks, so this
     * method returns before any dialog appears.
     */
    public void getListDetailsArticle(final Quittance quittance) {


        String numBon = quittance.getNumBon();


        String url = listQuittanceActivity.clinique.getUrlCli() + REST.DETAILQUITTANCE + numBon;


        StringRequest getReq = new StringRequest
                (Request.Method.GET, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        Log.e("LIST_TAG", "onResponse: "+ response );

                        Gson gson = new Gson();
                        // A TypeToken is needed because Gson cannot recover the element type of a
                        // generic list at runtime. Each element of the JSON array becomes a
                        // DetailArticle.
                        Type listType = new TypeToken<List<DetailArticle>>() {
                        }.getType();
                        ArrayList<DetailArticle> detailArticles = gson.fromJson(response, listType);

                        // The receipt passed in supplies the dialog's header fields; only the
                        // article lines come from the reply.
                        showAlerteDetails(detailArticles, quittance);

                    }
                },
                        new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError volleyError) {



                                // The server's error body, when a response came, is shown first.
                                // VolleyFunction.onErrorMessage then gets a chance to handle the
                                // error, and a generic alert follows only when it returns false.
                                if (volleyError.networkResponse != null)
                                    Alerte.getAlerte(listQuittanceActivity, false, VolleyFunction.getResponseBodyFromVolleyError(volleyError));

                                Log.e("LIST_TAG", "Error: " + volleyError.getMessage());

                                if (!VolleyFunction.onErrorMessage(listQuittanceActivity, context, volleyError, listQuittanceActivity.clinique, listQuittanceActivity.userDAO))
                                    Alerte.getAlerte(listQuittanceActivity, false, "Une erreur est survenue !");
                            }

                        })
                {

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<>();
                        // The user's token is read when the request is sent and placed in the
                        // x-auth-token header.
                        headers.put("x-auth-token", listQuittanceActivity.user.getToken());
                        return headers;
                    }
                };

        listQuittanceActivity.requestQueue.add(getReq);
    }

    /**
     * Closes the previous dialog first, then builds a new one whose custom layout holds the header
     * text views and the list of article lines.
     */
    private void showAlerteDetails(ArrayList<DetailArticle> detailArticles, Quittance quittance){
        if (dialog != null)
            dialog.dismiss();

        dialog = new MaterialDialog.Builder(context)
                .title("Détails Quittance : "+ quittance.getNumBon().substring(2))
                .maxIconSize(40)
                .positiveText("Fermer")
                .customView(R.layout.alerte_dialog_detail_article, wrapInScrollView)
                .build();

        // The views are looked up in the dialog's custom view after build and before show, so they
        // are filled before the dialog appears.
        RecyclerView rvDetailRecuperation = (RecyclerView) dialog.getView().findViewById(R.id.rvArticleDetails);
        TextView txtNumDoss = (TextView) dialog.getView().findViewById(R.id.txtNumDoss);
        TextView txtPatient = (TextView) dialog.getView().findViewById(R.id.txtPatient);
        TextView txtDate = (TextView) dialog.getView().findViewById(R.id.txtDate);
        TextView txtSaisiPar = (TextView) dialog.getView().findViewById(R.id.txtSaisiPar);


        txtNumDoss.setText(quittance.getNumDoss());
        txtPatient.setText(quittance.getPatien());
        txtDate.setText(DateFunction.getDate(quittance.getDateBon()));
        txtSaisiPar.setText(quittance.getSaisiePar());

        try {
            DetailArticleAdapter detailArticleAdapter = new DetailArticleAdapter(context, detailArticles);
            rvDetailRecuperation.setLayoutManager(new LinearLayoutManager(context));
            rvDetailRecuperation.setItemAnimator(new DefaultItemAnimator());
            rvDetailRecuperation.setAdapter(detailArticleAdapter);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        // The dialog is shown even if setting up the list failed, so the header still appears.
        dialog.show();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView txtNumBon, txtDateBon, txtMntbon, txtNumDoss;
        private CheckBox checkSatisfait;

        private MyViewHolder(View view) {
            super(view);

            txtNumBon = view.findViewById(R.id.txtNumBon);
            txtDateBon = view.findViewById(R.id.txtDateBon);
            txtMntbon = view.findViewById(R.id.txtMntbon);
            txtNumDoss = view.findViewById(R.id.txtNumDoss);
            checkSatisfait = view.findViewById(R.id.checkSatisfait);
        }
    }
}
