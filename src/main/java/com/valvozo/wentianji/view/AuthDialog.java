/*
 * Bottom-sheet dialog shown when an action needs login, offering login, register or cancel. Its
 * window setup matches the add dialog, but the theme comes from the caller. Login and register
 * notify the optional listener and dismiss. Cancel goes through cancel(), so an OnCancelListener
 * can tell a refusal from a choice.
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
 * 点击无权限弹出登录/注册的dialog
 */
public class AuthDialog extends Dialog implements View.OnClickListener {
    public static final String TAG = "AuthDialog";

    private OnItemClickListener mOnItemClickListener;

    /**
     * Used only to measure the screen width in onCreate.
     */
    private Context context;

    public AuthDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_auth);

        initialView();
    }

    private void initialView() {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
        p.width = ScreenUtils.getScreenWidth(context);     //宽度 全屏
        // The edited width and gravity settings apply only once the attributes are written back
        // here.
        window.setAttributes(p);
        window.setWindowAnimations(R.style.popupWindowAnimation);   //设置 dialog 进出动画

        findViewById(R.id.iv_login).setOnClickListener(this);
        findViewById(R.id.iv_register).setOnClickListener(this);
        findViewById(R.id.iv_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_login) {
            goLogin();
        } else if (id == R.id.iv_register) {
            goRegister();
        } else if (id == R.id.iv_cancel) {
            goBack();
        }
    }

    /**
     * The listener runs first, then the dialog closes through dismiss, which does not trigger an
     * OnCancelListener.
     */
    private void goLogin() {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onLoginClick();
        }
        dismiss();
    }

    private void goRegister() {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onRegisterClick();
        }
        dismiss();
    }

    /**
     * Unlike the two choices, cancel() notifies an OnCancelListener before the dialog is
     * dismissed.
     */
    private void goBack() {
        cancel();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        /**
         * 点击登录 进入登录页面
         */
        void onLoginClick();

        /**
         * 点击注册 进入注册页面
         */
        void onRegisterClick();
    }
}
