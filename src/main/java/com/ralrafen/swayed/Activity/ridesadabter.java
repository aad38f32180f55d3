/*
 * Binds a list of GetUpCompsrides ride records to rows of the yourrides layout for a RecyclerView.
 * Each ViewHolder caches its five text views and sends row clicks, with the adapter position, to
 * clickListener when one is set.
 */
package com.ralrafen.swayed.Activity;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrafen.swayed.R;
import com.ralrafen.swayed.Support.ItemClickListener;

import java.util.ArrayList;

public class ridesadabter extends RecyclerView.Adapter<ridesadabter.ViewHolder> {


    private ArrayList<GetUpCompsrides> items;
    private Context activity;
    private ItemClickListener clickListener;


    /**
     * Keeps the caller's list reference, so getItemCount follows later changes to that list. The
     * inflated row is always R.layout.yourrides, whatever itemLayout is passed.
     */
    public ridesadabter(Context activity, int itemLayout, ArrayList<GetUpCompsrides> items) {
        this.items = items;
        this.activity = activity;

    }


    @Override
    public ridesadabter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.yourrides, parent, false);
        return new ViewHolder(v);
    }


    @Override
    public void onBindViewHolder(ridesadabter.ViewHolder holder, final int position) {


        // Price gets a " SAR" suffix; pickup date and time are joined by a literal "&"; the pickup
        // text is trimmed, the drop-off text is not.
        holder.txtprice.setText(items.get(position).getDrivercom() + " SAR");
        holder.txtdate.setText(items.get(position).getPickdate() + "&" + items.get(position).getPicktime());
        holder.txtpickup.setText(items.get(position).getPickloc().trim());
        holder.txtdropoff.setText(items.get(position).getDroploc());
        holder.txtbookid.setText(items.get(position).getBookidd());

    }


    @Override
    public int getItemCount() {
        return items.size();

    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView txtpickup, txtdropoff, txtprice, txtdate, txtbookid;

        public ViewHolder(View itemView) {
            super(itemView);
            txtpickup = (TextView) itemView.findViewById(R.id.pickup);
            txtdropoff = (TextView) itemView.findViewById(R.id.dropoff);
            txtprice = (TextView) itemView.findViewById(R.id.price);
            txtdate = (TextView) itemView.findViewById(R.id.datetime);
            txtbookid = (TextView) itemView.findViewById(R.id.bookingid);
            // Each row's tag is the row view itself.
            itemView.setTag(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Clicks are dropped while clickListener is null; getAdapterPosition returns -1
            // (NO_POSITION) if the row was removed before the click was handled.
            if (clickListener != null) {
                clickListener.onClick(v, getAdapterPosition());
            }


        }

    }
}
