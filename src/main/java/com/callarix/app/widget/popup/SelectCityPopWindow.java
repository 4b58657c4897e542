/*
 * Shows a full-screen city picker that fades its root in and slides its pop_ll panel up from
 * below, then hands the picker's current area to a listener on confirm. The window, holder and
 * animations are built lazily by init on the first show, so getCityStrs needs a prior show, while
 * dismiss is a no-op before then. dismiss does not close the window itself: it sets hiding and
 * starts the slide-down, whose end callback performs the real PopupWindow dismissal. Confirm never
 * dismisses, so closing after a choice is left to the listener, the cancel button or the empty
 * area.
 */
package com.callarix.app.widget.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.callarix.R;
import com.callarix.app.widget.picker.areapicker.CityPicker;

/**
 * 选择城市
 */
public class SelectCityPopWindow implements OnClickListener{
    
    View root;
    Context context;
    PopupWindow window;
    LinearLayout pop_ll;
    
    private Animation animFadeIn;
    private Animation animFadeOut;

    private Animation animShow;
    private Animation animHide;
    /**
     * Set by dismiss and cleared by show; the animHide end listener closes the window only while
     * it is true, so a hide that ends after a new show has begun leaves the popup open.
     */
    private boolean hiding;
    
    ViewHolder holder;
    OnSelectFinishListener onSelectFinishListener;
    
    public SelectCityPopWindow(Context context)
    {
        this.context = context;
    }
    
    public void setOnSelectFinishListener(OnSelectFinishListener onSelectFinishListener)
    {
        this.onSelectFinishListener = onSelectFinishListener;
    }
    
    /**
     * Runs once, from show while window is still null; until then root, holder, pop_ll and every
     * animation field stay null.
     */
    void init()
    {
        //获得主View
        root = LayoutInflater.from(context).inflate(R.layout.pop_pick_city, null);
        
        //获得控件
        holder = new ViewHolder(root);
        // Must run before show or dismiss, since both start these Animation objects on the views.
        initAnim();
        
        //设置点击事件
        holder.btn_cancel.setOnClickListener(this);
        holder.btn_confirm.setOnClickListener(this);
        // The empty area is the part of the full-screen root outside the panel, so a tap there
        // closes the popup like cancel does.
        holder.v_empty.setOnClickListener(this);
        
        // Only this panel slides; the root as a whole only fades.
        pop_ll = (LinearLayout) root.findViewById(R.id.pop_ll);
        
        //创建window
        window = new PopupWindow(root, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }
    
    /**
     * Shows the window at 0,0 over parentView and restarts both entry animations, even when a hide
     * is still running.
     */
    public void show(View parentView)
    {
        if(window == null)
        {
            init();
        }
        
        //获得焦点
        root.setFocusable(true);
        root.setFocusableInTouchMode(true);
        //显示
        window.showAtLocation(parentView, Gravity.NO_GRAVITY, 0, 0);
        
        // Reset before the animations are cleared, so a hide cut short here cannot close the
        // window that is being shown.
        hiding = false;
        // Clearing both views drops any fade-out or slide-down in progress, so the new fade-in and
        // slide-up start from a clean state.
        pop_ll.clearAnimation();
        root.clearAnimation();
        
        root.startAnimation(animFadeIn);
        pop_ll.startAnimation(animShow);
    }
    
    public Boolean isShowing()
    {
        if(window != null)
        {
            return window.isShowing();
        }
        return false;
    }
    
    /**
     * Starts the 200 ms fade-out and the 300 ms slide-down together; the window closes when the
     * slide ends, about 100 ms after the fade has finished.
     */
    public void dismiss()
    {
        if(window != null)
        {
            root.clearAnimation();
            root.startAnimation(animFadeOut);
            
            pop_ll.clearAnimation();
            hiding = true;
            pop_ll.startAnimation(animHide);
        }
    }
    
    /**
     * Reads the picker's area straight from holder, which exists only after the first show.
     */
    public String[] getCityStrs()
    {
        return holder.cityPicker.getCurrtArea();
    }
    
    @Override
    public void onClick(View v) {
        // The empty area and cancel both just dismiss; confirm passes the current area to the
        // listener, does nothing when none is set, and leaves the popup open.
        switch (v.getId()) {
            case R.id.pick_v_empty:
            {
                dismiss();
                break;
            }
            
            case R.id.pick_btn_cancel:
            {
                dismiss();
                break;
            }
            
            case R.id.pick_btn_confirm:
            {
                if(onSelectFinishListener != null)
                {
                    onSelectFinishListener.finish(holder.cityPicker.getCurrtArea());
                }
                break;
            }
            
            default:
            {
                break;
            }
        }
    }
    
    //动画初始化
    private void initAnim() {
        // The fade takes 200 ms, shorter than the 300 ms slide, so the dim background settles
        // before the panel does.
        animFadeIn = new AlphaAnimation(0, 1);
        animFadeIn.setDuration(200);

        animFadeOut = new AlphaAnimation(1, 0);
        animFadeOut.setDuration(200);
        // fillAfter keeps root at alpha 0 once the fade-out ends, so it does not flash back to
        // opaque during the last 100 ms of the slide; show clears it again.
        animFadeOut.setFillAfter(true);

        // Y runs from 1 to 0 of the panel's own height: a 400 px tall panel starts 400 px below
        // its place and rises into it.
        animShow = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,0,
                Animation.RELATIVE_TO_SELF,1,Animation.RELATIVE_TO_SELF,0);
        animShow.setDuration(300);
        
        // The reverse of animShow: the panel ends one full height of its own below where it rests,
        // out of view.
        animHide = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,0,
                Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,1);
        animHide.setDuration(300);
        animHide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // Without this check, any other way the animation ends while not hiding would
                // close the window.
                if (hiding) {
                    window.dismiss();
                }
            }
        });
    }
    
    /**
     * Looks up the two buttons, the empty area and the picker once, from the root that init
     * inflated.
     */
    static class ViewHolder
    {
        Button btn_cancel;
        Button btn_confirm;
        CityPicker cityPicker;
        View v_empty;
        
        public ViewHolder(View root)
        {
            btn_cancel = (Button) root.findViewById(R.id.pick_btn_cancel);
            btn_confirm = (Button) root.findViewById(R.id.pick_btn_confirm);
            v_empty = root.findViewById(R.id.pick_v_empty);
            cityPicker = (CityPicker) root.findViewById(R.id.pick_cityPciker);
        }
    }

    public interface OnSelectFinishListener
    {
        public void finish(String[] areas);
    }
}
