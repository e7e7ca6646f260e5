/*
 * Base type of the activity_resource binding. Callers reach the tool bar, the list, the
 * current-key text and the bottom action texts through its public final fields.
 * ActivityResourceBindingImpl finds the eleven id'd views and passes them here in alphabetical
 * parameter order. Each field is assigned once.
 */
package com.belvebex.trime.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds the views of activity_resource. llCurKey and toolBarContainer are passed in but not kept as
 * fields.
 */
public abstract class ActivityResourceBinding extends ViewDataBinding {
  public final LinearLayout bottomToolsRootView;

  public final TextView deleteTv;

  public final TextView recousePreviewTv;

  /**
   * An androidx RecyclerView, so the layout must use that class for the Impl's cast to succeed.
   */
  public final RecyclerView recouseRv;

  public final TextView renameTv;

  public final TextView shareTv;

  /**
   * The androidx Toolbar, not the platform one; the Impl casts slot 2 to that class.
   */
  public final Toolbar toolBar;

  public final TextView tvCurSecret;

  public final TextView unSignTv;

  /**
   * ActivityResourceBindingImpl passes views by slot index in this exact order; changing the order
   * changes which view each field gets.
   */
  protected ActivityResourceBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout bottomToolsRootView, TextView deleteTv, LinearLayout llCurKey,
      TextView recousePreviewTv, RecyclerView recouseRv, TextView renameTv, TextView shareTv,
      Toolbar toolBar, LinearLayout toolBarContainer, TextView tvCurSecret, TextView unSignTv) {
    // The Impl passes 0 local fields, as nothing is observed.
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomToolsRootView = bottomToolsRootView;
    this.deleteTv = deleteTv;
    this.recousePreviewTv = recousePreviewTv;
    this.recouseRv = recouseRv;
    this.renameTv = renameTv;
    this.shareTv = shareTv;
    this.toolBar = toolBar;
    this.tvCurSecret = tvCurSecret;
    this.unSignTv = unSignTv;
  }
}
