/*
 * Builds vertical translate animations that slide a view by its own height: downward over 500 ms,
 * or upward over 1000 ms.
 */
package com.solriza.android.tuwen;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 动画的工具类
 */
public class AnimUtil {

    private static final String TAG = AnimUtil.class.getSimpleName();

    /**
     * The Y offset goes from 0 to +1.0 times the view's own height, which moves it down by one
     * full height; fillAfter is left unset.
     */
    public static TranslateAnimation moveToViewBottom() {
        TranslateAnimation mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, +1.0f);
        mHiddenAction.setDuration(500);
        return mHiddenAction;
    }

    /**
     * The mirror case ends at -1.0 of its own height and runs twice as long as the downward slide.
     */
    public static TranslateAnimation moveToViewLocation() {
        TranslateAnimation mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1.0f);
        mHiddenAction.setDuration(1000);
        return mHiddenAction;
    }
}
