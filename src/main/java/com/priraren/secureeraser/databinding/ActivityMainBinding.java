/*
 * Holds direct references to the views of the activity_main layout, each found by ID once so that
 * callers avoid repeated lookups. inflate builds the layout and passes its root to bind. bind
 * looks up each required child in turn, then either constructs the binding with all of them or
 * throws an error naming the first ID it could not find. The root itself must be a RelativeLayout
 * and is stored as both rootView and mainLayout.
 */
package com.priraren.secureeraser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DigitalClock;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.priraren.secureeraser.R;
import com.google.android.gms.ads.AdView;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputLayout;
import com.fenverio.secureeraser.view.ArcProgress;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * Root of the inflated layout; bind stores this same object in mainLayout too.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final AdView adView;

  @NonNull
  public final ArcProgress arcProgress;

  @NonNull
  public final AppCompatButton buttonStart;

  @NonNull
  public final AppCompatButton buttonStop;

  @NonNull
  public final DigitalClock digitalClock;

  @NonNull
  public final LinearLayoutCompat layoutAdv;

  @NonNull
  public final TextInputLayout layoutSelectMemory;

  /**
   * Same object as rootView; bind casts the root instead of searching for a child with this ID.
   */
  @NonNull
  public final RelativeLayout mainLayout;

  @NonNull
  public final ProgressBar progressBarWait;

  @NonNull
  public final LinearLayoutCompat progressLayout;

  @NonNull
  public final LinearLayoutCompat settings;

  @NonNull
  public final MaterialAutoCompleteTextView spinnerByteType;

  @NonNull
  public final MaterialAutoCompleteTextView spinnerSelectMemory;

  @NonNull
  public final AppCompatTextView text;

  /**
   * Stores the views as given without checking them; bind is the path that ensures none is null.
   */
  public ActivityMainBinding(@NonNull RelativeLayout rootView, @NonNull AdView adView,
      @NonNull ArcProgress arcProgress, @NonNull AppCompatButton buttonStart,
      @NonNull AppCompatButton buttonStop, @NonNull DigitalClock digitalClock,
      @NonNull LinearLayoutCompat layoutAdv, @NonNull TextInputLayout layoutSelectMemory,
      @NonNull RelativeLayout mainLayout, @NonNull ProgressBar progressBarWait,
      @NonNull LinearLayoutCompat progressLayout, @NonNull LinearLayoutCompat settings,
      @NonNull MaterialAutoCompleteTextView spinnerByteType,
      @NonNull MaterialAutoCompleteTextView spinnerSelectMemory, @NonNull AppCompatTextView text) {
    this.rootView = rootView;
    this.adView = adView;
    this.arcProgress = arcProgress;
    this.buttonStart = buttonStart;
    this.buttonStop = buttonStop;
    this.digitalClock = digitalClock;
    this.layoutAdv = layoutAdv;
    this.layoutSelectMemory = layoutSelectMemory;
    this.mainLayout = mainLayout;
    this.progressBarWait = progressBarWait;
    this.progressLayout = progressLayout;
    this.settings = settings;
    this.spinnerByteType = spinnerByteType;
    this.spinnerSelectMemory = spinnerSelectMemory;
    this.text = text;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root gets no parent-generated layout params and is not
   * attached anywhere.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent so layout params are created, but with attachToRoot false; the view is added
    // by hand only when asked, and in that case parent must be non-null or addView fails.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so the ID of the failing lookup is still known after
    // control breaks out.
    int id;
    // Each failed lookup breaks out of this block, skipping the constructor and falling through to
    // the exception below; the block only completes normally by returning.
    missingId: {
      id = R.id.ad_view;
      // Lookups run in a fixed order, so if both the ad view and the stop button were missing, the
      // error would name the ad view.
      AdView adView = ViewBindings.findChildViewById(rootView, id);
      if (adView == null) {
        break missingId;
      }

      id = R.id.arc_progress;
      ArcProgress arcProgress = ViewBindings.findChildViewById(rootView, id);
      if (arcProgress == null) {
        break missingId;
      }

      id = R.id.button_start;
      AppCompatButton buttonStart = ViewBindings.findChildViewById(rootView, id);
      if (buttonStart == null) {
        break missingId;
      }

      id = R.id.button_stop;
      AppCompatButton buttonStop = ViewBindings.findChildViewById(rootView, id);
      if (buttonStop == null) {
        break missingId;
      }

      id = R.id.digital_clock;
      DigitalClock digitalClock = ViewBindings.findChildViewById(rootView, id);
      if (digitalClock == null) {
        break missingId;
      }

      id = R.id.layout_adv;
      LinearLayoutCompat layoutAdv = ViewBindings.findChildViewById(rootView, id);
      if (layoutAdv == null) {
        break missingId;
      }

      id = R.id.layout_select_memory;
      TextInputLayout layoutSelectMemory = ViewBindings.findChildViewById(rootView, id);
      if (layoutSelectMemory == null) {
        break missingId;
      }

      // The root gets no ID lookup; a root of any other type fails here with ClassCastException
      // rather than the missing-view error.
      RelativeLayout mainLayout = (RelativeLayout) rootView;

      id = R.id.progress_bar_wait;
      ProgressBar progressBarWait = ViewBindings.findChildViewById(rootView, id);
      if (progressBarWait == null) {
        break missingId;
      }

      id = R.id.progress_layout;
      LinearLayoutCompat progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }

      id = R.id.settings;
      LinearLayoutCompat settings = ViewBindings.findChildViewById(rootView, id);
      if (settings == null) {
        break missingId;
      }

      id = R.id.spinner_byte_type;
      MaterialAutoCompleteTextView spinnerByteType = ViewBindings.findChildViewById(rootView, id);
      if (spinnerByteType == null) {
        break missingId;
      }

      id = R.id.spinner_select_memory;
      MaterialAutoCompleteTextView spinnerSelectMemory = ViewBindings.findChildViewById(rootView, id);
      if (spinnerSelectMemory == null) {
        break missingId;
      }

      id = R.id.text;
      AppCompatTextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      return new ActivityMainBinding((RelativeLayout) rootView, adView, arcProgress, buttonStart,
          buttonStop, digitalClock, layoutAdv, layoutSelectMemory, mainLayout, progressBarWait,
          progressLayout, settings, spinnerByteType, spinnerSelectMemory, text);
    }
    // Reached only through a break; getResourceName turns the numeric ID into its resource name,
    // so a missing button_stop is reported by that name rather than by a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
