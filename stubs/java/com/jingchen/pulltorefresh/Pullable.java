package com.jingchen.pulltorefresh;

/**
 * Stand-in for the jingchen pull-to-refresh library: the content of a PullToRefreshLayout says
 * whether it is at its top (pull down) or bottom (pull up).
 */
public interface Pullable {
    boolean canPullDown();

    boolean canPullUp();
}
