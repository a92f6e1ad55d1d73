/*
 * Callbacks that receive drag offsets, fling start and velocity, and scale factor with focus.
 */
package com.solriza.android.iviews.photoview;

/**
 * 提供高度抽象操作的接口
 */
public interface OnGestureListener {
    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX, float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);
}
