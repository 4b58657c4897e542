/*
 * Depth-of-field card in which the sign of the model's blur radius encodes the shape: negative for
 * circular, positive for linear, zero for none. Three buttons pick a shape with a default radius.
 * A separate touch view reports radius changes back through onRadiusChanged, and setModel pushes
 * the stored value out to it. Until setTouchView supplies the touch view, setModel only stores the
 * model.
 */
package com.callarix.app.post.card.adjust;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.callarix.R;
import com.callarix.adjust.AdjustBlurModel;
import com.callarix.adjust.AdjustModel;
import com.callarix.app.widget.editphoto.AdjustBlurTouchView;

/**
 * 景深
 * 
 */
public class AdjustBlurCard extends AdjustBaseCard implements AdjustBlurTouchView.OnBlurRadiusChangedListener, View.OnClickListener {
	
	private AdjustBlurTouchView touchView;
	
	private AdjustBlurModel model;
	
	private ImageView noneBtn;
	private ImageView circleBtn;
	private ImageView linearBtn;

	public AdjustBlurCard(Context context) {
		super(context, R.layout.card_adjust_blur);
	}

	@Override
	public void setupInnerViewElements(ViewGroup parent, View view) {
		super.setupInnerViewElements(parent, view);
		
		circleBtn= (ImageView) view.findViewById(R.id.circleBtn);
		circleBtn.setOnClickListener(this);
		noneBtn = (ImageView) view.findViewById(R.id.noneBtn);
		noneBtn.setOnClickListener(this);
		linearBtn = (ImageView) view.findViewById(R.id.linearBtn);
		linearBtn.setOnClickListener(this);
		
		if (model != null) {
			setModel(model, true);
		}
		
	}

	public void setTouchView(AdjustBlurTouchView touchView_) {
		touchView = touchView_;
		if (touchView != null) {
			touchView.setOnBlurRadiusChangedListener(this);
		}
		
		// Replays a model that arrived before the touch view, so its shape and radius reach the
		// touch view.
		if (model != null) {
			setModel(model, true);
		}
	}

	@Override
	public void refresh() {
		super.refresh();
		if (model != null) {
			// A zero radius becomes the circular default of -0.4, so refreshing the card opens
			// circular blur instead of none.
			if (model.getBlurRadius() == 0) {
				model.setBlurRadius(-0.4f);
			}
			setModel(model, true);
			// Shows the touch view after a 100 ms delay. setTouchView must have been called before
			// refresh, since touchView is used here without a check.
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					touchView.setVisibility(View.VISIBLE);
					touchView.bringToFront();
				}
			}, 100);
		}
	}

	public void setModel(AdjustModel model_, boolean notifyed){
		model = (AdjustBlurModel) model_;

		if (touchView != null) {
			if (model.getBlurRadius() < 0) {
				if (circleBtn != null) {
					selectedCurrent(circleBtn);
				}
				// Without notifyed only the button highlight follows the model; with it the type
				// and radius also go to the touch view. A radius of 0 changes neither, but
				// onChange still fires.
				if (notifyed) {
					openCircleBlur(model.getBlurRadius());
				}
			} else if (model.getBlurRadius() > 0) {
				if (linearBtn != null) {
					selectedCurrent(linearBtn);
				}
				if (notifyed) {
					openLineBlur(model.getBlurRadius());
				}
			}
			onChange();
		}
	}
	
	@Override
	public AdjustModel getModel() {
		return this.model;
	}

	@Override
	public String getName() {
		return getContext().getString(R.string.editPic_adjust_blur_label);
	}

	@Override
	public int getIcon() {
		return R.drawable.adjust_ico_blur;
	}

	@Override
	public void onRadiusChanged(float radius, int blurType) {
		// Circular radii are stored negated, so a radius of 0.4 reported for type 1 becomes -0.4
		// in the model.
		if (blurType == 1) {
			// 表示圆形模糊
			model.setBlurRadius(- radius);
		} else if (blurType == 2) {
			// 表示线性
			model.setBlurRadius(radius);
		} else if (blurType == 0) {
			model.setBlurRadius(0);
		}
		onChange();
	}
	
	private void selectedCurrent(View v){
		if (v == noneBtn) {
			noneBtn.setImageResource(R.drawable.adjust_ico_blur_none_green);
		} else {
			noneBtn.setImageResource(R.drawable.adjust_ico_blur_none);
		}
		
		if (v == circleBtn) {
			circleBtn.setImageResource(R.drawable.adjust_ico_blur_circle_green);
		} else {
			circleBtn.setImageResource(R.drawable.adjust_ico_blur_circle);
		}
		
		if (v == linearBtn) {
			linearBtn.setImageResource(R.drawable.adjust_ico_blur_line_green);
		} else {
			linearBtn.setImageResource(R.drawable.adjust_ico_blur_line);
		}
	}
	
	@Override
	public void onClick(View v) {
		
		selectedCurrent(v);
		
		// Only the touch view switches to no blur here; the model radius is left as it is.
		if (v == noneBtn) {
			if(touchView != null) {
				// 无模糊
				touchView.setBlurType(0);
				// 界面重新绘制
				touchView.notifyChange();
			}
			
		} else if (v == circleBtn) {
			if (touchView != null) {
				openCircleBlur(-0.4f);
			}
		} else if (v == linearBtn) {
			if (touchView != null) {
				openLineBlur(0.4f);
			}
		}
	}
	
	private void openLineBlur(float blurRadius){
		// 线性模糊
		touchView.setBlurType(2);
		model.setBlurRadius(blurRadius);
		touchView.setCircleRadius(model.getBlurRadius());
		touchView.notifyChange();
		touchView.setVisibility(View.VISIBLE);
		touchView.bringToFront();
	}
	private Handler handler = new Handler();
	public void openCircleBlur(float blurRadius){
		// 圆形模糊
		touchView.setBlurType(1);
		model.setBlurRadius(blurRadius);
		// The touch view takes a positive radius, so the stored negative value is negated back:
		// -0.4 becomes 0.4.
		touchView.setCircleRadius(-model.getBlurRadius());
		touchView.notifyChange();
		touchView.setVisibility(View.VISIBLE);
		touchView.bringToFront();
	}
	
	public void openDefault(){
		if (touchView != null && model != null && model.getBlurRadius() == 0) {
			openCircleBlur(-0.4f);
		}
	}

}
