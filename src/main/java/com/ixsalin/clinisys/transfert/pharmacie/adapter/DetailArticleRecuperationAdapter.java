/*
 * Shows the recovery lines attached to one recuperation, each with a quantity, an expiry date and
 * a delete button. The activity owns the data. A delete click asks ListRecupActivity to remove the
 * line identified by posRecuperation and the row position, and then the whole list is rebound so
 * each button gets its new position as id.
 */
package com.ixsalin.clinisys.transfert.pharmacie.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsalin.clinisys.transfert.pharmacie.R;
import com.ixsalin.clinisys.transfert.pharmacie.activity.ListRecupActivity;
import com.ixsalin.clinisys.transfert.pharmacie.model.Recuperation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DetailArticleRecuperationAdapter extends RecyclerView.Adapter<DetailArticleRecuperationAdapter.MyViewHolder>
{

    private Context context;
    private ArrayList<Recuperation> detailsList;
    private ListRecupActivity listRecupActivity;
    /**
     * Index of the parent recuperation in the activity, passed with each delete so the activity
     * knows which entry's details to change.
     */
    private int posRecuperation;

    public DetailArticleRecuperationAdapter (Context context, ArrayList<Recuperation> detailsList, ListRecupActivity listRecupActivity, int posRecuperation)
    {
        this.detailsList = detailsList;
        this.context = context;
        this.listRecupActivity = listRecupActivity;
        this.posRecuperation = posRecuperation;
    }

    public int getCount()
    {
        return detailsList.size();
    }

    public Recuperation getItem(int i)
    {
        return detailsList.get(i);
    }

    public ArrayList<Recuperation> getItems(){return this.detailsList;}

    @Override
    public int getItemCount()
    {
        return detailsList.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_detail_article_recuperation, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position)
    {

        Recuperation recuperation = detailsList.get(position);

        try
        {
            holder.txtQte.setText("" + recuperation.getQte());

            // A non-positive expiry is treated as absent and shown blank rather than formatted as
            // a date near the epoch start. The else branch also clears text left over from a
            // recycled row.
            if (recuperation.getDatePeremption() > 0) {
                Date date = new Date(recuperation.getDatePeremption());
                SimpleDateFormat dt = new SimpleDateFormat("dd/MM/yyyy");
                String dt_string = dt.format(date);
                holder.txtdatePeremp.setText(dt_string);
            } else
                holder.txtdatePeremp.setText("");

            // Each bind resets the row to white so a recycled view carries no colour from earlier
            // use.
            holder.linRow.setBackgroundColor(Color.parseColor("#FFFFFF"));

            // The button id holds the bound position, which the click handler reads back.
            holder.btnSupprimer.setId(position);
            holder.btnSupprimer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        int pos = v.getId();
                        listRecupActivity.deleteDetailsByPosition(posRecuperation, pos);
                        // After a deletion every row is rebound, which reassigns the button ids so
                        // later clicks point to the shifted positions.
                        notifyDataSetChanged();
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder
    {

        TextView txtQte, txtdatePeremp;
        View btnSupprimer;
        LinearLayout linRow;
        View itemView;

        MyViewHolder(View view)
        {
            super(view);
            txtQte = view.findViewById(R.id.txtQte);
            txtdatePeremp = view.findViewById(R.id.txtdatePeremp);
            btnSupprimer = view.findViewById(R.id.btnSupprimer);
            linRow = view.findViewById(R.id.linRow);
            this.itemView = view;
        }

    }
}
