/*
 * Connects ZipActivity's annotated fields to views under a given root, and sends clicks on the
 * bottom button and the back icon to its onClick through a listener that drops quick repeat taps.
 * The two clickable views are kept in fields so unbind can remove their listeners. unbind then
 * clears the activity's fields and can run only once.
 */
package com.garbenor.gocom.activity.message_center;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gocom.zhixuntong.R;

public class ZipActivity_ViewBinding implements Unbinder {
    private ZipActivity target;

    private View view2131298368;
    private View view2131298002;

    @UiThread
    public ZipActivity_ViewBinding(ZipActivity target) {
        // With no root given, the search uses the activity window's decor view, so the content
        // view must already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ZipActivity_ViewBinding(final ZipActivity target, View source) {
        this.target = target;

        View view;
        target.zipPictureMid = Utils.findRequiredViewAsType(source, R.id.zip_picture_mid, "field 'zipPictureMid'", ImageView.class);
        // If the id is absent this fails with an error naming the field and method, rather than
        // leaving the field null.
        view = Utils.findRequiredView(source, R.id.zip_connect_bottom, "field 'zipConnectBottom' and method 'onClick'");
        target.zipConnectBottom = Utils.castView(view, R.id.zip_connect_bottom, "field 'zipConnectBottom'", Button.class);
        view2131298368 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.title_back, "field 'titleBack' and method 'onClick'");
        target.titleBack = Utils.castView(view, R.id.title_back, "field 'titleBack'", ImageView.class);
        view2131298002 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ZipActivity target = this.target;
        // target is nulled below, so a second unbind throws instead of clearing the fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.zipPictureMid = null;
        target.zipConnectBottom = null;
        target.titleBack = null;

        // Removing the listeners drops their hold on the activity captured in each anonymous
        // listener.
        view2131298368.setOnClickListener(null);
        view2131298368 = null;
        view2131298002.setOnClickListener(null);
        view2131298002 = null;
    }
}
