package com.callarix.testing;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's part: Robolectric's built-in TabHost shadow fakes the widget (switching a tab only calls the listener,
 * the current tab view stays null, a tab spec keeps its indicator to itself). These shadows implement nothing, so
 * TabHost and its TabSpec run Android's own code.
 */
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class ShadowRealTabSpec {
    }
}
