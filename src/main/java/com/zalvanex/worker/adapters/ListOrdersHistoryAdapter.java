/*
 * Shows past orders with their name, order number, request time and a status badge. The badge's
 * label and background color both come from the order's integer status code, but two separate
 * switches map that code, one to the text and one to the color, so a new status must be added to
 * both. refresh swaps in a new list reference and notifies the view to redraw. Rows are recycled
 * through a ViewHolder kept in the view tag, so each bind only sets text and color.
 */
package com.zalvanex.worker.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvanex.worker.R;
import com.zalvanex.worker.classes.ListOrdersHistory;

import java.util.ArrayList;

public class ListOrdersHistoryAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ListOrdersHistory> listOrdersHistories;

    public ListOrdersHistoryAdapter(Context context, ArrayList<ListOrdersHistory> fullorders) {
        this.context = context;
        this.listOrdersHistories = fullorders;
    }
    @Override
    public int getCount() {
        return listOrdersHistories.size();
    }

    @Override
    public Object getItem(int i) {
        return listOrdersHistories.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;

        // A view is inflated only when no recycled row is given; otherwise the cached holder in
        // the tag avoids repeated findViewById calls.
        if (view==null){
            view = LayoutInflater.from(context).inflate(R.layout.lv_orders_history, null);
            holder =new ViewHolder();
            holder.name = (TextView) view.findViewById(R.id.order_name);
            holder.order_no = (TextView) view.findViewById(R.id.order_no);
            holder.ask_time = (TextView) view.findViewById(R.id.order_ask_time);
            holder.order_status = (TextView) view.findViewById(R.id.order_status);
            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }

        holder.name.setText(listOrdersHistories.get(i).getName());
        holder.order_no.setText(listOrdersHistories.get(i).getOrderNo());
        holder.ask_time.setText(listOrdersHistories.get(i).getTime());

        int status = listOrdersHistories.get(i).getStatus();

        // Codes 1 and 12 share the repair-requested label, 2 means accepted, 3 means under repair,
        // 10 means cancelled and -1 means expired. Any other code, such as 0 or 4, falls to the
        // repair-completed label.
        switch (status){
            case 1:
                holder.order_status.setText("报修中");
                break;
            case 2:
                holder.order_status.setText("已接单");
                break;
            case 3:
                holder.order_status.setText("维修中");
                break;
            case 10:
                holder.order_status.setText("已取消");
                break;
            case 12:
                holder.order_status.setText("报修中");
                break;
            case -1:
                holder.order_status.setText("已失效");
                break;
            default:
                holder.order_status.setText("维修完成");
                break;
        }

        // Active codes 1, 2, 3 and 12 get red, cancelled 10 gets gray, and every other code,
        // including -1, gets green. For example, status -1 shows the expired label on a green
        // background, the same color as a completed order.
        switch (status){
            case 1:
            case 2:
            case 3:
            case 12:
                holder.order_status.setBackgroundColor(context.getResources().getColor(R.color.red_e32500));
                break;
            case 10:
                holder.order_status.setBackgroundColor(context.getResources().getColor(R.color.gray_a5a5a5));
                break;
            default:
                holder.order_status.setBackgroundColor(context.getResources().getColor(R.color.color_00a963));
                break;
        }
        return view;
    }

    /**
     * The new list replaces the old one by reference, and notifyDataSetChanged makes the list view
     * call getCount and getView again.
     */
    public void refresh(ArrayList<ListOrdersHistory> listOrdersHistories){
        this.listOrdersHistories = listOrdersHistories;
        this.notifyDataSetChanged();
    }

    static class ViewHolder{
        TextView name;
        TextView order_no;
        TextView ask_time;
        TextView order_status;
    }
}
