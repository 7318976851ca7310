/*
 * Renders district entries as grid cells, each showing the entry's area name with a style that
 * depends on whether the entry is selected. Each cell is inflated from grid_main_layout once, and
 * its views are cached in a holder kept in the view tag, so recycled cells only bind data. The
 * selected flag is read from the CityBean on every bind, so whatever changes that flag sets the
 * style the cell gets the next time it is drawn.
 */
package com.zalvanex.worker.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvanex.framework.a.a.ImageListAdapter;
import com.zalvanex.worker.R;
import com.zalvanex.worker.model.CityBean;

import java.util.ArrayList;

public class DistrictGridViewAdapter extends ImageListAdapter<CityBean> {


    private static class RECViewHolder {
        TextView txtTitle;
        ImageView iconimage;
    }


    public DistrictGridViewAdapter(Context context, ArrayList<CityBean> objects) {
        super(context, objects);
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final RECViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_main_layout, null);
            holder = new RECViewHolder();
            holder.iconimage = (ImageView) convertView.findViewById(R.id.ItemImage);
            holder.txtTitle = (TextView) convertView.findViewById(R.id.ItemText);

            convertView.setTag(holder);
        } else {
            holder = (RECViewHolder) convertView.getTag();
        }

        CityBean b = mList.get(position);

        holder.txtTitle.setText(b.area_name);

        // Both branches set the background and the text color, because a recycled cell may still
        // carry the other state's style. Selected cells get a blue background with white text, and
        // unselected cells get a transparent orange background with orange text.
        if (b.getSelected()) {
            holder.txtTitle.setBackgroundResource(R.drawable.common_bg_button_blue);
            holder.txtTitle.setTextColor(mContext.getResources().getColor(R.color.white_ffffff));
        } else {
            holder.txtTitle.setBackgroundResource(R.drawable.common_bg_button_orange_transparent);
            holder.txtTitle.setTextColor(mContext.getResources().getColor(R.color.orange_ff9c10));

        }
        return convertView;
    }


}
