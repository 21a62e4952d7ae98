/*
 * Supplies complaint rows to an AdapterView. Each row shows a fixed category label chosen by the
 * complaint's ctype, followed by its total count in parentheses. Rows are recycled through a
 * holder kept in the view's tag.
 */
package com.ralmerex.goods.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralmerex.model.Complaint;
import com.example.online.R;

import java.util.List;

public class ComplaintAdapter extends BaseAdapter {

    private Context context;
    private List<Complaint> complaints;

    public ComplaintAdapter(Context context) {
        this.context = context;
    }

    /**
     * Only stores the list and does not call notifyDataSetChanged, so the caller must refresh the
     * view. A null list gives zero rows.
     */
    public void setComplaints(List<Complaint> complaints) {
        this.complaints = complaints;
    }

    @Override
    public int getCount() {
        return complaints == null ? 0 : complaints.size();
    }

    @Override
    public Object getItem(int position) {
        // A list must already be set here; with a null list getCount returns 0, so the framework
        // asks for no items.
        return complaints.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ComplaintViewHolder holder = null;

        // On first use the row is inflated and its TextView is cached in the tag. Later calls
        // reuse the cached holder and skip the findViewById lookup.
        if (convertView == null) {

            holder = new ComplaintViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.complaint_item, null);

            holder.complaintText = (TextView) convertView.findViewById(R.id.tvComplaint);

            convertView.setTag(holder);

        } else {
            holder = (ComplaintViewHolder) convertView.getTag();
        }

        // Each ctype from 0 to 3 selects one label. For example, ctype 2 with ttlcount 7 shows the
        // third label followed by "(7)".
        switch (complaints.get(position).getCtype()) {

            case 0:
                holder.complaintText.setText("价格太高" + "(" + complaints.get(position).getTtlcount() + ")");
                break;

            case 1:
                holder.complaintText.setText("价格太低" + "(" + complaints.get(position).getTtlcount() + ")");
                break;

            case 2:
                holder.complaintText.setText("描述不符" + "(" + complaints.get(position).getTtlcount() + ")");
                break;

            case 3:
                holder.complaintText.setText("其他" + "(" + complaints.get(position).getTtlcount() + ")");
                break;

        }

        return convertView;
    }

    class ComplaintViewHolder {
        TextView complaintText;
    }

}
