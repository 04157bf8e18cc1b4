/*
 * Wraps the views of the view_ad_entry_banner layout in one object whose root is a
 * FixedHeightFrameLayout. Inflation builds the tree and hands its root to bind. bind takes the
 * root itself as flAdEntryBannerRoot and finds four children by id: the reward-guide layout and
 * three text views. If any of them is absent, bind throws a NullPointerException naming that
 * view's resource, so a holder only ever exists with every field set.
 */
package com.telroza.station.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telroza.station.R;
import com.telroza.station.widget.FixedHeightFrameLayout;

public final class ViewAdEntryBannerBinding implements ViewBinding {
  @NonNull
  private final FixedHeightFrameLayout rootView;

  /**
   * This is the same object as rootView, because bind takes it from the root instead of from a
   * child lookup.
   */
  @NonNull
  public final FixedHeightFrameLayout flAdEntryBannerRoot;

  @NonNull
  public final LinearLayout layoutAdRewardGuide;

  @NonNull
  public final TextView tvAdBannerText;

  @NonNull
  public final TextView tvAdRewardGuideMain;

  @NonNull
  public final TextView tvAdRewardGuideTop;

  private ViewAdEntryBannerBinding(@NonNull FixedHeightFrameLayout rootView,
      @NonNull FixedHeightFrameLayout flAdEntryBannerRoot,
      @NonNull LinearLayout layoutAdRewardGuide, @NonNull TextView tvAdBannerText,
      @NonNull TextView tvAdRewardGuideMain, @NonNull TextView tvAdRewardGuideTop) {
    this.rootView = rootView;
    this.flAdEntryBannerRoot = flAdEntryBannerRoot;
    this.layoutAdRewardGuide = layoutAdRewardGuide;
    this.tvAdBannerText = tvAdBannerText;
    this.tvAdRewardGuideMain = tvAdRewardGuideMain;
    this.tvAdRewardGuideTop = tvAdRewardGuideTop;
  }

  @Override
  @NonNull
  public FixedHeightFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewAdEntryBannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewAdEntryBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated with attachToParent false, so the parent only supplies layout
    // parameters; parent must be non-null when attachToParent is true, because addView is then
    // called on it.
    View root = inflater.inflate(R.layout.view_ad_entry_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewAdEntryBannerBinding bind(@NonNull View rootView) {
    // On a missing child, id is left holding the id of that child.
    int id;
    missingId: {
      // A root of any other type throws ClassCastException here, before any child lookup.
      FixedHeightFrameLayout flAdEntryBannerRoot = (FixedHeightFrameLayout) rootView;

      // Lookups run in this order and stop at the first missing view, so with both
      // layoutAdRewardGuide and tvAdBannerText absent, only layoutAdRewardGuide is reported.
      id = R.id.layoutAdRewardGuide;
      LinearLayout layoutAdRewardGuide = ViewBindings.findChildViewById(rootView, id);
      if (layoutAdRewardGuide == null) {
        break missingId;
      }

      id = R.id.tvAdBannerText;
      TextView tvAdBannerText = ViewBindings.findChildViewById(rootView, id);
      if (tvAdBannerText == null) {
        break missingId;
      }

      id = R.id.tvAdRewardGuideMain;
      TextView tvAdRewardGuideMain = ViewBindings.findChildViewById(rootView, id);
      if (tvAdRewardGuideMain == null) {
        break missingId;
      }

      id = R.id.tvAdRewardGuideTop;
      TextView tvAdRewardGuideTop = ViewBindings.findChildViewById(rootView, id);
      if (tvAdRewardGuideTop == null) {
        break missingId;
      }

      return new ViewAdEntryBannerBinding((FixedHeightFrameLayout) rootView, flAdEntryBannerRoot,
          layoutAdRewardGuide, tvAdBannerText, tvAdRewardGuideMain, tvAdRewardGuideTop);
    }
    // Reached only through a break; getResourceName turns the numeric id into its resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
