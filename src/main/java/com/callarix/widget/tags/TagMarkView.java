/*
 * FrameLayout that assembles one tag marker from a pulsing background image, a TagLineView holding
 * the tag lines, and an icon image kept on top. setTag creates or reuses these children. onMeasure
 * and onLayout size the frame to the line view and center both images on the line view's start
 * point. showMarkInAnim runs a TagLabelAnimation on the frame, and its per-frame callback feeds
 * drawInAnim so the lines grow out from the mark.
 */
package com.callarix.widget.tags;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.callarix.widget.R;

/**
 * 一个完整的TAG
 */
public class TagMarkView extends FrameLayout implements TagLabelAnimation.OnTagLabelAnimationListener
{

	private ImageView			markAnimView;
	private ImageView			markView;
	private TagLabelAnimation	labelAnim;
	private TagLineView			lineView;
	private Animation			waterAnim;
	private ThreeTagEntity		tag;

	public TagMarkView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.init();
	}

	public TagMarkView(Context context)
	{
		super(context);
		this.init();
	}

	private void init()
	{
		labelAnim = new TagLabelAnimation(this);
		// Software rendering for this view tree; the line paint uses a shadow layer, which
		// hardware acceleration does not draw on paths on older platforms.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	public void setTag(ThreeTagEntity tag)
	{
		this.tag = tag;
		if(tag != null)
		{

			final LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			// A child is reused only while it is still attached; otherwise a new one is built.
			if(markAnimView != null && indexOfChild(markAnimView) != -1)
			{
				markAnimView.setVisibility(View.VISIBLE);
			}else{
				markAnimView = new ImageView(getContext());
				markAnimView = new ImageView(getContext());
				markAnimView.setBackgroundResource(R.drawable.tag_mark_bg);
				int mw = getResources().getDimensionPixelSize(R.dimen.tag_bg_size);
				lp.width = mw;
				lp.height = mw;
				addView(markAnimView, lp);
			}
			
			
			// With no visible tags, an existing line view is cleared rather than removed.
			if(tag.getVisibleTagCount() > 0)
			{
				if(lineView != null && indexOfChild(lineView) != -1){
					lineView.setVisibility(View.VISIBLE);
					lineView.setMarkTag(tag);
				}else{
					lineView = new TagLineView(getContext());
					lineView.setMarkTag(tag);
					addView(lineView, lp);
				}
				
			}else if(lineView != null){
				lineView.setMarkTag(null);
			}

			if(markView != null && indexOfChild(markView) != -1)
			{
				markView.setVisibility(View.VISIBLE);
				// Keeps the icon above both the line view and the background image in drawing
				// order.
				markView.bringToFront();
			}else{
				markView = new ImageView(getContext());
				markView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				int pl = getResources().getDimensionPixelOffset(R.dimen.edit_pic_mark_padding);
				markView.setPadding(pl, pl, pl, pl);

				markView.setBackgroundResource(R.drawable.tag_mark_bg);
				addView(markView, lp);
				markView.bringToFront();
			}
			
			
			if(tag.getSupportType() == SupportType.BEST)
			{
				markView.setImageResource(R.drawable.edit_tag_icon_best);
			}else if(tag.getSupportType() == SupportType.GENERAL){
				markView.setImageResource(R.drawable.edit_tag_icon_general);
			}else if(tag.getSupportType() == SupportType.NICE){
				markView.setImageResource(R.drawable.edit_tag_icon_nice);
			}else if(tag.getSupportType() == SupportType.POOR){
				markView.setImageResource(R.drawable.edit_tag_icon_poor);
			}else{
				// Reached when the support type is null, which therefore shows the NICE icon.
				markView.setImageResource(R.drawable.edit_tag_icon_nice);
			}
		}else{

			if(markAnimView != null && indexOfChild(markAnimView) != -1){
				markAnimView.setVisibility(View.GONE);
			}
			
			if(markView != null && indexOfChild(markView) != -1){
				markView.setVisibility(View.GONE);
			}

			if(lineView != null)
				lineView.setMarkTag(null);
		}
		// Restarts the background pulse after every change, including a cleared tag.
		startAnimation();
	}
	
	private OnViewAttanchedListener attanchListener;

	public void setOnViewAttanchedListener(OnViewAttanchedListener attanchListener)
	{
		this.attanchListener = attanchListener;
	}

	public void startAnimation()
	{
		// Clearing first makes a repeat call restart the pulse from its beginning; the loaded
		// animation is kept and reused.
		stopAnimation();
		if(waterAnim == null)
			waterAnim = AnimationUtils.loadAnimation(getContext(), R.anim.tag_icon_water_anim);
		if(markAnimView != null)
			markAnimView.startAnimation(waterAnim);
	}

	public void stopAnimation()
	{
		if(markAnimView != null)
			markAnimView.clearAnimation();
	}

	public void showMarkInAnim()
	{
		if(tag != null){
			setVisibility(View.VISIBLE);
			markAnimView.setVisibility(View.VISIBLE);
			markView.setVisibility(View.VISIBLE);
			// View.startAnimation runs the label animation on the whole frame, and its callbacks
			// drive the line growth through onAnimLoading.
			startAnimation(labelAnim);
			startAnimation();
		}
	}
	
	public void goneMark(){
		stopAnimation();
		clearAnimation();
		setVisibility(View.GONE);
		if(tag != null){
			markAnimView.setVisibility(View.GONE);
			markView.setVisibility(View.GONE);
		}
	}

	public PointF getCenterPoint()
	{
		PointF p = new PointF();
		p.x = lineView.getCenterX();
		p.y = lineView.getCenterY();
		return p;
	}

	public PointF getTopPointFromCenter(float centerX, float centerY)
	{
		PointF p = new PointF();
		PointF p2 = getCenterPoint();
		final int cx = (int) p2.x;
		final int cy = (int) p2.y;
		// Converts a marker center in parent coordinates to the frame's top-left; e.g. center
		// (200,150) with line start (30,40) gives (170,110). The line start values are cut to
		// whole pixels here.
		p.x = centerX - cx;
		p.y = centerY - cy;
		return p;
	}

	public PointF getCenterFromTop(float topX, float topY)
	{
		PointF p = new PointF();
		PointF pc = getCenterPoint();
		// Inverse of getTopPointFromCenter, without the whole-pixel cut.
		p.x = pc.x + topX;
		p.y = pc.y + topY;
		return p;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		if(lineView != null)
		{
			// Both images are centered on the line start point, replacing the frame's default
			// placement; e.g. a 30 px image at start (30,40) spans 15..45 across and 25..55 down.
			float cx = lineView.getCenterX();
			float cy = lineView.getCenterY();
			if(markAnimView != null)
			{
				l = (int) (cx - markAnimView.getMeasuredWidth() / 2);
				t = (int) (cy - markAnimView.getMeasuredHeight() / 2);
				markAnimView.layout(l, t, l + markAnimView.getMeasuredWidth(),
						t + markAnimView.getMeasuredHeight());
			}

			if(markView != null)
			{
				l = (int) (cx - markView.getMeasuredWidth() / 2);
				t = (int) (cy - markView.getMeasuredHeight() / 2);
				markView.layout(l, t, l + markView.getMeasuredWidth(),
						t + markView.getMeasuredHeight());
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if(lineView != null)
		{
			int w = lineView.getMeasuredWidth();
			int h = lineView.getMeasuredHeight();
			// The frame takes exactly the line view's size, ignoring the incoming specs and the
			// image sizes.
			setMeasuredDimension(w, h);
			
			// The listener fires on every measure pass while a line view exists, not only on first
			// attach.
			if(attanchListener != null)
				attanchListener.onAttanched();
		}
	}

	@Override
	public void onAnimLoading(float interpolatedTime)
	{
		if(lineView != null)
			lineView.drawInAnim(interpolatedTime);
	}
	
	public static interface OnViewAttanchedListener{
		public void onAttanched();
	}
}
