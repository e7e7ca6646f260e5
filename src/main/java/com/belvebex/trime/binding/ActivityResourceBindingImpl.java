/*
 * Binds activity_resource's views by id, on the same plan as the other binding Impls. mapBindings
 * fills a twelve-slot array, and the private constructor casts the slots into the base
 * constructor's order. The root is then retagged and the binding marked dirty. No data is bound,
 * so the dirty flag is the only state and executeBindings only clears it.
 */
package com.belvebex.trime.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.belvebex.trime.R;

public class ActivityResourceBindingImpl extends ActivityResourceBinding {
  /**
   * Null, because this layout includes no other binding layouts.
   */
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Slot 0 is the RelativeLayout root and the ids take 1 to 11, so mapBindings is asked for 12
   * slots.
   */
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // For example, toolBarContainer takes slot 1 and comes back as bindings[1], the base's ninth
    // view argument, cast to LinearLayout.
    sViewsWithIds.put(R.id.toolBarContainer, 1);
    sViewsWithIds.put(R.id.toolBar, 2);
    sViewsWithIds.put(R.id.llCurKey, 3);
    sViewsWithIds.put(R.id.tvCurSecret, 4);
    sViewsWithIds.put(R.id.recouseRv, 5);
    sViewsWithIds.put(R.id.bottomToolsRootView, 6);
    sViewsWithIds.put(R.id.recousePreviewTv, 7);
    sViewsWithIds.put(R.id.shareTv, 8);
    sViewsWithIds.put(R.id.renameTv, 9);
    sViewsWithIds.put(R.id.unSignTv, 10);
    sViewsWithIds.put(R.id.deleteTv, 11);
  }

  /**
   * Holds slot 0, the root view the layout inflates.
   */
  private final RelativeLayout mRootLayout;

  /**
   * Nonzero means pending: -1 at start, 1 after invalidateAll, 0 after executeBindings.
   */
  private long mDirtyFlags = -1;

  public ActivityResourceBindingImpl(DataBindingComponent bindingComponent, View root) {
    // Keep 12 equal to the highest slot plus one when an id is added.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
  }

  private ActivityResourceBindingImpl(DataBindingComponent bindingComponent, View root,
                         Object[] bindings) {
    // Each cast must match the view's class in the layout, or a ClassCastException is thrown while
    // the binding is built.
    super(bindingComponent, root, 0, (LinearLayout) bindings[6], (TextView) bindings[11],
        (LinearLayout) bindings[3], (TextView) bindings[7], (RecyclerView) bindings[5],
        (TextView) bindings[9], (TextView) bindings[8], (Toolbar) bindings[2],
        (LinearLayout) bindings[1], (TextView) bindings[4], (TextView) bindings[10]);
    this.mRootLayout = (RelativeLayout) bindings[0];
    // The root's tag is cleared before setRootTag ties the root view to this binding.
    this.mRootLayout.setTag(null);
    setRootTag(root);
    // Starts dirty and requests a rebind, so hasPendingBindings is true until the first pass.
    invalidateAll();
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      // Nothing is bound from data here, so a pass only resets the dirty flag.
      mDirtyFlags = 0;
    }
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      // Both the initial -1 and the 1 set by invalidateAll count as pending.
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    // The layout declares no variables.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are bound.
    return false;
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
          mDirtyFlags = 1;
    }
    // The rebind request is made after the lock is released.
    requestRebind();
  }

}
