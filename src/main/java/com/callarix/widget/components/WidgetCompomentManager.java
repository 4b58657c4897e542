/*
 * Keeps an ordered list of widgets and tracks at most one selected view widget and one selected
 * drawable widget. Touch points are tested against the list from last added to first, so later
 * widgets take the hit. Widgets with touch level 0 are found by downSelected and the click
 * lookups, and widgets with touch level 1 by the coordinate form of selectWidget. Selecting a
 * non-view widget toggles its frame and posts a 1500 ms task on a Handler that later drops the
 * drawable selection, so callers cancel the task while a touch is in progress and restart it when
 * the touch ends.
 */
package com.callarix.widget.components;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class WidgetCompomentManager {
    private List<WidgetCompoment> widgets;
    private WidgetCompoment mSelectedViewWidget;
    private WidgetCompoment mSelectedDrawableWidget;
    
    private Handler alarmHandler;
    private Runnable alarmRun;
    
    public WidgetCompomentManager(){
        widgets = new ArrayList<WidgetCompoment>();
        alarmHandler = new Handler();
    }
    
    /**
     * Returns null rather than an empty list when no DrawableWidget is present, so callers must
     * null-check. The returned list is newly built, in insertion order.
     */
    public List<DrawableWidget> getDrawableWidgets(){
        List<DrawableWidget> list = null;
        int size = widgets.size();
        if(size > 0){
            for(int i = 0; i < size; i++){
                WidgetCompoment w = widgets.get(i);
                if(w instanceof DrawableWidget){
                    if(list == null){
                        list = new ArrayList<DrawableWidget>();
                    }
                    list.add((DrawableWidget) w);
                }
            }
        }
        return list;
    }
    
    /**
     * add Widget
     * @param widget
     */
    public void addWidget(WidgetCompoment widget) {
        widgets.add(widget);
    }
    
    /**
     * swith a Widget to selected, and change the seleced Widget
     * 
     * @param widget
     */
    public void selectWidget(WidgetCompoment widget) {
        // Cancels any pending auto-deselect so an earlier timer cannot clear the selection made
        // here.
        cancelAlarm();
        if(widget instanceof ViewWidget){
            clearViewSelected();
            mSelectedViewWidget = widget;
        }else{
            // clearSelected toggles the previous drawable's frame before the new one is toggled,
            // so only one drawable frame is flipped at a time.
            clearSelected();
            widget.toggleFrame();
            mSelectedDrawableWidget = widget;
            startAlarm();
        }
    }
    
    /**
     * Clears the view selection first, so a miss leaves no view widget selected while the drawable
     * selection is untouched. Only shown widgets with touch level 0 are tested, topmost first.
     */
    public boolean downSelected(float x, float y){
        clearViewSelected();
        boolean isDowned = false;
        int size = widgets.size();
        if (size > 0) {
            for (int i = size - 1; i >= 0; i--) {
                WidgetCompoment w = widgets.get(i);
                if (w.isShow() && w.getTouchLevel() == 0) {
                    if (w.isWidgetSelected(x, y)) {
                        isDowned = true;
                        mSelectedViewWidget = w;
                        break;
                    }
                }
            }
        }
        return isDowned;
    }
    
    /**
     * Same topmost-first test as downSelected, but it leaves the selection unchanged and returns
     * null on a miss.
     */
    public WidgetCompoment isClickViewWidget(float x, float y){
        int size = widgets.size();
        WidgetCompoment w = null;
        if (size > 0) {
            for (int i = size - 1; i >= 0; i--) {
                w = widgets.get(i);
                if (w.isShow() && w.getTouchLevel() == 0) {
                    if (w.isWidgetSelected(x, y)) {
                        return w;
                    }
                }
            }
        }
        return null;
    }
    
    /**
     * Same test as isClickViewWidget. A miss returns null, and the long-press handler passes that
     * null on to its listener.
     */
    public WidgetCompoment isLongClickViewWidget(float x, float y){
        int size = widgets.size();
        WidgetCompoment w = null;
        if (size > 0) {
            for (int i = size - 1; i >= 0; i--) {
                w = widgets.get(i);
                if (w.isShow() && w.getTouchLevel() == 0) {
                    if (w.isWidgetSelected(x, y)) {
                        return w;
                    }
                }
            }
        }
        return null;
    }
    
    /**
     * switch position matched widget to selected, and auto change the seleced Widget
     * properties,you must measure the x,y condition yourself
     * 
     * @param x
     * @param y
     */
    public boolean selectWidget(float x, float y, boolean isClear) {
        // With isClear false, a previously selected drawable stays selected if no widget matches
        // the point.
        cancelAlarm();
        if(isClear){
            clearSelected();
        }
        int size = widgets.size();
        boolean isSelected = false;
        if (size > 0) {
            for (int i = size - 1; i >= 0; i--) {
                WidgetCompoment w = widgets.get(i);
                // Only touch level 1 widgets match here, so this search and the level 0 search in
                // downSelected never pick the same widget.
                if (w.isShow() && w.getTouchLevel() == 1) {
                    if (w.isWidgetSelected(x, y)) {
                        isSelected = true;
                        // The single-widget overload cancels the timer again. For a non-view
                        // widget it replaces the drawable selection and restarts the timer.
                        selectWidget(w);
                        break;
                    }
                }
            }
        }
        return isSelected;
    }

    /**
     * Null is ignored. Whichever selection referred to the removed widget is dropped, and a
     * selected drawable has its frame toggled through clearSelected.
     */
    public void removeWidget(WidgetCompoment widget) {
        if(widget != null){
            widgets.remove(widget);
            if (mSelectedDrawableWidget == widget) {
                clearSelected();
            }else if(mSelectedViewWidget == widget){
                clearViewSelected();
            }
        }
    }
    
    /**
     * get current selected Widget you must be sure weather the selected Widget is not
     * null before use
     * 
     * @return null or widget
     */
    public DrawableWidget getCurrentDrawableWidget() {
        // Returns null when nothing is selected. The cast assumes the stored drawable selection is
        // a DrawableWidget, but it holds whatever non-ViewWidget was passed to selectWidget.
        return (DrawableWidget) mSelectedDrawableWidget;
    }

    public WidgetCompoment getZoomableWidget() {
        WidgetCompoment widget = null;
        // The view selection takes precedence. The drawable is used only when there is no view
        // selection or its supported handles lack "zoomrotate".
        if (mSelectedViewWidget != null && mSelectedViewWidget.getSupportHandle().contains("zoomrotate")) {
            widget = mSelectedViewWidget;
        }else if (mSelectedDrawableWidget != null && mSelectedDrawableWidget.getSupportHandle().contains("zoomrotate")) {
            widget = mSelectedDrawableWidget;
        }
        return widget;
    }
    
    public WidgetCompoment getmoveableWidget() {
        WidgetCompoment widget = null;
        // Same precedence as getZoomableWidget, matching "move" anywhere in the supported-handle
        // string.
        if (mSelectedViewWidget != null && mSelectedViewWidget.getSupportHandle().indexOf("move") != -1) {
            widget = mSelectedViewWidget;
        }else if (mSelectedDrawableWidget != null && mSelectedDrawableWidget.getSupportHandle().indexOf("move") != -1) {
            widget = mSelectedDrawableWidget;
        }
        return widget;
    }

    public boolean isAnytingSelected() {
        if (mSelectedViewWidget != null || mSelectedDrawableWidget != null) {
            return true;
        }
        return false;
    }
    
    public boolean isDrawableWidgetSelected(){
        if (mSelectedDrawableWidget != null){
            return true;
        }
        return false;
    }
    
    /**
     * The frame is toggled before the reference is dropped, so the frame turned on at selection is
     * toggled back.
     */
    public void clearSelected() {
        if (mSelectedDrawableWidget != null) {
            mSelectedDrawableWidget.toggleFrame();
        }
        mSelectedDrawableWidget = null;
    }
    
    public void clearViewSelected(){
        mSelectedViewWidget = null;
    }
    
    /**
     * Only unposts the runnable and keeps the reference, so repeated calls do nothing further.
     */
    public void cancelAlarm() {
        if (alarmRun != null) {
            alarmHandler.removeCallbacks(alarmRun);
        }
    }
    
    public void startAlarm() {
        cancelAlarm();
        // Runs on the Handler's thread after the delay. It clears the selection with
        // setSelected(false) rather than toggleFrame, and its cast expects the selection to be a
        // DrawableWidget.
        alarmRun = new Runnable() {
            @Override
            public void run() {
                if (mSelectedDrawableWidget != null) {
                    ((DrawableWidget) mSelectedDrawableWidget).setSelected(false);
                    mSelectedDrawableWidget = null;
                }
            }
        };

        alarmHandler.postDelayed(alarmRun, 1500);
    }
}
