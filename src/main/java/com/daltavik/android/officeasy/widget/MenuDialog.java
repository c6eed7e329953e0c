/*
 * A themed dialog that lists menu strings in a ListView, one row per string, and forwards row taps
 * to the OnItemClickListener supplied by the caller. The list and the listener are stored at
 * construction, and the views are built in onCreate. The inner adapter reads the stored list by
 * position and recycles row views, caching each row's TextView in a ViewHolder kept as the view's
 * tag.
 */
package com.daltavik.android.officeasy.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;

import java.util.ArrayList;

public class MenuDialog extends Dialog {
    private Context context;
    private ArrayList<String> menuTextList;
    private AdapterView.OnItemClickListener onItemClickListener;
    public MenuDialog(Context context, int theme, ArrayList<String> menuTextList,
                      AdapterView.OnItemClickListener onItemClickListener) {
        super(context, theme);
        this.context = context;
        // The list is stored by reference, not copied.
        this.menuTextList = menuTextList;
        // The listener goes straight to the ListView, so its position argument indexes
        // menuTextList, and nothing here dismisses the dialog on a tap.
        this.onItemClickListener = onItemClickListener;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initMenuDialog();
    }
    private void initMenuDialog() {
        setContentView(R.layout.menu_dialog);
        ListView menuListview = (ListView)findViewById(R.id.menu_listview);
        menuListview.setAdapter(new MenuDialogAdapte());
        menuListview.setOnItemClickListener(onItemClickListener);
    }
    private class MenuDialogAdapte extends BaseAdapter {
        @Override
        public int getCount() {
            // A null list gives zero rows, so no row is ever requested from it.
            return menuTextList == null?0:menuTextList.size();
        }
        @Override
        public Object getItem(int position) {
            return menuTextList.get(position);
        }
        @Override
        public long getItemId(int position) {
            // The row id is just the position, for example 2 for the third string.
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // No recycled view means a new row is inflated. It uses parent for layout params but
            // is not attached (false), and its TextView is cached in the tag so reused rows skip
            // findViewById.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.menu_dialog_item,
                        parent, false);
                viewHolder.menuTextTv = (TextView)convertView.findViewById(R.id.menu_text_tv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
            }
            // The text is set on both paths, so a recycled row always shows the string for its new
            // position.
            viewHolder.menuTextTv.setText(menuTextList.get(position));
            return convertView;
        }
    }
    /**
     * Holder for a row's TextView, stored as the row view's tag.
     */
    class ViewHolder {
        TextView menuTextTv;
    }
}
