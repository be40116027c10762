package com.teltador.xingdyg;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost run its own code. Robolectric's TabHost shadow fires the tab listener on every
 * setCurrentTab, even for the current tab, and MainActivity's listener calls it again.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** Lets TabSpec keep its indicator as TabHost's own code expects. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
