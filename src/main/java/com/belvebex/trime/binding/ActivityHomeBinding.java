/*
 * Base type of the activity_home binding. Code that inflates the layout reads the cards and text
 * views through these public final fields. ActivityHomeBindingImpl finds all eighteen id'd views
 * and passes them to the constructor in alphabetical parameter order. Each field is set once there
 * and never changes.
 */
package com.belvebex.trime.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;

/**
 * Holds the views of activity_home. Only the three cards and three text views are kept as
 * fields; the other views passed in are accepted but not stored.
 */
public abstract class ActivityHomeBinding extends ViewDataBinding {
  public final MaterialCardView cardInput;

  public final MaterialCardView cardResource;

  public final MaterialCardView cardSecret;

  /**
   * Typed AppCompatTextView, so the Impl's cast needs that class in the tvPolicy slot.
   */
  public final AppCompatTextView tvPolicy;

  public final TextView tvResourceDesc;

  public final TextView tvSecret;

  /**
   * Parameter order must match the index casts in ActivityHomeBindingImpl; reordering binds the
   * wrong view or fails a cast.
   */
  protected ActivityHomeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialCardView cardInput, MaterialCardView cardResource, MaterialCardView cardSecret,
      ImageView ivArrow, ImageView ivArrow2, ImageView ivArrow3, ImageView ivIcon,
      ImageView ivIcon2, ImageView ivIcon3, ImageView ivPot, ImageView line, TextView tvAppName,
      AppCompatTextView tvPolicy, TextView tvResourceDesc, TextView tvSecret, TextView tvTitle,
      TextView tvTitle2, TextView tvTitle3) {
    // The Impl passes 0 local fields, as no observables are watched.
    super(_bindingComponent, _root, _localFieldCount);
    this.cardInput = cardInput;
    this.cardResource = cardResource;
    this.cardSecret = cardSecret;
    this.tvPolicy = tvPolicy;
    this.tvResourceDesc = tvResourceDesc;
    this.tvSecret = tvSecret;
  }
}
