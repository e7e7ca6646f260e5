/*
 * Binds activity_home's views by id. The public constructor has mapBindings walk the view tree
 * once and fill an array at the slots given in sViewsWithIds. The private constructor casts each
 * slot into the base constructor's fixed order, keeps the root, tags the root with this binding
 * and marks everything dirty. The layout has no variables or observables, so executeBindings only
 * clears the dirty flag. hasPendingBindings is therefore true only from construction or
 * invalidateAll until the next pass.
 */
package com.belvebex.trime.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;
import com.belvebex.trime.R;

public class ActivityHomeBindingImpl extends ActivityHomeBinding {
  /**
   * No layouts are included, so mapBindings gets null here.
   */
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Maps each view id to its slot in the bindings array. Slot 0 is the root, so ids take 1 to 18
   * and mapBindings is asked for 19 slots.
   */
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.tvAppName, 1);
    sViewsWithIds.put(R.id.line, 2);
    sViewsWithIds.put(R.id.cardSecret, 3);
    sViewsWithIds.put(R.id.tvTitle, 4);
    sViewsWithIds.put(R.id.ivPot, 5);
    sViewsWithIds.put(R.id.tvSecret, 6);
    sViewsWithIds.put(R.id.ivIcon, 7);
    sViewsWithIds.put(R.id.ivArrow, 8);
    sViewsWithIds.put(R.id.cardResource, 9);
    sViewsWithIds.put(R.id.tvTitle3, 10);
    sViewsWithIds.put(R.id.tvResourceDesc, 11);
    sViewsWithIds.put(R.id.ivIcon3, 12);
    sViewsWithIds.put(R.id.ivArrow3, 13);
    // Slot numbers are the array indexes the private constructor reads: cardInput is put at 14 and
    // read back as bindings[14], the base's first view argument.
    sViewsWithIds.put(R.id.cardInput, 14);
    sViewsWithIds.put(R.id.tvTitle2, 15);
    sViewsWithIds.put(R.id.ivIcon2, 16);
    sViewsWithIds.put(R.id.ivArrow2, 17);
    sViewsWithIds.put(R.id.tvPolicy, 18);
  }

  /**
   * Holds slot 0 of the bindings array, the root view.
   */
  private final ConstraintLayout mRootLayout;

  /**
   * Any nonzero value means bindings are pending. It stays -1 until the constructor's
   * invalidateAll sets 1, and executeBindings sets 0.
   */
  private long mDirtyFlags = -1;

  public ActivityHomeBindingImpl(DataBindingComponent bindingComponent, View root) {
    // Keep 19 one above the highest slot; an id added without raising it leaves the array too
    // short for the casts below.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
  }

  private ActivityHomeBindingImpl(DataBindingComponent bindingComponent, View root,
                        Object[] bindings) {
    // Each cast must match the view's class in the layout, or a ClassCastException is thrown while
    // the binding is built; for example slot 18 must hold an AppCompatTextView for tvPolicy.
    super(bindingComponent, root, 0, (MaterialCardView) bindings[14],
        (MaterialCardView) bindings[9], (MaterialCardView) bindings[3], (ImageView) bindings[8],
        (ImageView) bindings[17], (ImageView) bindings[13], (ImageView) bindings[7],
        (ImageView) bindings[16], (ImageView) bindings[12], (ImageView) bindings[5],
        (ImageView) bindings[2], (TextView) bindings[1], (AppCompatTextView) bindings[18],
        (TextView) bindings[11], (TextView) bindings[6], (TextView) bindings[4],
        (TextView) bindings[15], (TextView) bindings[10]);
    // This cast fails unless the layout's root is a ConstraintLayout.
    this.mRootLayout = (ConstraintLayout) bindings[0];
    // The root's tag is cleared before setRootTag ties the root view to this binding.
    this.mRootLayout.setTag(null);
    setRootTag(root);
    // Starts with the binding dirty and asks the library for a rebind pass.
    invalidateAll();
  }

  @Override
  protected void executeBindings() {
    // The dirty flag is only read and written under this object's lock.
    synchronized (this) {
      // No variables are bound, so a pass only clears the dirty flag.
      mDirtyFlags = 0;
    }
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      // Only this binding's own flag is checked, since the layout includes no child bindings.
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
    // requestRebind runs after the lock is released, so the lock covers only the flag write.
    requestRebind();
  }

}
