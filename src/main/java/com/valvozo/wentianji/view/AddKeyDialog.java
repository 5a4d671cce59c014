/*
 * Bottom-sheet dialog that offers two ways to add an item, stock or news, plus a cancel button.
 * onCreate sets the layout, then configures the window and the click handlers. Each choice
 * notifies the optional OnItemClickListener and then dismisses; cancel only dismisses.
 */
package com.valvozo.wentianji.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.valvozo.wentianji.R;
import com.valvozo.wentianji.util.ScreenUtils;

/**
 * 点击 +号弹出 添加 自选 方式 的dialog
 */
public class AddKeyDialog extends Dialog implements View.OnClickListener {
    public static final String TAG = "AddKeyDialog";

    /**
     * Optional and read at click time. When it is null, both choices just close the dialog.
     */
    private OnItemClickListener mOnItemClickListener;

    /**
     * Kept only to measure the screen width when the window is set up in onCreate.
     */
    private Context mContext;

    public AddKeyDialog(Context context) {
        super(context, R.style.dialog);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add_key);

        initialView();
    }

    private void initialView() {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
        p.width = ScreenUtils.getScreenWidth(mContext);     //宽度 全屏
        // The edited attributes take effect only once they are written back to the window here.
        window.setAttributes(p);
        window.setWindowAnimations(R.style.popupWindowAnimation);   //设置 dialog 进出动画

        findViewById(R.id.iv_add_stock).setOnClickListener(this);
        findViewById(R.id.iv_add_news).setOnClickListener(this);
        findViewById(R.id.iv_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; a click from any other id is ignored.
        int id = v.getId();
        if (id == R.id.iv_add_stock) {
            goAddKeyStock(); //自选股票
        } else if (id == R.id.iv_add_news) {
            goAddKeyNews();  //自选快讯
        } else if (id == R.id.iv_cancel) {
            goBack();
        }
    }

    /**
     * 添加快讯
     */
    private void goAddKeyNews() {
        // The listener is called before dismiss, so its callback runs while the dialog is still
        // showing.
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onAddNewsClick();
        }
        dismiss();
    }

    /**
     * 添加股票
     */
    private void goAddKeyStock() {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onAddStockClick();
        }
        dismiss();
    }

    /**
     * Cancel closes through dismiss, the same as after a choice, so a dismiss listener cannot tell
     * cancel apart from a selection.
     */
    private void goBack() {
        dismiss();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        /**
         * 点击加号 进入添加快讯页面
         */
        void onAddNewsClick();

        /**
         * 点击加号 进入添加股票页面
         */
        void onAddStockClick();
    }
}
