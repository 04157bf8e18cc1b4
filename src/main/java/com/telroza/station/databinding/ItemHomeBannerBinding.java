/*
 * Wraps the banner item, whose whole layout is one TextView. inflate builds it and adds it to the
 * parent when asked. bind only casts the root, so there are no child lookups and no missing-id
 * error; a root that is not a TextView fails with a ClassCastException instead.
 */
package com.telroza.station.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.telroza.station.R;

/** Holds R.layout.item_home_banner, a single TextView. */
public final class ItemHomeBannerBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private ItemHomeBannerBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHomeBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_home_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHomeBannerBinding bind(@NonNull View rootView) {
    return new ItemHomeBannerBinding((TextView) rootView);
  }
}
