/*
 * Lists in-progress orders, showing each order's name, time and address beside a frame-by-frame
 * alarm animation. getView reads the account status from the userInfo preferences on every bind to
 * decide how much of the address to show, and restarts the animation each time a row is bound.
 * refresh replaces the list reference and notifies the view so the visible rows bind again. The
 * list passed in must not be null, since getCount and getView read from it directly.
 */
package com.zalvanex.worker.adapters;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.zalvanex.worker.R;
import com.zalvanex.worker.classes.ListOrders;
import com.zalvanex.worker.utils.SPUtils;

import java.util.ArrayList;

public class ListOrdersAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ListOrders> listOrderses;

    public ListOrdersAdapter(Context context, ArrayList<ListOrders> fullorders) {
        this.context = context;
        this.listOrderses = fullorders;
    }

    @Override
    public int getCount() {
        return listOrderses.size();
    }

    @Override
    public Object getItem(int position) {
        return listOrderses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.lv_orders_ing, null);
            holder = new ViewHolder();
            holder.name = (TextView) view.findViewById(R.id.work_name);
            holder.time = (TextView) view.findViewById(R.id.work_time);
            holder.address = (TextView) view.findViewById(R.id.work_address);
            holder.alarm_anim = (ImageView) view.findViewById(R.id.alarm_anim);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.name.setText(listOrderses.get(position).getName());
        holder.time.setText(listOrderses.get(position).getTime());
        // account_status is read from the userInfo preferences on every bind. Unless it is 1, the
        // address is cut to its first 12 characters; otherwise it is shown as is.
        if (SPUtils.getInt(context, "userInfo", "account_status") != 1) {
            // StringUtils.substring accepts short and null input: a 7-character address is shown
            // whole, and a null address yields null instead of throwing.
            holder.address.setText(StringUtils.substring(listOrderses.get(position).getAddress(), 0, 12));
        } else {
            holder.address.setText(listOrderses.get(position).getAddress());
        }
        // The cast on the next line holds only if anim_alarm is an animation-list drawable. The
        // drawable is set again on every bind, so each row has its own animation to control.
        holder.alarm_anim.setBackgroundResource(R.drawable.anim_alarm);
        AnimationDrawable frameAnimation = (AnimationDrawable) holder.alarm_anim.getBackground();
        // Stopping before starting makes start begin playback again even on a recycled row whose
        // animation was already running, since start does nothing on a running AnimationDrawable.
        frameAnimation.stop();
        frameAnimation.start();
        return view;
    }

    public void refresh(ArrayList<ListOrders> listOrderses) {
        this.listOrderses = listOrderses;
        notifyDataSetChanged();
    }

    static class ViewHolder {
        TextView name;
        TextView time;
        TextView address;
        ImageView alarm_anim;
    }
}
