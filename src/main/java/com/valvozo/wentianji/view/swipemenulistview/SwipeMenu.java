package com.valvozo.wentianji.view.swipemenulistview;

import android.content.Context;

/**
 * The menu of one list row, handed to SwipeMenuCreator.create and to
 * SwipeMenuListView.OnMenuItemClickListener.onMenuItemClick.
 */
public class SwipeMenu {

    private Context mContext;

    public SwipeMenu(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}
