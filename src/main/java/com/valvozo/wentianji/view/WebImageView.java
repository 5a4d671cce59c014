/*
 * Loads network images through the ImageLoader shared by BaseModel. When cropping is on, it shows
 * a picture only if its pixel count is within the filter bounds, and crops it before display.
 * Pictures outside the bounds hide the view.
 */
package com.valvozo.wentianji.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.valvozo.wentianji.model.BaseModel;
import com.valvozo.wentianji.util.bitmap.MBitmapUtils;

import java.util.Map;

public class WebImageView extends NetworkImageView {
    
    private Context mContext;
    
    /**
     * Bounds on width times height; with the defaults a 100x40 picture (4000 pixels) passes and a
     * 1000x1001 picture (1001000 pixels) is rejected.
     */
    private int mMaxFilterSize = 1000000;
    private int mMinFilterSize = 4000;
    
    private boolean needCrop = false;

    public WebImageView(Context context) {
        super(context);
        mContext = context;
    }
    
    public WebImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public WebImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }
    
    public void setImageUrl(String url,Map<String,String> headers){
        super.setImageUrl(url,headers,BaseModel.getInstance().getImageLoader());
    }
    
    public void setNeedCrop(boolean isNeed){
        needCrop = isNeed;
    }
    
    /** When cropping, only pictures whose pixel count lies within [min, max] are shown; others are hidden. */
    public void setFilterSize(int min,int max){
        // Only a strictly increasing pair is accepted; otherwise the earlier bounds are kept
        // without any notice.
        if (min < max) {
            this.mMinFilterSize = min;
            this.mMaxFilterSize = max;
        }
    }
    
    @Override
    protected void loadImageResourceFromNetwork(ImageLoader.ImageContainer response) {
        Bitmap bmp = response.getBitmap();
        if (needCrop) {
            // A null bitmap, or one whose pixel count falls outside [mMinFilterSize,
            // mMaxFilterSize], hides the view; a null result from crop leaves the current image as
            // it was.
            if (bmp != null && (bmp.getHeight() * bmp.getWidth()) >= mMinFilterSize && (bmp.getHeight() * bmp.getWidth()) <= mMaxFilterSize) {
                bmp = MBitmapUtils.crop(mContext, bmp, 2.0f, 0.5f, 0.15f);
                if(bmp != null){
                    super.setImageBitmap(bmp);
                }
            } else {
                setVisibility(View.GONE);
            }
        } else {
            // Without cropping, the bitmap is set even when it is null.
            super.setImageBitmap(bmp);
        }
    }
}
