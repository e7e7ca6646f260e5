/*
 * Binds activity_secret's views by id. mapBindings walks the tree into a twenty-slot array at the
 * sViewsWithIds slots. The private constructor casts each slot into the base's alphabetical
 * parameter order, and the LinearLayout root is then retagged and marked dirty. With no variables
 * or observables, executeBindings only clears the dirty flag. hasPendingBindings reads that flag
 * under the same lock that invalidateAll writes it under.
 */
package com.belvebex.trime.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;
import com.belvebex.trime.R;

public class ActivitySecretBindingImpl extends ActivitySecretBinding {
  /**
   * Null, because no layouts are included.
   */
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Slot 0 is the LinearLayout root and the ids take 1 to 19, so mapBindings is asked for 20
   * slots.
   */
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // Slot numbers are not in alphabetical order, and the private constructor reorders them:
    // toolBar at slot 1 becomes the base's twelfth view argument.
    sViewsWithIds.put(R.id.toolBar, 1);
    sViewsWithIds.put(R.id.cardWelcome, 2);
    sViewsWithIds.put(R.id.clWelcome, 3);
    // This slot is cast to TextView when passed to the base constructor, so the view must be a
    // TextView.
    sViewsWithIds.put(R.id.ivTitle1, 4);
    sViewsWithIds.put(R.id.tvDesc1, 5);
    sViewsWithIds.put(R.id.llTry, 6);
    sViewsWithIds.put(R.id.ivArrow1, 7);
    sViewsWithIds.put(R.id.cardTest, 8);
    sViewsWithIds.put(R.id.tvTitle, 9);
    sViewsWithIds.put(R.id.ivPot, 10);
    sViewsWithIds.put(R.id.tvTestSecret, 11);
    sViewsWithIds.put(R.id.ivArrow, 12);
    sViewsWithIds.put(R.id.cardQuantum, 13);
    sViewsWithIds.put(R.id.tvTitle2, 14);
    sViewsWithIds.put(R.id.ivPot2, 15);
    sViewsWithIds.put(R.id.tvQuantumSecret, 16);
    sViewsWithIds.put(R.id.ivArrow2, 17);
    sViewsWithIds.put(R.id.tvQuantumCommand, 18);
    sViewsWithIds.put(R.id.tvBuy, 19);
  }

  /**
   * Holds slot 0, the root.
   */
  private final LinearLayout mRootLayout;

  /**
   * Nonzero means pending: -1 at start, 1 after invalidateAll, 0 after executeBindings.
   */
  private long mDirtyFlags = -1;

  public ActivitySecretBindingImpl(DataBindingComponent bindingComponent, View root) {
    // Keep 20 one above the highest slot; an id added above without raising it leaves the array
    // too short.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
  }

  private ActivitySecretBindingImpl(DataBindingComponent bindingComponent, View root,
                         Object[] bindings) {
    // cardQuantum, from slot 13, goes first; cardTest, from slot 8, second; cardWelcome, from slot
    // 2, third. A view of the wrong class in any slot throws ClassCastException here.
    super(bindingComponent, root, 0, (MaterialCardView) bindings[13],
        (MaterialCardView) bindings[8], (MaterialCardView) bindings[2],
        (ConstraintLayout) bindings[3], (ImageView) bindings[12], (ImageView) bindings[7],
        (ImageView) bindings[17], (ImageView) bindings[10], (ImageView) bindings[15],
        (TextView) bindings[4], (LinearLayout) bindings[6], (Toolbar) bindings[1],
        (TextView) bindings[19], (TextView) bindings[5], (TextView) bindings[18],
        (TextView) bindings[16], (TextView) bindings[11], (TextView) bindings[9],
        (TextView) bindings[14]);
    // This cast fails unless the layout's root is a LinearLayout.
    this.mRootLayout = (LinearLayout) bindings[0];
    // The root's tag is cleared so that setRootTag can store this binding on it.
    this.mRootLayout.setTag(null);
    setRootTag(root);
    // Marks the binding dirty and requests a rebind, so hasPendingBindings stays true until
    // executeBindings runs.
    invalidateAll();
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      // Nothing is bound from data, so a pass only marks the binding clean.
      mDirtyFlags = 0;
    }
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (mDirtyFlags != 0) {
        // Both the initial -1 and the 1 set by invalidateAll count as pending.
        return true;
      }
    }
    return false;
  }

  /**
   * Every variable id is refused, so callers that set a variable always get false.
   */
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
    // The rebind is requested after the lock is released.
    requestRebind();
  }

}
