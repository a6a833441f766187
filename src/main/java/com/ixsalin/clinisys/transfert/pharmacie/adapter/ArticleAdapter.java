/*
 * Lists stock articles for a search screen, filters them by typed text and returns the chosen
 * article to the calling activity. Two list references are kept: articlesListRecherche holds the
 * full list given to the constructor, while articlesList is what is shown and is replaced by each
 * filter result in publishResults. The filter narrows the current results while the text grows and
 * restarts from the full list when it shrinks, tracked through previousLength. A row click checks
 * the article against the activity's recuperations and its quantity before handing back its code
 * and formatted expiry date.
 */
package com.ixsalin.clinisys.transfert.pharmacie.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsalin.clinisys.transfert.pharmacie.R;
import com.ixsalin.clinisys.transfert.pharmacie.activity.RechercheArticleActivity;
import com.ixsalin.clinisys.transfert.pharmacie.helper.Alerte;
import com.ixsalin.clinisys.transfert.pharmacie.helper.KeyboardUtil;
import com.ixsalin.clinisys.transfert.pharmacie.helper.MessageLog;
import com.ixsalin.clinisys.transfert.pharmacie.model.Article;
import com.ixsalin.clinisys.transfert.pharmacie.model.Recuperation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ArticleAdapter extends RecyclerView.Adapter<ArticleAdapter.MyViewHolder> implements Filterable {

    /**
     * Rows currently shown. This starts as the same list object as articlesListRecherche and is
     * swapped for the result list on each filter pass.
     */
    private ArrayList<Article> articlesList;
    /**
     * Full article list, never reassigned, used when filtering must start over or the text is
     * empty.
     */
    private ArrayList<Article> articlesListRecherche;
    private Context context;
    private RechercheArticleActivity rechercheArticleActivity;
    private ArticleFilter articleFilter;
    /**
     * Length of the last non-empty filter text, used to tell whether characters were added or
     * removed.
     */
    private int previousLength = 0;

    public ArticleAdapter(Context context, RechercheArticleActivity rechercheArticleActivity, ArrayList<Article> articlesList) {
        this.articlesList = articlesList;
        this.articlesListRecherche = articlesList;
        this.context = context;
        this.rechercheArticleActivity = rechercheArticleActivity;
        this.previousLength = 0;
    }

    public int getCount() {
        return articlesList.size();
    }

    public Article getItem(int i) {
        return articlesList.get(i);
    }

    public ArrayList<Article> getItems(){return this.articlesList;}

    @Override
    public int getItemCount() {
        return articlesList.size();
    }

    @Override
    public Filter getFilter() {
        if (articleFilter == null)
            articleFilter = new ArticleFilter();

        return articleFilter;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_article, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {


        Article article = articlesList.get(position);
        holder.txtDesignation.setText(article.getDesignation());
        // Drops a trailing ".0", so a whole quantity such as 5.0 shows as "5" while 2.5 is shown
        // unchanged.
        holder.txtQte.setText(String.valueOf(article.getQuantite()).replaceAll("\\.0$", ""));

        // The expiry value is read as epoch milliseconds and formatted in the device time zone.
        // The text is stored as the row tag so the click handler can return it without formatting
        // again.
        Date date = new Date(Long.valueOf(article.getDatePeremption()));
        SimpleDateFormat dt = new SimpleDateFormat("dd/MM/yyyy");
        String dt_string = dt.format(date);
        holder.txtdatePeremp.setText(dt_string);
        holder.itemView.setTag(dt_string);


        // The row id carries the bound position, which onClick reads back to find the article in
        // articlesList as it stands at click time.
        holder.itemView.setId(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = v.getId();
                KeyboardUtil.hideSoftKeyboard(rechercheArticleActivity);
                // An article may be picked only if its code appears among the activity's
                // recuperations and its quantity is positive. Otherwise an alert names the
                // article.
                if(verifArticleByCode(rechercheArticleActivity.recuperations, articlesList.get(pos).getCode())){
                if (articlesList.get(pos).getQuantite() > 0) {

                            // The code and the tagged date go back to the caller as the result,
                            // then the search activity closes.
                            Intent intent = new Intent();
                            intent.putExtra("code", articlesList.get(pos).getCode());
                            intent.putExtra("date", v.getTag().toString());
                            rechercheArticleActivity.setResult(Activity.RESULT_OK, intent);
                            rechercheArticleActivity.finish();

                }
                else {
                    Alerte.getAlerte(rechercheArticleActivity, false, articlesList.get(pos).getDesignation() + " n'est pas disponible en Stock");

                }

                }
                else

                    Alerte.getAlerte(rechercheArticleActivity, false, articlesList.get(pos).getDesignation() + " n'existe pas dans la demande");

            }
        });
    }

    /**
     * Linear scan comparing codes case-insensitively. The first match returns true at once, and an
     * empty list gives false.
     */
    public Boolean verifArticleByCode(ArrayList<Recuperation> recuperations, String code) {
        for (int a = 0; a < recuperations.size(); a++) {
            if (recuperations.get(a).getCodArt().equalsIgnoreCase(code))
                return true;
        }
        return false;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView txtCode, txtDesignation, txtQte, txtdatePeremp;
        View itemView;
        LinearLayout linRow;

        MyViewHolder(View view) {
            super(view);
            txtDesignation = view.findViewById(R.id.txtDesignation);
            txtQte = view.findViewById(R.id.txtQte);
            txtdatePeremp = view.findViewById(R.id.txtdatePeremp);
            linRow = view.findViewById(R.id.linRow);
            this.itemView = view;
        }
    }

    private class ArticleFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            String filterString = constraint.toString();
            FilterResults results = new FilterResults();

            // Empty text restores the full list and leaves previousLength as it was, so the next
            // non-empty text also filters that full list.
            if (filterString.length() > 0) {
                ArrayList<Article> articles = articlesList;
                // Shorter text than last time means the current results may be too narrow, so
                // filtering restarts from the full list. For example, going from "abc" to "ab"
                // searches all articles, while "ab" to "abc" searches only the rows that "ab"
                // kept.
                if (previousLength > constraint.length()) {
                    // work on a copy so the full list is never cleared through a shared reference
                    articles = new ArrayList<Article>(articlesListRecherche);
                    previousLength = constraint.length();
                } else previousLength = constraint.length();

                ArrayList<Article> ArticleTmp = new ArrayList<Article>();
                for (int i = 0; i < articles.size(); i++) {
                    // A row matches when its code or its designation, lowercased with the default
                    // locale, contains the text as typed.
                    if(articles.get(i).getCode().toLowerCase(Locale.getDefault()).contains(filterString) ||
                            articles.get(i).getDesignation().toLowerCase(Locale.getDefault()).contains(filterString))
                        ArticleTmp.add(articles.get(i));
                }
                results.count = ArticleTmp.size();
                results.values = ArticleTmp;
            } else {
                results.count = articlesListRecherche.size();
                results.values = articlesListRecherche;
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            try {
                // The shown list becomes the result; for empty text this is the full list object
                // itself.
                articlesList = (ArrayList<Article>) results.values;
                notifyDataSetChanged();
            } catch (Exception ex) {
                MessageLog.CatchMessage(new Exception().getStackTrace(), ex);
            }
        }

    }
}
