/*
 * Shows the second guide page: it inflates the page layout, draws the guide2 bitmap into the image
 * view on each resume, and reports page index 1 to a GuideFragmentCallback when the next button is
 * pressed. The host must call setGuideCallback before the click for anything to happen. mActivity
 * is taken in onCreateView, which runs before onResume, so the bitmap read has a context.
 */
package com.valvozo.wentianji.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.valvozo.wentianji.R;
import com.valvozo.wentianji.callback.GuideFragmentCallback;
import com.valvozo.wentianji.util.bitmap.MBitmapUtils;

public class GuideFragment2 extends Fragment implements View.OnClickListener {
    private ImageView ivGuide;
    private Button btGoNext;
    private GuideFragmentCallback mCallback;
    private Activity mActivity;
    /**
     * Controls whether onResume reads the guide bitmap; it starts false, so the image is read on
     * resume.
     */
    private boolean isLoadImage = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mActivity = getActivity();
        View root = inflater.inflate(
                R.layout.fragment_guide2, container, false);
        btGoNext = (Button) root.findViewById(R.id.btn_go_next);
        ivGuide = (ImageView) root.findViewById(R.id.iv_guide);
        btGoNext.setOnClickListener(this);
        return root;
    }

    /**
     * Reads the bitmap through MBitmapUtils before calling super, so the image is in place when
     * the page becomes visible.
     */
    @Override
    public void onResume() {
        if (false == isLoadImage) {
            ivGuide.setImageBitmap(MBitmapUtils.readBitMap(mActivity,
                    R.drawable.guide2));
        }
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.btn_go_next:
            goNext();
            break;
        default:
            break;
        }
    }

    /**
     * Receives the goNext signal; if it is left null, pressing next does nothing.
     */
    public void setGuideCallback(GuideFragmentCallback callback) {
        mCallback = callback;
    }

    /**
     * Index 1 tells the callback which guide page asked to advance.
     */
    private void goNext() {
        if (null != mCallback) {
            mCallback.goNext(1);
        }
    }

}
