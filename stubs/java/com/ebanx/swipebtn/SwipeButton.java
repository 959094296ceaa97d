// Stand-in for the swipe-button library's SwipeButton: a tap stands for the swipe that turns it on.
package com.ebanx.swipebtn;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Extends TextView here, whereas the library's SwipeButton is a RelativeLayout.
 */
public class SwipeButton extends TextView {
    private boolean active;
    private OnStateChangeListener onStateChangeListener;

    public SwipeButton(Context context) {
        this(context, null);
    }

    public SwipeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            if (!active) {
                toggleState();
            }
        });
    }

    public void setOnStateChangeListener(OnStateChangeListener onStateChangeListener) {
        this.onStateChangeListener = onStateChangeListener;
    }

    public void toggleState() {
        active = !active;
        if (onStateChangeListener != null) {
            onStateChangeListener.onStateChange(active);
        }
    }
}
