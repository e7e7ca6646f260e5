/*
 * Supplies clipboard strings to a ListView. setItems copies the given list into the adapter's own
 * list and refreshes the view. getView fills one inflated row per position, and a ViewHolder kept
 * in the row's tag lets a recycled row reuse its TextView lookup.
 */
package com.belvebex.trime.clipboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvebex.trime.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 剪贴板适配器
 */
public class ClipboardAdapter extends BaseAdapter {

    private List<String> items = new ArrayList<>();
    private LayoutInflater inflater;

    public ClipboardAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * The contents are copied, so later changes to the caller's list appear only after another
     * setItems call. A null or empty list leaves zero rows.
     */
    public void setItems(List<String> list) {
        items.clear();
        if (list != null && list.size() > 0) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Because the id is just the position, ids are not stable across setItems calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no recycled row, so one is inflated and its holder is
        // stored as the tag. Recycled rows then skip findViewById.
        if (convertView == null){
            convertView = inflater.inflate(R.layout.km_clipboard_content_item, null);
            holder = new ViewHolder();
            holder.textView = convertView.findViewById(R.id.clipboardItemTv);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.textView.setText(items.get(position));
        return convertView;
    }

    private class ViewHolder{
        TextView textView;
    }

}
