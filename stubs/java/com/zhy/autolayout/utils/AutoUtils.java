package com.zhy.autolayout.utils;

import android.view.View;

/**
 * Stand-in for the zhy AutoLayout library: scales nothing, autoSize leaves the view as it is.
 */
public class AutoUtils {

    public static void autoSize(View view) {
    }
}
