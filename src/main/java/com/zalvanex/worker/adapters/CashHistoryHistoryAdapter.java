/*
 * Binds a list of CashHistory records to list rows, inflating lv_cash_history only when no
 * recycled row is given and caching its four text views in a ViewHolder stored as the row's tag.
 * getView fills in the name, the amount with a yuan sign in front, and the time, then picks the
 * status label from both the record's type and its status. refresh replaces the list and asks the
 * list view to redraw. The adapter keeps the list reference it is handed, so that list must not be
 * null, because getCount calls size on it.
 */
package com.zalvanex.worker.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvanex.worker.R;
import com.zalvanex.worker.classes.CashHistory;

import java.util.ArrayList;

public class CashHistoryHistoryAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<CashHistory> cashHistories;

    public CashHistoryHistoryAdapter(Context context, ArrayList<CashHistory> fullorders) {
        this.context = context;
        this.cashHistories = fullorders;
    }

    @Override
    public int getCount() {
        return cashHistories.size();
    }

    @Override
    public Object getItem(int position) {
        return cashHistories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;

        // A null view means there is no row to recycle, so the layout is inflated and its views
        // are looked up once; a recycled row reuses the holder saved in its tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.lv_cash_history, null);
            holder = new ViewHolder();
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.total_amount = (TextView) view.findViewById(R.id.total_amount);
            holder.time = (TextView) view.findViewById(R.id.time);
            holder.status = (TextView) view.findViewById(R.id.status);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.name.setText(cashHistories.get(position).getName());
        holder.total_amount.setText("￥" + cashHistories.get(position).getTotal_amount());
        holder.time.setText(cashHistories.get(position).getTime());

        int type = cashHistories.get(position).getType();
        int status = cashHistories.get(position).getStatus();

        // Only type 4 records read the status code, and any other type always shows the completed
        // label. For example, type 4 with status 2 shows the withdrawal-in-progress label, while
        // type 1 with status 2 shows completed.
        if (type != 4) {
            holder.status.setText("已完成");
        } else {
            switch (status) {
                case 1:
                    holder.status.setText("已完成");
                    break;
                case 2:
                    holder.status.setText("正在提现");
                    break;
                case 3:
                    holder.status.setText("提现完成");
                    break;
                case 4:
                    holder.status.setText("提现失败");
                    break;
                // A type 4 record whose status is outside 1 to 4 gets the unknown-status label.
                default:
                    holder.status.setText("未知状态");
                    break;
            }
        }
        return view;
    }

    /**
     * This swaps the reference rather than copying entries, and notifyDataSetChanged makes the
     * visible rows bind again against the new list.
     */
    public void refresh(ArrayList<CashHistory> cashHistories) {
        this.cashHistories = cashHistories;
        notifyDataSetChanged();
    }

    static class ViewHolder {
        TextView name;
        TextView total_amount;
        TextView time;
        TextView status;
    }
}
