package com.valvozo.wentianji.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.valvozo.wentianji.R;
import com.valvozo.wentianji.util.TimeUtils;

/**
 * 开启添加自选股 成功提示框
 */

public class AddSucceedDialog extends Dialog {
    private TextView mTvTime;

    public static final String TAG = AddSucceedDialog.class.getSimpleName();

    public AddSucceedDialog(Context context) {
        super(context, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add_succeed);
        // Touches outside the dialog don't close it, but the back key still can.
        setCanceledOnTouchOutside(false); //点dialog之外,不消失
        initialView();
    }

    private void initialView() {
        mTvTime = (TextView) findViewById(R.id.tv_time);

        // The time is read once when the dialog is created and is not updated while it stays open.
        long time = System.currentTimeMillis();  //当前时间毫秒
        mTvTime.setText(TimeUtils.getNormalTime(time));
    }
}
