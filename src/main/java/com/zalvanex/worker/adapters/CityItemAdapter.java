/*
 * Shows city names in an alphabetical list, with a letter header on the first row of each letter
 * group. It also builds a map from each index letter to the first row carrying it, so a side index
 * can jump straight to that row. The constructor matches the letters against the rows once, and
 * getView compares each row's index with the row before it to decide whether to show the header.
 * The rows must already be grouped by index, because the header check only looks one row back.
 */
package com.zalvanex.worker.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvanex.framework.a.a.ImageListAdapter;
import com.zalvanex.worker.R;
import com.zalvanex.worker.model.CityBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CityItemAdapter extends ImageListAdapter<CityBean> {


    private static class ViewHolder {
        TextView tv1;
        TextView index;
    }

    String[] index;
    Map<String, Integer> selector;

    public CityItemAdapter(Context context, ArrayList<CityBean> objects,
            String[] alphaSort) {
        super(context, objects);
        index = alphaSort;

        selector = new HashMap<String, Integer>();

        // For each letter, rows are scanned in order and the first match is stored under the
        // letter as given, though the comparison upper-cases it. For example, letters {"a","B"}
        // with rows indexed A, A, B give {a→0, B→2}. A letter with no city gets no entry, and the
        // work is letters times rows.
        for (int i = 0; i < index.length; i++) {
            for (int j = 0; j < objects.size(); j++) {
                if (objects.get(j).getIndex().equals(index[i].toUpperCase())) {
                    selector.put(index[i], j);
                    break;
                }
            }
        }

    }

    public String[] getIndex() {
        return index;
    }

    public Map<String, Integer> getSelector() {
        return selector;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_city_list, null);
            holder.tv1 = (TextView) convertView.findViewById(R.id.tv1);

            holder.index = (TextView) convertView.findViewById(R.id.tv_index);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CityBean b = mList.get(position);

        holder.tv1.setText(b.city_name);

        String currentIndex = b.getIndex();

        // Row 0 has no row before it, so a space is compared instead, which makes the first row
        // always show its header unless its index is a space.
        String previousIndex = " ";
        if (position - 1 >= 0) {
            previousIndex = mList.get(position - 1).getIndex();
        }

        if (!previousIndex.equals(currentIndex)) {
            holder.index.setVisibility(View.VISIBLE);
            holder.index.setText(currentIndex);
        } else {
            holder.index.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * setIndex and setSelector each replace one field without rebuilding the other, so callers
     * must keep the letters and the map consistent.
     */
    public void setIndex(String[] index) {
        this.index = index;
    }

    public void setSelector(Map<String, Integer> selector) {
        this.selector = selector;
    }
}
