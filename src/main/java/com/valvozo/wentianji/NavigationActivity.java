/*
 * Shows a circular menu of seven labelled icons whose animation runs only between onResume and
 * onPause. Tapping an item shows its label as a message, and tapping the enter text opens
 * MainActivity and finishes this screen, so back does not return here.
 */
package com.valvozo.wentianji;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valvozo.wentianji.util.MessageUtils;
import com.valvozo.wentianji.view.CircleMenuLayout;

/**
 * 功能导航页面
 *
 */
public class NavigationActivity extends Activity implements CircleMenuLayout.OnMenuItemClickListener, View.OnClickListener {

    private CircleMenuLayout mCircleMenuLayout;
    private TextView mEnterTV;


    /**
     * Index-aligned with mItemImgs: the text at index pos labels the icon at the same index, so
     * both arrays must keep the same length and order.
     */
    private String[] mItemTexts = new String[]{"房产 ", "时尚",
            "历史", "彩票", "财经", "母婴",
            "新闻",};
    private int[] mItemImgs = new int[]{R.drawable.navigation_1,
            R.drawable.navigation_2, R.drawable.navigation_3, R.drawable.navigation_4,
            R.drawable.navigation_5, R.drawable.navigation_6, R.drawable.navigation_7,};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);

        mCircleMenuLayout = (CircleMenuLayout) findViewById(R.id.id_menulayout);
        mCircleMenuLayout.setMenuItemIconsAndTexts(mItemImgs, mItemTexts);

        mEnterTV = (TextView) findViewById(R.id.nav_enter_tv);
        mEnterTV.setOnClickListener(this);

        mCircleMenuLayout.setOnMenuItemClickListener(this);
    }

    /**
     * 导航完毕，进入工程
     */
    public void goMain() {
        Intent intent = new Intent(NavigationActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //启动动画
        mCircleMenuLayout.startFlash();
    }

    @Override
    protected void onPause() {
        //停止动画
        mCircleMenuLayout.stopFlash();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void itemClick(View view, int pos) {
        // pos indexes mItemTexts directly, so it must stay below that array's length of seven.
        MessageUtils.showSimpleMessage(this, mItemTexts[pos]);
    }

    @Override
    public void itemCenterClick(View view) {
    }


    @Override
    public void onClick(View v) {
        // The id check keeps any other view using this listener from opening the main screen.
        if (v.getId() == R.id.nav_enter_tv) {
            goMain();
        }
    }
}
