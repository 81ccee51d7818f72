/*
 * A ScrollView that hands every touch event to a GestureDetector supplied by the caller before its
 * own scrolling logic.
 */
package com.elravia.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ViewFlipperScrollView extends ScrollView {
    private GestureDetector gestureDetector;

    public ViewFlipperScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewFlipperScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ViewFlipperScrollView(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent me) {
        // The detector must be set before the first touch, since it is used without a null check;
        // when it returns true the event is consumed and the ScrollView never receives it.
        if (gestureDetector.onTouchEvent(me))
            return true;
        return super.dispatchTouchEvent(me);
    }

    public GestureDetector getGestureDetector() {
        return gestureDetector;
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        // dispatchTouchEvent has already given this event to the detector.
        return super.onTouchEvent(me);
    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

}
