/*
 * RecyclerView adapter that shows a list of past rides. Each row inflates R.layout.yourrides, and
 * onBindViewHolder copies one RecycleValue's fare, date and time, pickup, drop-off and booking id
 * into the row's text views. The adapter keeps the caller's list, so changes to that list show
 * only after the caller notifies the adapter. Row taps go to clickListener with the adapter
 * position and are dropped while it is null.
 */
package com.ralrafen.swayed.Support;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrafen.swayed.R;

import java.util.ArrayList;

public class RecycleAdapter extends RecyclerView.Adapter<RecycleAdapter.ViewHolder> {
    /**
     * The caller's list, stored by reference and not copied.
     */
    private ArrayList<RecycleValue> rides;
    private Context activity;
    private ItemClickListener clickListener;

    public RecycleAdapter(Context a, int resourceId, ArrayList<RecycleValue> list) {

        rides = list;
        activity = a;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false so that RecyclerView adds the row to the parent itself, while the
        // parent's layout params still apply.
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.yourrides,viewGroup , false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // The price shows the commission, a space, then the currency code, e.g. "25" and "USD"
        // give "25 USD"; the date line joins date and time with "&".
        holder.txtprice.setText(rides.get(position).getDrivercom()+" "+rides.get(position).getCurencycode());
        holder.txtdate.setText(rides.get(position).getPickdate()+"&"+rides.get(position).getPicktime());
        holder.txtpickup.setText(rides.get(position).getPickloc().trim());
        holder.txtdropoff.setText(rides.get(position).getDroploc());
        holder.txtbookid.setText(rides.get(position).getBookidd());
    }

    @Override
    public int getItemCount() {
        return rides.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txtpickup;
        TextView txtdropoff;
        TextView txtprice;
        TextView txtdate;
        TextView txtbookid;

        public ViewHolder(View v) {
            super(v);

            txtpickup = (TextView) v.findViewById(R.id.pickup);
            txtdropoff = (TextView) v.findViewById(R.id.dropoff);
            txtprice = (TextView) v.findViewById(R.id.price);
            txtdate = (TextView) v.findViewById(R.id.datetime);
            txtbookid =(TextView) v.findViewById(R.id.bookingid);
            v.setTag(itemView);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION while a layout change is pending,
            // and that value is passed on as is.
            if (clickListener != null) clickListener.onClick(v, getAdapterPosition());
        }
    }
}
