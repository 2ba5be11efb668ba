/*
 * A small replacement of the KJFrame library class MySwipeMenuRecyclerView (not served by any
 * registry), written from its callers: every call goes to the recyclerview-swipe base class.
 */
package org.kymjs.kjframe.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

public class MySwipeMenuRecyclerView extends SwipeMenuRecyclerView {

    public MySwipeMenuRecyclerView(Context context) {
        super(context);
    }

    public MySwipeMenuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
