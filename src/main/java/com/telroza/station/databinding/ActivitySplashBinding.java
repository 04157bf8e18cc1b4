/*
 * Inflates the splash layout and binds its image, logo text, progress bar and ad container by id
 * into final fields. bind looks the four views up in order and throws at the first missing one,
 * naming its resource. A layout change that drops or renames any of them therefore fails at
 * inflation. The root is cast to FrameLayout without a check.
 */
package com.telroza.station.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telroza.station.R;

/**
 * Holds the views of R.layout.activity_splash.
 */
public final class ActivitySplashBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView loadImg;

  @NonNull
  public final TextView logo;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final FrameLayout splashAdContainer;

  /**
   * Only bind calls this, and only after every view is found, so no field is ever null.
   */
  private ActivitySplashBinding(@NonNull FrameLayout rootView, @NonNull ImageView loadImg,
      @NonNull TextView logo, @NonNull ProgressBar progressBar,
      @NonNull FrameLayout splashAdContainer) {
    this.rootView = rootView;
    this.loadImg = loadImg;
    this.logo = logo;
    this.progressBar = progressBar;
    this.splashAdContainer = splashAdContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's own layout params from the XML are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup so that, when a lookup fails and breaks out, the thrown message
    // names the view that was missing.
    missingId: {
      id = R.id.loadImg;
      ImageView loadImg = ViewBindings.findChildViewById(rootView, id);
      if (loadImg == null) {
        break missingId;
      }

      id = R.id.logo;
      TextView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.splashAdContainer;
      FrameLayout splashAdContainer = ViewBindings.findChildViewById(rootView, id);
      if (splashAdContainer == null) {
        break missingId;
      }

      return new ActivitySplashBinding((FrameLayout) rootView, loadImg, logo, progressBar,
          splashAdContainer);
    }
    // getResourceName gives the package:type/name form, for example com.telroza.station:id/logo
    // when the logo is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
