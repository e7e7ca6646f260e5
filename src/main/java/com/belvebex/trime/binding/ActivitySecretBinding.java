/*
 * Base type of the activity_secret binding. Callers reach the three cards, llTry, the tool bar and
 * the secret, command and buy text views through its public final fields.
 * ActivitySecretBindingImpl passes nineteen views in alphabetical parameter order. Only nine of
 * them are kept, each assigned once in the constructor.
 */
package com.belvebex.trime.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;

/**
 * Holds the views of activity_secret. clWelcome, the arrow and pot images, ivTitle1, tvDesc1,
 * tvTitle and tvTitle2 are accepted but not stored. ivTitle1 is a TextView.
 */
public abstract class ActivitySecretBinding extends ViewDataBinding {
  public final MaterialCardView cardQuantum;

  public final MaterialCardView cardTest;

  /**
   * cardWelcome is kept, while clWelcome, the ConstraintLayout passed next to it, is not.
   */
  public final MaterialCardView cardWelcome;

  /**
   * A LinearLayout; the Impl casts slot 6 to that class.
   */
  public final LinearLayout llTry;

  public final Toolbar toolBar;

  public final TextView tvBuy;

  public final TextView tvQuantumCommand;

  public final TextView tvQuantumSecret;

  public final TextView tvTestSecret;

  /**
   * ActivitySecretBindingImpl passes views by slot index in this exact order; changing the order
   * changes which view each field gets.
   */
  protected ActivitySecretBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialCardView cardQuantum, MaterialCardView cardTest, MaterialCardView cardWelcome,
      ConstraintLayout clWelcome, ImageView ivArrow, ImageView ivArrow1, ImageView ivArrow2,
      ImageView ivPot, ImageView ivPot2, TextView ivTitle1, LinearLayout llTry, Toolbar toolBar,
      TextView tvBuy, TextView tvDesc1, TextView tvQuantumCommand, TextView tvQuantumSecret,
      TextView tvTestSecret, TextView tvTitle, TextView tvTitle2) {
    // The Impl passes a local field count of 0, since no observables are watched.
    super(_bindingComponent, _root, _localFieldCount);
    this.cardQuantum = cardQuantum;
    this.cardTest = cardTest;
    this.cardWelcome = cardWelcome;
    this.llTry = llTry;
    this.toolBar = toolBar;
    this.tvBuy = tvBuy;
    this.tvQuantumCommand = tvQuantumCommand;
    this.tvQuantumSecret = tvQuantumSecret;
    this.tvTestSecret = tvTestSecret;
  }
}
