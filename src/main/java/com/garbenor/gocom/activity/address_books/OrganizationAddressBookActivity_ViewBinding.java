/*
 * Wires the views of an OrganizationAddressBookActivity layout into the activity's fields and
 * later clears them. Construction looks up each of thirteen views by id under a source view and
 * assigns it to the matching target field. unbind nulls the same fields and drops the target
 * reference. The one-argument constructor uses the activity window's decor view as the source, so
 * the content view must already be set when it runs. unbind may run only once per binding.
 */
package com.garbenor.gocom.activity.address_books;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gocom.zhixuntong.R;
import com.garbenor.view.breadcrumbs.BreadcrumbsView;

public class OrganizationAddressBookActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled in. unbind sets this to null, and that null is how a second
   * unbind is detected.
   */
  private OrganizationAddressBookActivity target;

  @UiThread
  public OrganizationAddressBookActivity_ViewBinding(OrganizationAddressBookActivity target) {
    // Binds against the whole window hierarchy, so every id below must be present somewhere in the
    // activity's layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OrganizationAddressBookActivity_ViewBinding(OrganizationAddressBookActivity target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type. The quoted
    // text names the field in that error message.
    target.titleBack = Utils.findRequiredViewAsType(source, R.id.title_back, "field 'titleBack'", ImageView.class);
    target.mNoStateView_layout = Utils.findRequiredViewAsType(source, R.id.noStateView_layout, "field 'mNoStateView_layout'", RelativeLayout.class);
    target.titleName = Utils.findRequiredViewAsType(source, R.id.title_name, "field 'titleName'", TextView.class);
    target.viewTitleContainer = Utils.findRequiredViewAsType(source, R.id.viewTitleContainer, "field 'viewTitleContainer'", RelativeLayout.class);
    target.abEtSearch = Utils.findRequiredViewAsType(source, R.id.ab_etSearch, "field 'abEtSearch'", EditText.class);
    target.abSearchText = Utils.findRequiredViewAsType(source, R.id.ab_search_text, "field 'abSearchText'", TextView.class);
    target.abSearchImage = Utils.findRequiredViewAsType(source, R.id.ab_search_image, "field 'abSearchImage'", RelativeLayout.class);
    target.abIvClear = Utils.findRequiredViewAsType(source, R.id.ab_ivClear, "field 'abIvClear'", ImageView.class);
    target.abSearchBar = Utils.findRequiredViewAsType(source, R.id.ab_search_bar, "field 'abSearchBar'", RelativeLayout.class);
    target.abBreadcrumbsview = Utils.findRequiredViewAsType(source, R.id.ab_breadcrumbsview, "field 'abBreadcrumbsview'", BreadcrumbsView.class);
    target.abRecyclerview = Utils.findRequiredViewAsType(source, R.id.ab_recyclerview, "field 'abRecyclerview'", RecyclerView.class);
    target.breadcrumb = Utils.findRequiredViewAsType(source, R.id.breadcrumb, "field 'breadcrumb'", RelativeLayout.class);
    target.center_lay = Utils.findRequiredViewAsType(source, R.id.center_lay, "field 'center_lay'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OrganizationAddressBookActivity target = this.target;
    // Guards against a double unbind: the first call nulls target, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Releases every view reference so the activity no longer holds views after unbinding. Any
    // later use of these fields sees null.
    target.titleBack = null;
    target.mNoStateView_layout = null;
    target.titleName = null;
    target.viewTitleContainer = null;
    target.abEtSearch = null;
    target.abSearchText = null;
    target.abSearchImage = null;
    target.abIvClear = null;
    target.abSearchBar = null;
    target.abBreadcrumbsview = null;
    target.abRecyclerview = null;
    target.breadcrumb = null;
    target.center_lay = null;
  }
}
