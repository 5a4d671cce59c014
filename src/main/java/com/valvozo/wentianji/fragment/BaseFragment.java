/*
 * Shared base for fragments that keeps the hosting activity, cast to FragmentActivity, and uses it
 * to show simple messages.
 */
package com.valvozo.wentianji.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.valvozo.wentianji.util.MessageUtils;

public class BaseFragment extends Fragment {
    protected FragmentActivity mActivity;

    @Override
    public void onAttach(Activity activity) {
        // The cast fails with ClassCastException unless the host extends FragmentActivity.
        mActivity = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    protected void showMessage(String msg) {
        MessageUtils.showSimpleMessage(mActivity, msg);
    }

}
