/*
 * A bottom sheet listing the installed map apps that can open a given location. The constructor
 * inflates the layout, builds the show and hide animators, installs a back-key handler and adds
 * one tappable row per installed map package. Callers should call setPosition and then show.
 * show() pins the window to the bottom, sets the slide distance from the decor view's height and
 * starts the slide-in while the overlay fades in. Cancel, the overlay and back all run animHide,
 * whose end or cancel dismisses the window. Tapping a map row launches that app through MapAppUtil
 * and dismisses at once, without the hide animation.
 */
package com.callarix.app.widget.popup;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.util.MapAppUtil;
import com.callarix.util.PublicUtil;

public class MapPopWindow extends PopupWindow implements View.OnClickListener, PopupWindow.OnDismissListener {

    private View               overlay;           //背景
    private View               cancel;            //取消
    private LinearLayout       container;

    private double             lat;              //latitude 纬度
    private double             lng;              //longitude 经度

    private String             title;
    private String             content;

    private Activity           context;

    private ObjectAnimator animShow;
    private ObjectAnimator animHide;

    public MapPopWindow(final Activity ctx) {
        super();

        context = ctx;

        // Making the window fill the screen lets the overlay cover everything behind the sheet, so
        // a tap anywhere outside the list reaches the overlay's click handler.
        setWindowLayoutMode(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        final View popContent = LayoutInflater.from(ctx).inflate(R.layout.map_layout_window,
                                                                 null);
        container = (LinearLayout) popContent.findViewById(R.id.container);
        cancel = popContent.findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
        overlay = popContent.findViewById(R.id.overlay);
        overlay.setOnClickListener(this);
        setContentView(popContent);
        // Must follow setContentView, because both animators target getContentView().
        initAnimation();
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOnDismissListener(this);
        popContent.setFocusable(true);
        popContent.setFocusableInTouchMode(true);
        popContent.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //返回键取消弹出框
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Back plays the hide animation instead of closing at once. The actual dismiss
                    // happens in animHide's end listener.
                    animHide.start();
                    return true;
                }
                return false;
            }
        });


        // The list is built only once, here, so an app installed while this window exists will not
        // appear in it.
        initMapSofts();
    }

    private void initAnimation() {
        // show() replaces these start and end values, so the measured height used here matters
        // only if an animator runs before show.
        animShow = ObjectAnimator.ofFloat(getContentView(),
                                          View.TRANSLATION_Y,
                                          0f,
                                          getContentView().getMeasuredHeight());
        animShow.setDuration(300);
        animShow.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = animation.getAnimatedFraction();
                // The animated fraction goes from 0 to 1, so the overlay fades in as the sheet
                // slides up.
                backgroundAlpha(f);
            }
        });

        animHide = ObjectAnimator.ofFloat(getContentView(),
                                          View.TRANSLATION_Y,
                                          getContentView()
                                                  .getMeasuredHeight(),
                                          0f);
        animHide.setDuration(300);
        animHide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = animation.getAnimatedFraction();
                // Uses 1 minus the fraction, so the overlay fades from opaque to clear while the
                // sheet slides down.
                backgroundAlpha(1 - f);
            }
        });
        animHide.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                dismiss();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                // Dismissing on cancel as well means the window still closes if the hide animation
                // is cut short.
                dismiss();
            }

        });
    }

    public void show() {
        showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // The content view fills the window, so the decor height is its slide distance.
        float height = context.getWindow().getDecorView().getHeight();
        // For example, with a decor height of 1920 the sheet slides in from 1920 to 0, and later
        // hides from 0 to 1920.
        animShow.setFloatValues(height, 0f);
        animHide.setFloatValues(0f, height);
        animShow.start();
    }

    /**
     * These values are read only when a row is tapped, so they must be set before the user picks
     * an app. The Google entry receives only lat and lng.
     */
    public void setPosition(double lat, double lng, String title, String content) {
        this.lat = lat;
        this.lng = lng;
        this.title = title;
        this.content = content;
    }

    private void initMapSofts() {
        // Clearing first keeps repeated calls from adding the same rows twice.
        if(container.getChildCount() > 0){
            container.removeAllViews();
        }

        // Each check adds a row tagged with the package name, and onClick matches on that tag.
        // Rows appear in the order Baidu, Gaode, Google. If none of these apps is installed, the
        // container stays empty.
        if (MapAppUtil.isAvilible(context, "com.baidu.BaiduMap")) {
            addMapItem(context.getString(R.string.map_name_baidu),
                       "com.baidu.BaiduMap");
        }

        if (MapAppUtil.isAvilible(context, "com.autonavi.minimap")) {
            addMapItem(context.getString(R.string.map_name_gaode),
                       "com.autonavi.minimap");
        }

        if (MapAppUtil.isAvilible(context,
                                  "com.google.android.apps.maps")) {
            addMapItem(context.getString(R.string.map_name_google),
                       "com.google.android.apps.maps");
        }
    }

    private void addMapItem(String name, String identifier) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(context.getResources().getColor(R.color.text_darkgray));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Each row is 40dp high and followed by a 0.5dp divider, including after the last row.
        textView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, PublicUtil.dip2px(context, 40)));
        textView.setText(name);
        // The tag is the only link between a row and the launcher onClick chooses.
        textView.setTag(identifier);
        textView.setOnClickListener(this);
        container.addView(textView);

        addDivider();
    }

    private void addDivider() {
        View divider = new View(context);
        divider.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, PublicUtil.dip2px(context, 0.5f)));
        divider.setBackgroundColor(context.getResources().getColor(R.color.divider_color));
        container.addView(divider);
    }

    public void backgroundAlpha(float bgAlpha) {
        overlay.setAlpha(bgAlpha);
    }

    @Override
    public void onClick(View view) {
        if (view == cancel) {
            animHide.start();
        } else if (view == overlay) {
            animHide.start();
        } else if (view instanceof TextView) {
            if (view.getTag() != null) {
                try {
                    if (view.getTag().equals("com.baidu.BaiduMap")) {
                        MapAppUtil.openMapbyBaidu(context,
                                                  lat,
                                                  lng,
                                                  title,
                                                  content);
                    } else if (view.getTag().equals("com.autonavi.minimap")) {
                        MapAppUtil.openMapByGaode(context,
                                                  lat,
                                                  lng,
                                                  title,
                                                  content);
                    } else if (view.getTag().equals("com.google.android.apps.maps")) {
                        MapAppUtil.openMapByGoogle(context, lat, lng);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // This closes the window directly, so the overlay jumps to the reset alpha in
            // onDismiss instead of fading out.
            dismiss();
        }
    }

    @Override
    public void onDismiss() {
        // Restores the overlay to full opacity after any dismissal, including the direct dismiss
        // after a map row is chosen.
        backgroundAlpha(1f);
    }
}
