/*
 * Shows the article lines of one receipt inside a details dialog: designation, quantity and
 * remaining quantity, in rows of alternating colours. The caller passes the list in, and this
 * adapter only reads it.
 */
package com.ixsalin.clinisys.transfert.pharmacie.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixsalin.clinisys.transfert.pharmacie.R;
import com.ixsalin.clinisys.transfert.pharmacie.model.DetailArticle;

import java.util.ArrayList;

public class DetailArticleAdapter extends RecyclerView.Adapter<DetailArticleAdapter.MyViewHolder> {

    private Context context;
    private ArrayList<DetailArticle> detailArticles;

    public DetailArticleAdapter(Context context, ArrayList<DetailArticle> detailArticles) {
        this.detailArticles = detailArticles;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_detail_article, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.txtDesignation.setText(detailArticles.get(position).getDesArt());
        // Concatenating with an empty string turns the numbers into text, so setText receives a
        // string and never treats a number as a resource id.
        holder.txtQte.setText(detailArticles.get(position).getQuantite() + "");
        holder.txtQteReste.setText(detailArticles.get(position).getQteRestant() + "");

        // Odd positions are white and even ones light blue. Both branches set a colour, so a
        // recycled row never keeps the previous row's shade.
        if (position % 2 == 1)
            holder.itemView.setBackgroundColor(Color.WHITE);
        else
            holder.itemView.setBackgroundColor(Color.parseColor("#EFF8FB"));
    }

    public ArrayList<DetailArticle> getItems(){return this.detailArticles;}

    @Override
    public int getItemCount() {
        return detailArticles.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions, so an item's id changes if the list shifts.
        return position;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView txtDesignation, txtQte, txtQteReste;


        private MyViewHolder(View view) {
            super(view);

            txtDesignation = view.findViewById(R.id.txtDesignation);
            txtQte = view.findViewById(R.id.txtQte);
            txtQteReste = view.findViewById(R.id.txtQteReste);
        }
    }
}
