/*
 * Displays a list of Recuperation rows in a RecyclerView and opens per-row popups.
 * onBindViewHolder fills each row and picks its background colour from the quantities. It wires
 * two click handlers that read the row index back from the clicked view's id. Clicking the
 * designation opens showAlerteDetails when the row has details, or otherwise a tooltip with code
 * and price. The INFO button on non-perishable rows delegates to ListRecupActivity. The list is
 * shared with the caller and with DetailArticleRecuperationAdapter.
 */
package com.ixsalin.clinisys.transfert.pharmacie.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixsalin.clinisys.transfert.pharmacie.R;
import com.ixsalin.clinisys.transfert.pharmacie.activity.ListRecupActivity;
import com.ixsalin.clinisys.transfert.pharmacie.helper.OtherFunction;
import com.ixsalin.clinisys.transfert.pharmacie.model.Recuperation;
import com.tooltip.Tooltip;

import java.util.ArrayList;
import java.util.Locale;

public class RecuperationArticleAdapter extends RecyclerView.Adapter<RecuperationArticleAdapter.MyViewHolder> {

    /**
     * Backing list, held by reference rather than copied, so changes made by the caller or the
     * activity show up on the next notify.
     */
    private ArrayList<Recuperation> recuperations;
    private Context context;
    private ListRecupActivity listRecupActivity;

    public RecuperationArticleAdapter(Context context,ListRecupActivity listRecupActivity, ArrayList<Recuperation> recuperations) {
        this.recuperations = recuperations;
        this.context = context;
        this.listRecupActivity = listRecupActivity;
    }

    /**
     * Same value as getItemCount; kept for callers that use list-adapter style accessors.
     */
    public int getCount() {
        return recuperations.size();
    }

    public Recuperation getItem(int position) {
        return recuperations.get(position);
    }

    /**
     * Returns the backing list itself, so edits through it change what the adapter displays.
     */
    public ArrayList<Recuperation> getItems() {
        return this.recuperations;
    }

    @Override
    public RecuperationArticleAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_article_recuperation, parent, false);

        return new RecuperationArticleAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecuperationArticleAdapter.MyViewHolder holder, final int position) {
        // Every bind step sits in one try block, so a failure is only printed and leaves the row
        // partly filled.
        final Recuperation recuperation = recuperations.get(position);
        try {

            // The font is loaded from assets on each bind; btnInfo shows a glyph from it rather
            // than plain text.
            Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "fontello.ttf");

            holder.btnInfo.setTypeface(myTypeface);

            // Perishable rows get a different glyph and colour, and their INFO click does nothing
            // (see the check in the listener).
            if (recuperation.getPerissable()){
                holder.btnInfo.setText("\uf274");
                holder.btnInfo.setTextColor(Color.parseColor("#42000000"));
            }else {
                holder.btnInfo.setText("\uf273");
                holder.btnInfo.setTextColor(Color.parseColor("#3276b1"));
            }

            // Rows with details show designation and quantity in bold through HTML, which marks
            // them as openable in a dialog; the remaining fields are set the same way in both
            // branches.
            if (recuperations.get(position).getDetails().size() > 0) {
                holder.txtDesignation.setText(OtherFunction.fromHtml("<b>" + recuperation.getDesArt() + "</b>"));
                holder.txtQte.setText(OtherFunction.fromHtml("<b>" + recuperation.getQte()));
                holder.txtQteARecup.setText(recuperation.getQteARecup() + "");
                holder.txtQteDispARecup.setText(recuperation.getQteDispARecup() + "");
                holder.txtAvoir.setText(recuperation.getAvoir() + "");
            } else {
                holder.txtDesignation.setText(recuperation.getDesArt());
                holder.txtQte.setText(recuperation.getQte() + "");
                holder.txtQteARecup.setText(recuperation.getQteARecup() + "");
                holder.txtQteDispARecup.setText(recuperation.getQteDispARecup() + "");
                holder.txtAvoir.setText(recuperation.getAvoir() + "");
            }

            // The row index is stored as the view id so the shared listener can find its row,
            // which replaces the view's resource id after binding.
            holder.txtDesignation.setId(position);
            holder.txtDesignation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Reading the index from the view rather than the captured parameter uses the
                    // index set during the latest bind of this recycled view.
                    int position = v.getId();
                    // With details, the full dialog opens; without them only a tooltip appears.
                    if (recuperations.get(position).getDetails().size() > 0) {
                        showAlerteDetails(recuperations.get(position).getDetails(),
                                recuperations.get(position).getDesArt(),
                                recuperations.get(position).getCodArt(),
                                recuperations.get(position).getPrix(),
                                listRecupActivity,
                                position);
                    } else {
                        // The price is formatted with French locale to three decimals, so 12.5
                        // shows as "12,500".
                        Tooltip.Builder tooltipDesArt = new Tooltip.Builder(v)
                                .setCancelable(true)
                                .setDismissOnClick(false)
                                .setCornerRadius(10f)
                                .setMargin(-15f)
                                .setBackgroundColor(Color.parseColor("#2770B0"))
                                .setTextColor(Color.parseColor("#FFFFFF"))
                                .setGravity(Gravity.TOP)
                                .setText("Code : " + recuperations.get(position).getCodArt() + " Prix : " + String.format(Locale.FRANCE, "%.3f", recuperations.get(position).getPrix()));

                        tooltipDesArt.show();
                    }
                }
            });
            /**
             * click sur le bouton INFO
             * permettant d'afficher l'alerte de validation de l'article
             * **/

            holder.btnInfo.setId(position);
            holder.btnInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only non-perishable rows react; the activity looks up the details by article
                    // code and shows its validation dialog with an empty second argument.
                    int position = view.getId();
                    if (!recuperations.get(position).getPerissable()){
                        String codArt = recuperations.get(position).getCodArt();
                        listRecupActivity.showAlerteDialogValidationArticle(listRecupActivity.getDetailsByCode(codArt),"");
                    }

                }
            });


            // Pink when some quantity is still available and qte matches neither qteARecup nor
            // qteDispARecup; for example qte 10, qteARecup 4, qteDispARecup 6 gives pink, while
            // qteDispARecup 0 or qte equal to qteARecup gives green.
            if (recuperation.getQteDispARecup() != 0 && recuperation.getQte() != recuperation.getQteARecup() && recuperation.getQte() != recuperation.getQteDispARecup())
                holder.linRow.setBackgroundColor(context.getResources().getColor(R.color.pinkBackground));
            else holder.linRow.setBackgroundColor(context.getResources().getColor(R.color.greenBackground));

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Builds the dialog, binds the detail list to a nested RecyclerView, and shows the code and
     * the price to three decimals.
     */
    public void showAlerteDetails(ArrayList<Recuperation> detailsList, String designation, String code, double prix, ListRecupActivity listRecupActivity, int position) {
        final MaterialDialog materialDialog = new MaterialDialog.Builder(context)
                .title(designation)
                .maxIconSize(40)
                .positiveText("Fermer")
                .customView(R.layout.alerte_dialog_detail_article_recuperation, true)
                .build();
        RecyclerView rvArticlesDetail = (RecyclerView) materialDialog.getView().findViewById(R.id.rvArticleDetails);
        View btnSupprimerAll = materialDialog.getView().findViewById(R.id.btnSupprimerALL);
        TextView txtPrix = (TextView) materialDialog.getView().findViewById(R.id.txtPrix);
        TextView txtCode = (TextView) materialDialog.getView().findViewById(R.id.txtCode);
        // The detail adapter receives the same list instance that the "delete all" handler clears,
        // so clearing it empties the view.
        final DetailArticleRecuperationAdapter detailArticleRecuperationAdapter = new DetailArticleRecuperationAdapter(context, detailsList, listRecupActivity, position);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(listRecupActivity);
        // With no details, the block with id linRow inside the dialog is collapsed.
        if(detailsList.size()==0){
            hideView(materialDialog.getView().findViewById(R.id.linRow));
        }
        rvArticlesDetail.setLayoutManager(linearLayoutManager);
        rvArticlesDetail.setItemAnimator(new DefaultItemAnimator());
        rvArticlesDetail.setAdapter(detailArticleRecuperationAdapter);
        txtPrix.setText(String.format(Locale.FRANCE, "%.3f", prix));
        txtCode.setText(code);

        btnSupprimerAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The activity deletes first; if that throws, the local list is not cleared
                    // and the dialog keeps showing the details.
                    listRecupActivity.deleteAllDetailsByPosition(position);
                    detailsList.clear();
                    detailArticleRecuperationAdapter.notifyDataSetChanged();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        materialDialog.show();
    }

    /**
     * Collapses the view by giving it zero-sized LinearLayout parameters instead of changing its
     * visibility.
     */
    void hideView(View v) {

        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, 0);
        v.setLayoutParams(p);

    }


    @Override
    public int getItemCount() {
        return recuperations.size();
    }

    /**
     * The id is the position, so it does not stay with an item when the list shifts.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Looks up each row's sub-views once when the holder is created, so binding only sets their
     * values.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView txtDesignation;
        TextView txtQte;
        TextView txtQteARecup;
        TextView txtQteDispARecup;
        View ligneTxtRestante;
        TextView txtAvoir;
        TextView btnInfo;

        LinearLayout linRow;

        View itemView;

        MyViewHolder(View view) {
            super(view);
            txtDesignation = (TextView) view.findViewById(R.id.txtDesignation);
            txtQte = (TextView) view.findViewById(R.id.txtQte);
            txtQteARecup = (TextView) view.findViewById(R.id.txtQteARecup);
            txtQteDispARecup = (TextView) view.findViewById(R.id.txtQteDispARecup);
            ligneTxtRestante = view.findViewById(R.id.ligneTxtRestante);
            txtAvoir = (TextView) view.findViewById(R.id.txtAvoir);
            linRow = (LinearLayout) view.findViewById(R.id.linRow);
            btnInfo = (TextView) view.findViewById(R.id.btnInfo);

            itemView = view;
        }

    }

}
