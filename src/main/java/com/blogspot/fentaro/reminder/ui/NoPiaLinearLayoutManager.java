/*
 * LinearLayoutManager for RecyclerView that disables predictive item animations.
 */
package com.blogspot.fentaro.reminder.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

public class NoPiaLinearLayoutManager extends LinearLayoutManager {

    /**
     * Four-argument form, matching the constructor RecyclerView calls when a layout manager is
     * named in layout XML.
     */
    public NoPiaLinearLayoutManager(Context context, AttributeSet attrs,
                                    int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Returning false skips the pre-layout pass, so items animate without predicting off-screen
     * positions.
     */
    @Override
    public final boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
