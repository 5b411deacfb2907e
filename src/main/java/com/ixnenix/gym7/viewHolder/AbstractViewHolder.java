/*
 * Base for list item holders that keep one row's root view and fill it from a typed content object
 * each time the row is bound; subclasses look up their child views under mRootView.
 */
package com.ixnenix.gym7.viewHolder;

import android.content.Context;
import android.view.View;

public abstract class AbstractViewHolder<Tcontent> {

    protected View mRootView;

    public AbstractViewHolder(View rootView){
        mRootView = rootView;
    }

    /**
     * Replaces the root view that later subclass lookups search.
     */
    public void setRootView(View rootView){
        mRootView = rootView;
    }

    /**
     * globalPosition is the row's position in the whole list and elementPosition its position
     * within its group.
     */
    public abstract void setContent(Context context,
                                    int globalPosition,
                                    int elementPosition,
                                    Tcontent content);
}
