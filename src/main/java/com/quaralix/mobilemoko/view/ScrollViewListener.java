/*
 * Callback that receives a MyScrollView together with its new and previous scroll offsets.
 */
package com.quaralix.mobilemoko.view;

public interface ScrollViewListener {

    void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx, int oldy);
}
