package com.callarix.app.widget.picker.wheel;

/**
 * Posted after a fling: settles the wheel on the item nearest its position.
 */
class ScrollRunnable implements Runnable {

    private final WheelView mWheelView;

    ScrollRunnable(WheelView wheelView) {
        mWheelView = wheelView;
    }

    @Override
    public void run() {
        mWheelView.snapToCurrent();
    }
}
