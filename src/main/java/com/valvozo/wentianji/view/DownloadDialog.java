/*
 * Progress dialog for a download whose total size is fixed at construction. onCreate fills in the
 * starting text at 0%. Each setProgress call turns a downloaded byte count into the byte counter,
 * the percentage and the bar position. The back key does nothing and the cancel button only
 * notifies the listener, so closing the dialog is up to the caller.
 */
package com.valvozo.wentianji.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvozo.wentianji.R;

import java.text.DecimalFormat;

public class DownloadDialog extends AlertDialog implements View.OnClickListener {
    private OnButtonClickListener onButtonClickListener;

    private TextView tvMessage;
    private ProgressBar pb;
    private TextView tvPercent;
    private TextView tvProgress;
    private Button btnNegative;

    /**
     * Total bytes: the denominator for every percentage and the right-hand side of the byte
     * counter.
     */
    private int fileSize;  //文件大小

    public DownloadDialog(Context context, int fileSize) {
        super(context, R.style.dialog);
        this.fileSize = fileSize;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_download);
        initialView();
    }

    private void initialView() {
        tvMessage = (TextView) findViewById(R.id.tv_message);
        pb = (ProgressBar)findViewById(R.id.pb);
        tvPercent = (TextView) findViewById(R.id.tv_percent);
        tvProgress = (TextView) findViewById(R.id.tv_progress);

        btnNegative = (Button) findViewById(R.id.btn_negative);
        btnNegative.setOnClickListener(this);

        tvMessage.setText(new StringBuffer().append("大小: ").append(sizeConvert(fileSize)).append("\n").append("请稍候...").toString());
        tvPercent.setText("0%");
        tvProgress.setText("0B" + " / " + sizeConvert(fileSize));
    }

    //设置下载进度
    public void setProgress(int downloadedSize) {
        // The views are assigned in onCreate, so this must be called only after the dialog has
        // been shown.
        tvProgress.setText(new StringBuilder(sizeConvert(downloadedSize)).append(" / ").append(sizeConvert(fileSize)).toString());      //进度

        // Example: 512 of 2048 bytes gives 25, shown as "25%" and set on the bar.
        int prog = getProgress(downloadedSize, fileSize);
        tvPercent.setText(new StringBuilder(prog + "").append("%").toString());      //百分比
        pb.setProgress(prog);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_negative) {
            executeNegative();
        }
    }

    /**
     * Does not dismiss; the listener decides whether the dialog closes.
     */
    private void executeNegative() {
        if (onButtonClickListener != null)
            onButtonClickListener.onNegativeClick();
    }

    /**
     * Overridden with no body, so the back key neither cancels nor dismisses this dialog.
     */
    @Override
    public void onBackPressed() {
    }

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    public interface OnButtonClickListener {
        /** 取消 */
        void onNegativeClick();
    }

    /**
     * Converts the size in bytes to String.
     */
    private String sizeConvert(int sizeBytes) {
        String size;
        // Below 1024 the raw count is shown, for example 900 gives "900B". Larger sizes are
        // formatted with two decimals.
        if (sizeBytes < 1024) {
            size = String.valueOf(sizeBytes) + "B";//0-1K
        } else {
            DecimalFormat df = new DecimalFormat("0.00");
            float sizeK = (float) sizeBytes / 1024f;    //"KB"
            // Example: 1536 bytes gives 1.50K, and 5242880 bytes gives 5.00M.
            if (sizeK < 1024) {
                size = df.format(sizeK) + "K";
            } else {
                float sizeM = sizeK / 1024f;    //"MB"
                size = df.format(sizeM) + "M";
            }

        }
        return size;
    }

    /**
     * 返回百分比
     */
    private int getProgress(int size, int totalSize) {
        // Float math keeps 100 * size from overflowing int. A zero total gives infinity, which the
        // cap below turns into 100. If size is also zero the result is NaN, which casts to 0.
        int progress = (int)(100f * size / totalSize);

        // Caps the result at 100 when more bytes are reported than fileSize.
        if (progress > 100) {
            progress = 100;
        }
        return progress;
    }
}
