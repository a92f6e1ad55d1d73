/*
 * Tracks the scale and drag state of touch events and reports gestures to one listener.
 */
package com.solriza.android.iviews.photoview;

import android.view.MotionEvent;

/**
 * 提供高度抽象操作的接口
 */
public interface GestureDetector {
    boolean isScaling();

    boolean isDragging();

    void setOnGestureListener(OnGestureListener listener);

    boolean onTouchEvent(MotionEvent ev);
}
