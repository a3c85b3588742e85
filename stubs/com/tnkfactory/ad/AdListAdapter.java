package com.tnkfactory.ad;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad network SDK's AdListAdapter (the SDK is not part of this project): the wall's
 * rows, numColumns ad cells each. Every cell is tagged with its item index (getItem takes that index)
 * and carries the wall's click listeners; the last row is filled up with empty items (app id 0).
 * Icons are not loaded while paused. The built-in cell's ids (0xAD0011-0xAD0014) stay clear of the
 * wall's fixed ids.
 */
class AdListAdapter extends BaseAdapter {
    private final Context context;
    private final int numColumns;
    private final TnkLayout.Item itemLayout;
    private final List<AdItem> items = new ArrayList<>();
    private View.OnClickListener clickListener = null;
    private View.OnLongClickListener longClickListener = null;
    private boolean paused = false;

    AdListAdapter(Context context, int numColumns, TnkLayout.Item itemLayout) {
        this.context = context;
        this.numColumns = numColumns;
        if (itemLayout == null || itemLayout.layout == 0) {
            itemLayout = new TnkLayout.Item();
            itemLayout.idIcon = 0xAD0011;
            itemLayout.idTitle = 0xAD0012;
            itemLayout.idSubtitle = 0xAD0013;
            itemLayout.idAction = 0xAD0014;
        }
        this.itemLayout = itemLayout;
    }

    void setItemList(AdItemList itemList) {
        items.clear();
        items.addAll(itemList);
        while (items.size() % numColumns != 0) items.add(new AdItem());
        notifyDataSetChanged();
    }

    void setOnItemClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    void setOnItemLongClickListener(View.OnLongClickListener listener) {
        longClickListener = listener;
    }

    void pause() {
        paused = true;
    }

    void resume() {
        if (!paused) return;
        paused = false;
        notifyDataSetChanged();
    }

    void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size() / numColumns;
    }

    @Override
    public Object getItem(int index) {
        return index < items.size() ? items.get(index) : null;
    }

    @Override
    public long getItemId(int row) {
        return row;
    }

    @Override
    public View getView(int row, View convertView, ViewGroup parent) {
        LinearLayout rowView = (LinearLayout) convertView;
        if (rowView == null) {
            rowView = new LinearLayout(context);
            for (int column = 0; column < numColumns; ++column) {
                View cell = itemLayout.layout != 0 ? LayoutInflater.from(context).inflate(itemLayout.layout, rowView, false) : createCell();
                cell.setOnClickListener(clickListener);
                cell.setOnLongClickListener(longClickListener);
                rowView.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            }
        }
        for (int column = 0; column < numColumns; ++column) {
            bindCell(rowView.getChildAt(column), row * numColumns + column);
        }
        return rowView;
    }

    private View createCell() {
        LinearLayout cell = new LinearLayout(context);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        cell.setPadding(padding, padding, padding, padding);
        int iconSize = (int) (48 * context.getResources().getDisplayMetrics().density);
        ImageView icon = new ImageView(context);
        icon.setId(itemLayout.idIcon);
        cell.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(padding, 0, 0, 0);
        texts.addView(createText(itemLayout.idTitle, Color.BLACK, Typeface.BOLD));
        texts.addView(createText(itemLayout.idSubtitle, Color.DKGRAY, Typeface.NORMAL));
        texts.addView(createText(itemLayout.idAction, 0xff1565c0, Typeface.BOLD));
        cell.addView(texts);
        return cell;
    }

    private TextView createText(int id, int color, int style) {
        TextView text = new TextView(context);
        text.setId(id);
        text.setTextColor(color);
        text.setTypeface(null, style);
        return text;
    }

    private void bindCell(View cell, int index) {
        AdItem item = items.get(index);
        boolean empty = item.getAppId() == 0;
        cell.setTag(index);
        setText(cell, itemLayout.idTitle, empty ? null : item.getTitle());
        setText(cell, itemLayout.idSubtitle, empty ? null : item.getSubtitle());
        setText(cell, itemLayout.idAction, empty ? null : item.getActionText(context));
        ImageView icon = cell.findViewById(itemLayout.idIcon);
        if (icon != null) icon.setImageBitmap(empty || paused ? null : item.getIconImage(context));
    }

    private static void setText(View cell, int id, String text) {
        TextView view = cell.findViewById(id);
        if (view != null) view.setText(text);
    }
}
