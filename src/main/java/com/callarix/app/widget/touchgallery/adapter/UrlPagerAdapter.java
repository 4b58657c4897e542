package com.callarix.app.widget.touchgallery.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.callarix.util.FrescoUtil;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * One page per picture address: http(s) addresses and local file paths (with or without
 * "file://"). Each page shows the whole picture, fitted to the screen.
 */
public class UrlPagerAdapter extends PagerAdapter {

    private final Context mContext;
    private final List<String> mResources;

    public UrlPagerAdapter(Context context, List<String> resources) {
        mContext = context;
        mResources = resources;
    }

    @Override
    public int getCount() {
        return mResources == null ? 0 : mResources.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        SimpleDraweeView view = new SimpleDraweeView(mContext,
                new GenericDraweeHierarchyBuilder(mContext.getResources())
                        .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                        .build());
        view.setImageURI(toUri(mResources.get(position)));
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return view;
    }

    private static Uri toUri(String path) {
        if (path.contains("://")) {
            return Uri.parse(path);
        }
        return Uri.parse(FrescoUtil.convertToLocalFile(path));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Pages are made again after the list changed.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
