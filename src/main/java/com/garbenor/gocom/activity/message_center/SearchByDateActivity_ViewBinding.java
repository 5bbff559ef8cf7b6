/*
 * Fills the two bound view fields of SearchByDateActivity by id from a view tree and clears them
 * again on unbind.
 */
package com.garbenor.gocom.activity.message_center;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gocom.zhixuntong.R;

public class SearchByDateActivity_ViewBinding implements Unbinder {
    private SearchByDateActivity target;

    @UiThread
    public SearchByDateActivity_ViewBinding(SearchByDateActivity target) {
        // Uses the activity window's decor view as the root that the views are searched under.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SearchByDateActivity_ViewBinding(SearchByDateActivity target, View source) {
        this.target = target;

        // A missing view or one of the wrong type raises an error that names the field in the
        // description string.
        target.mListView = Utils.findRequiredViewAsType(source, R.id.lv_calendar, "field 'mListView'", ListView.class);
        target.mWeekGrideView = Utils.findRequiredViewAsType(source, R.id.week_grideview, "field 'mWeekGrideView'", GridView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SearchByDateActivity target = this.target;
        // Unbinding works only once; a second call throws because the target has already been
        // released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mListView = null;
        target.mWeekGrideView = null;
    }
}
