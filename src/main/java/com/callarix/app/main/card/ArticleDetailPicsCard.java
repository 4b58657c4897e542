/*
 * Shows an article's pictures in a square, looping pager with a page indicator. The constructor
 * builds the adapter. setupInnerViewElements attaches the adapter and indicator, and turns swiping
 * off when there are fewer than two pictures. Each page loads its picture through Fresco and, once
 * the final image is set, hands that picture's tags to a TagContainerView. On page 0, before any
 * animation has run, the tags animate once after a 200 ms delay. All other tags appear at once.
 * The hasAnimed flag is shared between the card and its adapter. createSquareLayout reads
 * mViewPager, so pages must be built after the card's views are set up.
 */
package com.callarix.app.main.card;

import android.app.Activity;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.callarix.R;
import com.callarix.app.widget.pageView.CustomPageIndicator;
import com.callarix.app.widget.pageView.LoopViewPager;
import com.callarix.app.widget.picker.util.TextUtil;
import com.callarix.app.widget.tags.TagContainerView;
import com.callarix.pb.SollanorProto;
import com.callarix.util.FrescoUtil;
import com.callarix.util.PublicUtil;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;

import it.gmariotti.cardslib.library.internal.Card;

import java.util.List;

/**
 * 用于美食详情页上的图片区域
 */
public class ArticleDetailPicsCard extends Card
{

	private List<SollanorProto.PicInfo> mPics;
	private PicsPagerAdapter mPagerAdapter;
	private CustomPageIndicator mIndicator;
	private LoopViewPager mViewPager;
	/**
	 * Screen width in pixels, used for both sides of the square pager and of each image.
	 */
	private int screenWidth;
	/**
	 * Becomes true once the first page's tag animation has started. Later image loads then show
	 * their tags without animating.
	 */
	private boolean hasAnimed;

	public ArticleDetailPicsCard(Activity activity, List<SollanorProto.PicInfo> pics)
	{
		super(activity, R.layout.card_article_detail_pics);
		this.mPagerAdapter = new PicsPagerAdapter(activity, pics);
		screenWidth = PublicUtil.getScreenWidth(activity);
		this.mPics = pics;
	}

	@Override
	public void setupInnerViewElements(ViewGroup parent, View view)
	{
		super.setupInnerViewElements(parent, view);
		mViewPager = (LoopViewPager) view.findViewById(R.id.pager);
		// This call must come after mViewPager is found, because createSquareLayout reads the
		// pager's own layout params.
		RelativeLayout.LayoutParams params = createSquareLayout();
		mViewPager.setLayoutParams(params);
		mIndicator = (CustomPageIndicator) view.findViewById(R.id.indicator);

		// viewpager设置adapter
		mViewPager.setAdapter(mPagerAdapter);
		mIndicator.setViewPager(mViewPager);

		// With a null list or a single picture, swiping is turned off and the indicator dots are
		// hidden.
		if (mPics == null || mPics.size() <= 1)
		{// 不能滑动，禁用小圆点
			mViewPager.setScrollable(false);
			mIndicator.setVisibility(View.GONE);
		}
	}

	@NonNull
	private RelativeLayout.LayoutParams createSquareLayout()
	{
		// Sets width and height to screenWidth on the pager's existing params object and returns
		// that object, for example 1080 x 1080. The cast needs the pager's parent to be a
		// RelativeLayout.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mViewPager.getLayoutParams();
		params.width = screenWidth;
		params.height = screenWidth;
		return params;
	}

	public void startAnimaFirst(TagContainerView tagView)
	{
		// If tagView is not attached, hasAnimed stays false, so a later final image on page 0 can
		// try the animation again.
		if (tagView.isAttached())
		{
			hasAnimed = true;
			tagView.setVisibility(View.VISIBLE);
			tagView.startMarkAnimFirst();
		}
	}

	/**
	 * viewpager adapter
	 *
	 */
	class PicsPagerAdapter extends PagerAdapter
	{
		private LayoutInflater mInflater;
		private List<SollanorProto.PicInfo> mPics;
		private Activity mActivity;
		/**
		 * Bound to the main looper, so the delayed animation runs on the UI thread.
		 */
		Handler handler = new Handler(Looper.getMainLooper());

		public PicsPagerAdapter(Activity activity, List<SollanorProto.PicInfo> pics)
		{
			this.mActivity = activity;
			this.mInflater = LayoutInflater.from(mActivity);
			mPics = pics;
		}

		@Override
		public Object instantiateItem(final ViewGroup container, final int position)
		{
			View view = null;
			// A position past the end of the list adds nothing and returns null.
			if (position < mPics.size())
			{
				final SollanorProto.PicInfo pic = mPics.get(position);
				view = mInflater.inflate(R.layout.adapter_article_detail_pics, null);
				final SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.image);
				RelativeLayout.LayoutParams params = createSquareLayout();
				imageView.setLayoutParams(params);

				SimpleDraweeView waterView = (SimpleDraweeView) view.findViewById(R.id.water);

				final TagContainerView tagView = (TagContainerView) view.findViewById(R.id.image_tag);
				String url = PublicUtil.convertUrl(pic.getUrl());

				// The tag view stays hidden until its picture has loaded.
				tagView.setTag(url);
				tagView.setVisibility(View.GONE);
				FrescoUtil.loadImageIfNeedListener(imageView, url, new BaseControllerListener()
				{

					@Override
					public void onFinalImageSet(String id, Object imageInfo, Animatable animatable)
					{
						super.onFinalImageSet(id, imageInfo, animatable);
						// 加载完图片后，把标签加进去.第一次
						tagView.setTag(id, pic.getTagsList(), true);
						// Only page 0, while no animation has started, waits 200 ms and calls
						// startAnimaFirst. Every other page, and page 0 after the first animation,
						// shows its tags at once.
						if (!hasAnimed && position == 0 && pic != null)
						{
							handler.postDelayed(new Runnable()
							{

								@Override
								public void run()
								{
									startAnimaFirst(tagView);
								}
							}, 200);
						}
						else
						{
							tagView.setVisibility(View.VISIBLE);
						}
					}
				});

				// When there is no watermark URL, the hierarchy is reset so no watermark image
				// shows.
				if (!TextUtil.isEmpty(pic.getWaterMarkUrl()))
				{
					waterView.setImageURI(Uri.parse(pic.getWaterMarkUrl()));
				}
				else
				{
					waterView.getHierarchy().reset();
				}
				container.addView(view);
			}
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// The page object is the view returned by instantiateItem, which is also why
			// isViewFromObject compares by identity.
			container.removeView((View) object);
		}

		@Override
		public int getCount()
		{
			if (mPics == null)
				return 0;

			return mPics.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}
	}
}
