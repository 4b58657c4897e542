/*
 * Keeps one shared set of photo-adjustment cards (blur, brightness/contrast,
 * saturation/temperature, clarity, vignette) tied to a GPU image view and a blur touch view. bind
 * must run before any card getter, because each getter builds its card lazily from the touch
 * view's context. Every card reports changes back through onFilterChanged, which asks the GPU view
 * to render again. bindAdjustParams loads a record's five adjust models into the cards in a fixed
 * index order.
 */
package com.callarix.app.post.managers;

import android.content.Context;

import com.callarix.adjust.AdjustModelGroup;
import com.callarix.app.post.card.adjust.AdjustBaseCard;
import com.callarix.app.post.card.adjust.AdjustBirghtContrastCard;
import com.callarix.app.post.card.adjust.AdjustBlurCard;
import com.callarix.app.post.card.adjust.AdjustClarityCard;
import com.callarix.app.post.card.adjust.AdjustSaturationTemperatureCard;
import com.callarix.app.post.card.adjust.AdjustVignetteCard;
import com.callarix.app.widget.editphoto.AdjustBlurTouchView;

public class AdjustManagers implements AdjustBaseCard.OnFilterChangedListener {

    private SollaNorGpuImageView mGpuImageView;
    private AdjustBlurTouchView mBlurTouch;
    private AdjustSaturationTemperatureCard saturationTemperatureCard;
    private AdjustBirghtContrastCard brightContrastCard;
    private AdjustClarityCard clarityCard;
    private AdjustBlurCard blurCard;
    private AdjustVignetteCard vignetteCard;

    /**
     * Process-wide instance, created on the first getInstance call and dropped by clear; after
     * clear, a fresh manager with no cards and no bound views is made.
     */
    private static AdjustManagers instance;

    public static AdjustManagers getInstance() {
        if (instance == null) {
            instance = new AdjustManagers();
        }
        return instance;
    }

    public static void clear() {
        instance = null;
    }

    public void bind(SollaNorGpuImageView gpuImageView, AdjustBlurTouchView blurTouchView) {
        this.mGpuImageView = gpuImageView;
        this.mBlurTouch = blurTouchView;
    }

    public AdjustVignetteCard getVignetteCard() {
        if (vignetteCard == null) {
            vignetteCard = new AdjustVignetteCard(mBlurTouch.getContext());
        }
        // The listener is set on every call, not only on creation, so a card that was handed out
        // earlier still reports to this manager.
        this.vignetteCard.setOnFilterChangedListener(this);
        return vignetteCard;
    }

    public AdjustClarityCard getClarityCard() {
        if (clarityCard == null) {
            clarityCard = new AdjustClarityCard(mBlurTouch.getContext());
        }
        this.clarityCard.setOnFilterChangedListener(this);
        return clarityCard;
    }

    public AdjustSaturationTemperatureCard getTemperatureCard() {
        if (saturationTemperatureCard == null) {
            saturationTemperatureCard = new AdjustSaturationTemperatureCard(mBlurTouch.getContext());
        }
        this.saturationTemperatureCard.setOnFilterChangedListener(this);
        return saturationTemperatureCard;
    }

    public AdjustBirghtContrastCard getBrightContrastCard() {
        if (brightContrastCard == null) {
            brightContrastCard = new AdjustBirghtContrastCard(mBlurTouch.getContext());
        }
        this.brightContrastCard.setOnFilterChangedListener(this);
        return brightContrastCard;
    }

    public AdjustBlurCard getBlurCard() {

        if (blurCard == null) {
            Context ctx = mBlurTouch.getContext();
            blurCard = new AdjustBlurCard(ctx);
        }
        this.blurCard.setOnFilterChangedListener(this);
        // Only the blur card gets the touch view, and it is set again on each call so that a later
        // bind's touch view reaches a card that already exists.
        this.blurCard.setTouchView(mBlurTouch);
        return blurCard;
    }

    public void bindAdjustParams(AdjustModelGroup group) {
        if (group != null) {
            // Index mapping is 0 blur, 1 brightness/contrast, 2 saturation/temperature, 3 clarity,
            // 4 vignette; a null group leaves the cards as they are.
            getBlurCard().setModel(group.getModel(0), false);
            getBrightContrastCard().setModel(group.getModel(1), false);
            getTemperatureCard().setModel(group.getModel(2), false);
            getClarityCard().setModel(group.getModel(3), false);
            getVignetteCard().setModel(group.getModel(4), false);
        }
    }

    public void refreshEffect() {
        // Requires bind to have set the GPU view; it redraws with the current filter state.
        mGpuImageView.requestRender();
    }

    @Override
    public void onFilterChanged() {
        refreshEffect();
    }
}
