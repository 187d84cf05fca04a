/*
 * Binds a list of Beneficiary records to list rows, with title, account number and subtitle in one
 * text view and name and branch in two others. Each field is styled with HTML font tags. Rows are
 * inflated once and then reused through a ViewHolder kept in the row's tag. updateItems replaces
 * the whole contents and refreshes the list.
 */
package com.mobile.androidapprecharge;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mobile.oneinrecharge2.R;

import java.util.ArrayList;

public class BeneficiaryAdapter extends ArrayAdapter<Beneficiary> {
    private int layoutResId;
    private ArrayList<Beneficiary> items = new ArrayList<Beneficiary>();
    private Context context;
    public BeneficiaryAdapter(Context context, int layoutResourceId, ArrayList<Beneficiary> data)
    {
        super(context, layoutResourceId, data);
        layoutResId = layoutResourceId;
        this.context = context;
        items = data;
    }
    public void updateItems(ArrayList<Beneficiary> items)
    {
        // Copies the incoming list first because clear() empties the adapter's own list. If a
        // caller passes that same list, clearing it would leave nothing to add back.
        ArrayList<Beneficiary> newItems = new ArrayList<Beneficiary>(items);
        clear();
        addAll(newItems);
        notifyDataSetChanged();
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;
        if (row == null)
        {
            // The context must be an Activity, because its inflater is reached through a cast. The
            // parent is passed only for layout parameters, and attach is false.
            row = ((Activity) context).getLayoutInflater().inflate(layoutResId, parent, false);
            holder = new ViewHolder();
            holder.details = (TextView) row.findViewById(R.id.tvDetails);
            holder.branch = (TextView) row.findViewById(R.id.tvBranch);
            holder.name = (TextView) row.findViewById(R.id.tvName);
            row.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) row.getTag();
        }
        // Reads the list that was handed to the superclass, so positions match what clear() and
        // addAll() change.
        Beneficiary item = items.get(position);
        holder.details.setText(Html.fromHtml(item.getTitle() + "<br/><b><font color='#72A333'>" + item.getAccountNumber() + "</font></b><br/>" + item.getSubtitle()));
        holder.name.setText(Html.fromHtml("<font color='#00abea'>" + item.getName() + "</font>"));
        holder.branch.setText(Html.fromHtml("<font color='#007239'>" + item.getBranch() + "</font>"));
        return row;
    }
    /**
     * Holds the row's text views so a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {
        TextView details;
        TextView name;
        TextView branch;
    }
}
