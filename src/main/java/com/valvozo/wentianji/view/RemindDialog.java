/*
 * Two-button alert whose texts come either from string resource ids or from literal strings,
 * depending on the constructor used. onCreate builds the view and picks the branch by whether
 * titleStrId is non-zero. A button is hidden when its id is negative or its text is "-1". Both
 * buttons only forward to the optional listener, so dismissing is left to the caller.
 */
package com.valvozo.wentianji.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valvozo.wentianji.R;

/**
 * 提示框
 */
public class RemindDialog extends AlertDialog implements View.OnClickListener {
    private Context context;
    private OnButtonClickListener onButtonClickListener;
    /**
     * Non-zero only after the resource-id constructor. initialView uses it to choose which set of
     * fields to read.
     */
    private int titleStrId;
    private int messageStrId;
    private int negativeStrId;
    private int positiveStrId;

    private TextView tvTitle;
    private TextView tvMessage;
    private Button btnNegative;
    private Button btnPositive;

    /**
     * Set only by the String constructor and read only when titleStrId is 0.
     */
    private String titleStr;
    private String messageStr;
    private String negativeStr;
    private String positiveStr;

    /**
     * Requires a non-zero titleStrId. With zero, initialView falls into the String branch, whose
     * fields are null here, and calling equals on them throws.
     */
    public RemindDialog(Context context, int titleStrId, int messageStrId, int negativeStrId, int positiveStrId, int themeResId) {
        super(context, themeResId);
        this.context = context;
        this.titleStrId = titleStrId;
        this.messageStrId = messageStrId;
        this.negativeStrId = negativeStrId;
        this.positiveStrId = positiveStrId;
    }

    /**
     * Pass "-1" as a button text to hide that button. The title may be empty.
     */
    public RemindDialog(Context context, String titleStr, String messageStr, String negativeStr, String positiveStr, int themeResId) {
        // negativeStr and positiveStr must be non-null, because initialView calls equals on both.
        super(context, themeResId);
        this.context = context;
        this.titleStr = titleStr;
        this.messageStr = messageStr;
        this.negativeStr = negativeStr;
        this.positiveStr = positiveStr;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_remind);
        initialView();
    }

    private void initialView() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvMessage = (TextView) findViewById(R.id.tv_message);

        btnPositive = (Button) findViewById(R.id.btn_positive);
        btnPositive.setOnClickListener(this);
        btnNegative = (Button) findViewById(R.id.btn_negative);
        btnNegative.setOnClickListener(this);

        // A title id selects the resource-id fields; the String constructor leaves it at 0.
        if (titleStrId != 0)
        {
            // A negative id such as -1 hides the button instead of being looked up as a resource.
            if (negativeStrId < 0) {
                btnNegative.setVisibility(View.GONE);
            } else {
                String strNegative = this.context.getResources().getString(negativeStrId);
                btnNegative.setText(strNegative);
            }
            if (positiveStrId < 0) {
                btnPositive.setVisibility(View.GONE);
            } else {
                String strPositive = this.context.getResources().getString(positiveStrId);
                btnPositive.setText(strPositive);
            }
            // Title and message are both resource ids in this branch, so the message id must also
            // name a valid string.
            tvTitle.setText(titleStrId);
            tvMessage.setText(messageStrId);

        } else {
            // Hiding requires the exact text "-1"; any other string is shown as the button label.
            if (negativeStr.equals("-1")) {
                btnNegative.setVisibility(View.GONE);
            } else {
                btnNegative.setText(negativeStr);
            }
            if (positiveStr.equals("-1")) {
                btnPositive.setVisibility(View.GONE);
            } else {
                btnPositive.setText(positiveStr);
            }
            tvTitle.setText(titleStr);
            tvMessage.setText(messageStr);
        }
    }

    @Override
    public void onClick(View v) {
        // Either button only invokes the listener; neither one closes the dialog.
        int id = v.getId();
        if (id == R.id.btn_negative) {
            executeNegative();
        } else if (id == R.id.btn_positive) {
            executePositive();
        }
    }

    private void executeNegative() {
        if (onButtonClickListener != null) {
            onButtonClickListener.onNegativeClick();
        }
    }

    private void executePositive() {
        if (onButtonClickListener != null) {
            onButtonClickListener.onPositiveClick();
        }
    }

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    public interface OnButtonClickListener {
        void onNegativeClick();

        void onPositiveClick();
    }
}
