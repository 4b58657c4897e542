/*
 * Shows a full-screen picker for a city together with its district, fading the root in and sliding
 * the pop_ll panel up from below, and hands the picker's AreaInfo to a listener on confirm. The
 * window, holder and animations are built lazily by init on the first show, so dismiss does
 * nothing before then. dismiss sets hiding and starts the slide-down; the end callback of that
 * animation clears the flag and performs the real PopupWindow dismissal. Confirm never dismisses,
 * so closing after a choice is left to the listener, the cancel button or the empty area.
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
import com.callarix.app.widget.picker.areapicker.ThreeCityPicker;

/**
 * 选择城市(包含区县)
 */
public class SelectThreeCityPopWindow implements OnClickListener{
    
    View root;
    Context context;
    PopupWindow window;
    LinearLayout pop_ll;
    
    private Animation animFadeIn;
    private Animation animFadeOut;

    private Animation animShow;
    private Animation animHide;
    /**
     * True from dismiss until animHide ends; only then does the end listener close the window, and
     * show resets it so a newer show is not closed by an older hide.
     */
    private boolean hiding;
    
    ViewHolder holder;
    OnSelectFinishListener onSelectFinishListener;
    
    public SelectThreeCityPopWindow(Context context)
    {
        this.context = context;
    }
    
    public void setOnSelectFinishListener(OnSelectFinishListener onSelectFinishListener)
    {
        this.onSelectFinishListener = onSelectFinishListener;
    }
    
    /**
     * Runs once, from show while window is still null; all view and animation fields stay null
     * until then.
     */
    void init()
    {
        //获得主View
        root = LayoutInflater.from(context).inflate(R.layout.pop_pick_three_city, null);
        
        //获得控件
        holder = new ViewHolder(root);
        // Must run before show or dismiss start any of these animations on the views.
        initAnim();
        
        //设置点击事件
        holder.btn_cancel.setOnClickListener(this);
        holder.btn_confirm.setOnClickListener(this);
        // The empty area is the part of the full-screen root outside the panel; tapping it
        // dismisses, just like cancel.
        holder.v_empty.setOnClickListener(this);
        
        // Only this panel slides; the root fades.
        pop_ll = (LinearLayout) root.findViewById(R.id.pop_ll);
        
        //创建window
        window = new PopupWindow(root, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }
    
    /**
     * Shows the window at 0,0 over parentView and restarts the fade-in and slide-up, replacing any
     * hide still running.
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
        
        // Cleared before clearAnimation, so a hide cut short here cannot close the window being
        // shown.
        hiding = false;
        // Clearing both views drops any running fade-out or slide-down, so the entry animations
        // start from a clean state.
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
     * The 200 ms fade-out and the 300 ms slide-down run together; the window closes only when the
     * slide ends.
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
    
    @Override
    public void onClick(View v) {
        // Cancel and the empty area both dismiss; confirm reads the picker's AreaInfo and passes
        // it to the listener, if one is set, without closing the popup.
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
                    onSelectFinishListener.finish(holder.threeCityPicker.getCurrtAreas());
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
        // 200 ms fade, shorter than the 300 ms slide, so the backdrop settles first.
        animFadeIn = new AlphaAnimation(0, 1);
        animFadeIn.setDuration(200);

        animFadeOut = new AlphaAnimation(1, 0);
        animFadeOut.setDuration(200);
        // fillAfter holds root at alpha 0 after the fade-out, so it stays hidden during the last
        // 100 ms of the slide; show clears it.
        animFadeOut.setFillAfter(true);

        // Y goes from 1 to 0 of the panel's own height: a 500 px panel starts 500 px lower and
        // rises into place.
        animShow = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,0,
                Animation.RELATIVE_TO_SELF,1,Animation.RELATIVE_TO_SELF,0);
        animShow.setDuration(300);
        
        // The reverse of animShow, ending one full panel height below its resting place.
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
                if (hiding) {
                    // Reset here so any later end of this animation, without a new dismiss, does
                    // not close the window again.
                    hiding = false;
                    window.dismiss();
                }
            }
        });
    }
    
    /**
     * Looks up the buttons, the empty area and the three-level picker once, from the root inflated
     * in init.
     */
    static class ViewHolder
    {
        Button btn_cancel;
        Button btn_confirm;
        ThreeCityPicker threeCityPicker;
        View v_empty;
        
        public ViewHolder(View root)
        {
            btn_cancel = (Button) root.findViewById(R.id.pick_btn_cancel);
            btn_confirm = (Button) root.findViewById(R.id.pick_btn_confirm);
            v_empty = root.findViewById(R.id.pick_v_empty);
            threeCityPicker = (ThreeCityPicker) root.findViewById(R.id.pick_cityPciker);
        }
    }

    public interface OnSelectFinishListener
    {
        public void finish(ThreeCityPicker.AreaInfo areaInfo);
    }
}
