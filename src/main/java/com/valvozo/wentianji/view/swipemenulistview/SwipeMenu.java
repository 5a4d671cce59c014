package com.valvozo.wentianji.view.swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu of one list row, handed to SwipeMenuCreator.create and to
 * SwipeMenuListView.OnMenuItemClickListener.onMenuItemClick. Its items are words on solid-colour
 * buttons, shown in order at the row's right end.
 */
public class SwipeMenu {

    private Context mContext;
    private List<TextView> mMenuItems = new ArrayList<TextView>();

    public SwipeMenu(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void addMenuItem(CharSequence title, int color, int width) {
        TextView item = new TextView(mContext);
        item.setText(title);
        item.setTextColor(Color.WHITE);
        item.setBackgroundColor(color);
        item.setGravity(Gravity.CENTER);
        item.setWidth(width);
        mMenuItems.add(item);
    }

    public List<TextView> getMenuItems() {
        return mMenuItems;
    }
}
