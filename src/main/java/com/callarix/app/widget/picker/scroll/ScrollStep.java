package com.callarix.app.widget.picker.scroll;

/**
 * One leg of a scripted scroll (ScrollableView.runSteps): move to (x, y) in duration ms.
 */
public class ScrollStep {

    /** 未指定时长的步骤所用的时长 */
    public static final int DEFAULT_DURATION = 250;

    public final int x;
    public final int y;
    public final int duration;

    private ScrollStep(int x, int y, int duration) {
        this.x = x;
        this.y = y;
        this.duration = duration;
    }

    public static ScrollStep create(int x, int y, int duration) {
        return new ScrollStep(x, y, duration);
    }

    public static ScrollStep of(int x, int y) {
        return new ScrollStep(x, y, DEFAULT_DURATION);
    }
}
