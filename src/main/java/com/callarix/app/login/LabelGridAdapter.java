/*
 * Grid adapter of tag tiles, each showing an image and a name, with a selection flag list kept
 * index-aligned to the tags. Tapping a tile's image flips its flag, keeps a running count capped
 * at ten, and shows or hides an overlay on that tile only. The two tags found by fixed name in
 * setmCategoryList cannot both be selected.
 */
package com.callarix.app.login;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.config.Constants;
import com.callarix.model.TagsForRegister;
import com.callarix.util.PublicUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class LabelGridAdapter extends BaseAdapter {

    /**
     * Matched exactly against TagsForRegister.name to find the two mutually exclusive tiles.
     */
    private static final String QDKW = "清淡口味";
    private static final String WLBH = "无辣不欢";
    private static final int MAX_SELECTED_COUNT = 10;
    /**
     * The adapter keeps its own list; setmCategoryList copies entries in rather than keeping the
     * caller's list.
     */
    private List<TagsForRegister> mCategoryList = new ArrayList<>();
    private final LayoutInflater inflater;
    private final Resources mResources;
    private final Context context;
    /**
     * Same length and order as mCategoryList, and true means selected.
     */
    private List<Boolean> isSelectList = new ArrayList<>();

    /**
     * Kept equal to the number of true flags and checked against MAX_SELECTED_COUNT before any
     * selection.
     */
    private int selectedCount;
    //无辣不欢的位置信息,前提是无辣不欢和清淡可口只能选中其中一个
    private int wlbh_position = -1;
    /**
     * -1 means the tag is not in the current list, which turns off the exclusivity check for it.
     */
    private int qdkw_posioin = -1;

    public LabelGridAdapter(Context mContext, List<TagsForRegister> mCategoryList) {
        this.inflater = LayoutInflater.from(mContext);
        this.context = mContext;
        mResources = mContext.getResources();
        setmCategoryList(mCategoryList, null);
    }

    /**
     * Null cates leaves all state unchanged. Selection is restored by name; for example, cates [A,
     * B, C] with selectedCates [B] gives flags [false, true, false] and a count of 1. Duplicate
     * names in cates are each marked.
     */
    public void setmCategoryList(List<TagsForRegister> cates, List<String> selectedCates) {
        if (cates != null) {
            mCategoryList.clear();
            isSelectList.clear();
            selectedCount = 0;
            mCategoryList.addAll(cates);
            for (int i = 0; i < cates.size(); i++) {
                if (selectedCates != null && selectedCates.indexOf(cates.get(i).name) != -1) {
                    isSelectList.add(true);
                    selectedCount++;
                } else {
                    isSelectList.add(false);
                }
            }

            //确定无辣不欢和清淡口味的位置
            for (int i = 0; i < mCategoryList.size(); i++) {
                // If a name appears more than once, the last index wins.
                if (WLBH.equals(mCategoryList.get(i).name)) {
                    wlbh_position = i;
                } else if (QDKW.equals(mCategoryList.get(i).name)) {
                    qdkw_posioin = i;
                }
            }
        }
    }

    /**
     * Returns the live list, so callers see later taps and can change the flags directly.
     */
    public List<Boolean> getIsSelectList() {
        return isSelectList;
    }

    public List<TagsForRegister> getCateList() {
        return mCategoryList;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mCategoryList.size();
    }

    @Override
    public TagsForRegister getItem(int position) {
        return mCategoryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Recycled rows reuse their ViewHolder from the tag; new rows inflate and cache one.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_grid_regstep3, null);
            holder = new ViewHolder(convertView);
            // 绑定一个TAG 作为缓存.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Positions 0 and 1 get 10dp above and below, and every other position gets 10dp below
        // only.
        int dp_10 = PublicUtil.dip2px(context, 10);
        if (position == 0 || position == 1) {
            convertView.setPadding(0, dp_10, 0, dp_10);
        } else {
            convertView.setPadding(0, 0, 0, dp_10);
        }
        // Both visibilities are set explicitly, because a recycled row may still show another
        // tile's overlay.
        if (isSelectList.size() > 0) {
            if (!isSelectList.get(position)) {
                holder.iReg_v_filter.setVisibility(View.GONE);
            } else {
                holder.iReg_v_filter.setVisibility(View.VISIBLE);
            }
        }
        // Rebound on every bind because holders are reused. The holder is passed along so the tap
        // updates the overlay directly without a full refresh.
        holder.iReg_iv_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doTagsSelected(position, holder);
            }
        });
        // 填充控件
        holder.iReg_tv_typeName.setText(getItem(position).name);
        String url_pic = getItem(position).picUrl;
        // The stored picUrl goes through PublicUtil.convertUrl before being parsed into a Uri for
        // the image view.
        holder.iReg_iv_type.setImageURI(Uri.parse(PublicUtil.convertUrl(url_pic)));
        return convertView;
    }

    private void doTagsSelected(int position, ViewHolder holder) {
        // The conflict check applies only when selecting below the cap. For example, with light at
        // index 3 selected, tapping spicy at index 5 shows a toast and changes nothing. At the
        // cap, the check is skipped and the cap toast shows instead.
        boolean currentSelectStatus = isSelectList.get(position);
        // 无辣不欢和清淡口味只能选中其中一个
        if (!currentSelectStatus && selectedCount < MAX_SELECTED_COUNT
                && (position == wlbh_position && qdkw_posioin != -1 && isSelectList.get(qdkw_posioin)
                || position == qdkw_posioin && wlbh_position != -1 && isSelectList.get(wlbh_position))) {
            PublicUtil.showToast(context, R.string.not_spicy_huan_and_light_but_can_only_choose_one);
        } else {
            if (currentSelectStatus) {
                // Deselecting is always allowed and lowers the count.
                selectedCount--;
                isSelectList.set(position, !currentSelectStatus);
            } else {
                //选中
                if (selectedCount < MAX_SELECTED_COUNT) {
                    selectedCount++;
                    // Reached only below the cap, so the count can never pass ten.
                    isSelectList.set(position, !currentSelectStatus ? true : false);
                } else {
                    PublicUtil.showToast(context, R.string.the_multiselect_ten_tags);
                }
            }
            // Refreshes only this tile's overlay from the flag that was just updated.
            if (!isSelectList.get(position)) {
                holder.iReg_v_filter.setVisibility(View.GONE);
            } else {
                holder.iReg_v_filter.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Clears a selected flag, fixes the count, redraws the grid and warns; an unselected position
     * is left alone.
     */
    private void setTwoSelectOne(int position) {
        if (isSelectList.get(position)) {
            isSelectList.set(position, false);
            selectedCount--;
            this.notifyDataSetChanged();
            PublicUtil.showToast(context, R.string.not_spicy_huan_and_light_but_can_only_choose_one);
        }
    }

    static class ViewHolder {
        SimpleDraweeView iReg_iv_type;
        View iReg_v_filter;
        TextView iReg_tv_typeName;

        public ViewHolder(View convertView) {
            iReg_iv_type = (SimpleDraweeView) convertView
                    .findViewById(R.id.iReg_iv_type);
            iReg_v_filter = convertView.findViewById(R.id.iReg_v_filter);
            iReg_tv_typeName = (TextView) convertView
                    .findViewById(R.id.iReg_tv_typeName);
            //提高找到的holder控件的grid的高度宽度适应不同屏幕.
            ViewGroup.LayoutParams lp = iReg_iv_type.getLayoutParams();
            // Square image, half the screen width minus 30 in the units of Constants.ScreenWidth;
            // for example 1080 gives 510 by 510.
            lp.width = Constants.ScreenWidth / 2 - 30;
            lp.height = lp.width;
            iReg_iv_type.setLayoutParams(lp);
        }
    }
}
