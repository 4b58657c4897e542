/*
 * Shows a full-screen sheet listing phone numbers, each of which opens the phone dialer with that
 * number when tapped. The content view slides up from the bottom of the decor view while an
 * overlay view fades in, and the cancel button, the overlay and the back key all run the reverse
 * animation instead of closing at once. The actual dismissal happens when that hide animation ends
 * or is cancelled, and onDismiss then puts the overlay's alpha back to 1. setPhones rebuilds the
 * list rows, with a divider before the first number and after each one.
 */
package com.callarix.app.widget.popup;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.util.PublicUtil;

import java.util.List;

public class TelPhonePopWindow extends PopupWindow implements View.OnClickListener, PopupWindow.OnDismissListener {

    private Activity context;
    private View cancel;
    private LinearLayout container;
    private ObjectAnimator animShow;
    private ObjectAnimator animHide;
    private View overlay;

    public TelPhonePopWindow(Activity context){
        this.context = context;
        // Match-parent in both directions, so the overlay covers the whole screen behind the
        // sheet.
        setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View contentView = LayoutInflater.from(context).inflate(R.layout.telphones_layout_window, null);
        container = (LinearLayout) contentView.findViewById(R.id.container);
        cancel = contentView.findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
        overlay = contentView.findViewById(R.id.overlay);
        overlay.setOnClickListener(this);

        setContentView(contentView);
        initAnimation();
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The listener is this instance, so onDismiss runs after every close, whatever caused it.
        setOnDismissListener(this);

        // Focus in touch mode lets the content view receive the key events that onKey handles
        // below.
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The back key is consumed and starts the hide animation, so the window closes
                // only after the slide-down finishes.
                if(keyCode == KeyEvent.KEYCODE_BACK) {
                    animHide.start();
                    return true;
                }
                return false;
            }
        });
    }

    private void initAnimation() {
        // The distance is set again in show, from the height of the decor view the window
        // fills, since nothing is measured yet when the constructor calls this.
        animShow = ObjectAnimator.ofFloat(getContentView(), View.TRANSLATION_Y, 0, getContentView().getMeasuredHeight());
        animShow.setDuration(300);
        animShow.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Animated fraction goes from 0 to 1, so the overlay fades from transparent to
                // opaque as the sheet rises.
                backgroundAlpha(animation.getAnimatedFraction());
            }
        });

        animHide = ObjectAnimator.ofFloat(getContentView(), View.TRANSLATION_Y, getContentView().getMeasuredHeight(), 0);
        animHide.setDuration(300);
        animHide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // One minus the fraction fades the overlay out while the sheet moves down.
                backgroundAlpha(1 - animation.getAnimatedFraction());
            }
        });
        animHide.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Closing here, not where the hide is started, lets the slide-down finish while
                // the window is still on screen.
                TelPhonePopWindow.this.dismiss();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled hide still closes the window, so it never stays open with a
                // half-hidden sheet.
                TelPhonePopWindow.this.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    public void show(){
        // The decor view must be laid out before its height is read on the next line.
        showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        float height = context.getWindow().getDecorView().getHeight();
        // With a decor view 1920 px tall, the sheet slides from 1920 px down to 0, and the hide
        // reverses it, 0 to 1920.
        animShow.setFloatValues(height, 0);
        animHide.setFloatValues(0, height);
        animShow.start();
    }

    public void setPhones(List<String> telphones){
        // Existing rows are removed first, so each call replaces the list rather than adding to
        // it.
        if(container.getChildCount() > 0) {
            container.removeAllViews();
        }
        if(telphones != null){
            int size = telphones.size();
            // One divider before the rows and one after each number, so n numbers give n + 1
            // dividers, e.g. 2 numbers give divider, number, divider, number, divider; a null list
            // leaves the container empty.
            addDivider();
            for(int i = 0; i < size; i++){
                TextView view = new TextView(context);
                view.setGravity(Gravity.CENTER);
                view.setTextColor(context.getResources().getColor(R.color.text_darkgray));
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, PublicUtil.dip2px(context, 40));
                view.setLayoutParams(params);
                view.setText(telphones.get(i));
                // The row shares this class's onClick, which dials the row's text because it is a
                // TextView.
                view.setOnClickListener(this);
                container.addView(view);
                addDivider();
            }
        }
    }

    private void addDivider(){
        View divider = new View(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, PublicUtil.dip2px(context, 0.5f));
        divider.setLayoutParams(params);
        divider.setBackgroundColor(context.getResources().getColor(R.color.divider_color));
        container.addView(divider);
    }

    /**
     * Sets the alpha of the overlay view only, not the alpha of the window.
     */
    public void backgroundAlpha(float bgAlpha)
    {
        overlay.setAlpha(bgAlpha);
    }

    @Override
    public void onClick(View v) {
        // Cancel and the overlay are matched by identity before the instanceof test, so a tap on
        // either never dials, even if it is a TextView.
        if(v == cancel){
            animHide.start();
        } else if(v == overlay ){
            animHide.start();
        } else if(v instanceof TextView){
            String phone = ((TextView)v).getText().toString();
            // ACTION_VIEW with a tel URI opens the dialer with the number filled in and does not
            // place the call.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("tel", phone, null));
            context.startActivity(intent);
        }
    }

    @Override
    public void onDismiss() {
        // The hide animation leaves the overlay at alpha 0, so it is restored to fully opaque
        // after every dismissal.
        backgroundAlpha(1.0f);
    }
}
