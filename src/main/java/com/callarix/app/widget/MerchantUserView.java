/*
 * Inflates the merchant profile header layout once and keeps handles to its background image,
 * avatar, name, signature and honor container; the caller places getContentView() on screen.
 * setUserInfo fills these views and only then attaches the avatar click listener, so a tap on the
 * avatar finds mUser set and opens the photo in GalleryActivity. updateHeaderHeight and
 * recoverHeaderHeight stretch and restore the background as a list scrolls.
 */
package com.callarix.app.widget;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.post.GalleryActivity;
import com.callarix.app.widget.imageview.StretchImageView;
import com.callarix.config.Constants;
import com.callarix.model.UserInfo;
import com.callarix.pb.SollanorProto;
import com.callarix.util.FrescoUtil;
import com.callarix.util.PublicUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class MerchantUserView implements View.OnClickListener {
    private Context mContext;
    
    /**
     * Set only by setUserInfo with a non-null user; onClick reads its photopath.
     */
    private UserInfo mUser;

    /** 总的 view */
    private View content;

    /** 头部背景图的images */
    private StretchImageView head_bg_view;

    /** 头部的头像 */
    private SimpleDraweeView profile_chpv;

    private TextView profile_name, profile_signature;
    
    /** 荣誉容器 */
    private HonorContainerView honor_container;

    public MerchantUserView(Context context) {
    	mContext = context;
        content = View.inflate(context, R.layout.widget_merchant_user_view, null);
        head_bg_view = (StretchImageView) content.findViewById(R.id.head_bg_view);
        profile_chpv = (SimpleDraweeView) content.findViewById(R.id.profile_chpv);
        profile_name = (TextView)content.findViewById(R.id.profile_name);
        honor_container = (HonorContainerView)content.findViewById(R.id.honor_container);
        profile_signature = (TextView) content.findViewById(R.id.profile_signature);
    }
    /**
     * A null user returns at once and leaves earlier content in place. The same photopath feeds
     * the background and, through the two-argument convertUrl, the avatar. An empty introduction
     * leaves the signature's visibility as it was.
     */
    public void setUserInfo(UserInfo user, SollanorProto.MerchantInfo merchantInfo){
    	if(user == null){
    		return;
    	}
    	mUser = user;
    	if(!TextUtils.isEmpty(user.photopath)){
    		head_bg_view.setImageURI(Uri.parse(PublicUtil.convertUrl(user.photopath)));
    		FrescoUtil.loadImageIfNeedListener(profile_chpv, PublicUtil.convertUrl(user.photopath, true), null);
    	}
    	profile_name.setText(user.nickname);
    	if(!TextUtils.isEmpty(user.introduction)){
			profile_signature.setText(PublicUtil.fixTextViewShow(user.introduction));
			profile_signature.setVisibility(View.VISIBLE);
		}
    	// Honors are hidden when there is no merchant info or its list is empty.
    	if(merchantInfo != null){
    		List<String> honors = merchantInfo.getHonorList();
    		if(honors.size()==0){
    			honor_container.setVisibility(View.GONE);
    		}else{
    			honor_container.setVisibility(View.VISIBLE);
    			honor_container.setHonors(honors);
    		}
    	} else
    		honor_container.setVisibility(View.GONE);
    	profile_chpv.setOnClickListener(this);
    }

    
    /** 如果listview向上滚了， 传入负值表示滚动了多少 */
    public void updateHeaderHeight(int newScrollValue) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) head_bg_view.getLayoutParams();
        // The height grows by the scroll distance whatever its sign and is capped at the screen
        // width. With defaultHeight 400, -150 gives 550; -900 on a 1080-wide screen gives 1300,
        // which is cut to 1080.
        params.height = head_bg_view.defaultHeight + Math.abs(newScrollValue);
        if(params.height > Constants.ScreenWidth){
            params.height = Constants.ScreenWidth;
        }
        head_bg_view.setLayoutParams(params);
    }
    
    /** 恢复到原始的位置 */
    public void recoverHeaderHeight(){
        head_bg_view.smoothRecover();
    }
    public View getContentView() {
        return content;
    }
	@Override
	public void onClick(View v) {
		// The gallery opens on a one-item list at index 0.
		if(v == profile_chpv){
			ArrayList<String> imgs = new ArrayList<String>();
			String portrait = PublicUtil.convertUrl(mUser.photopath);
			imgs.add(portrait);
			GalleryActivity.startGalleryActivity(mContext, imgs, 0, false);
		}
	}
}
