/*
 * Inflates the pre-ad layout and binds it without any id lookup. bind only null-checks the root
 * and casts it, so a root that is not a FrameLayout throws a ClassCastException.
 */
package com.telroza.station.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.telroza.station.R;

/**
 * Holds the views of R.layout.activity_splash_ads. The root is frameLayout, the pre-ad fragment's
 * container.
 */
public final class ActivitySplashAdsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout frameLayout;

  private ActivitySplashAdsBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout frameLayout) {
    this.rootView = rootView;
    this.frameLayout = frameLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashAdsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashAdsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; attachToParent adds the root afterwards and needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.activity_splash_ads, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashAdsBinding bind(@NonNull View rootView) {
    // The annotation alone enforces nothing at runtime, so a null from a Java caller is caught
    // here.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    FrameLayout frameLayout = (FrameLayout) rootView;
    // Both fields get the same instance, so getRoot() and frameLayout can be used interchangeably.
    return new ActivitySplashAdsBinding(frameLayout, frameLayout);
  }
}
