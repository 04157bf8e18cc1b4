/*
 * Binds the ad card layout. inflate builds the view tree without attaching it, adds it to the
 * parent when asked, then hands it to bind. bind looks up the close icon and the three text views
 * by id under the root and casts the root to a FrameLayout. If any of the four lookups finds
 * nothing, bind throws a NullPointerException naming the missing resource, so a layout edit that
 * drops or renames one of these ids fails at the first bind.
 */
package com.telroza.station.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telroza.station.R;

/** Holds the views of R.layout.item_home_ad. */
public final class ItemHomeAdBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivAdClose;

  @NonNull
  public final TextView tvAdDetail;

  @NonNull
  public final TextView tvAdSubtitle;

  @NonNull
  public final TextView tvAdTitle;

  private ItemHomeAdBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivAdClose,
      @NonNull TextView tvAdDetail, @NonNull TextView tvAdSubtitle, @NonNull TextView tvAdTitle) {
    this.rootView = rootView;
    this.ivAdClose = ivAdClose;
    this.tvAdDetail = tvAdDetail;
    this.tvAdSubtitle = tvAdSubtitle;
    this.tvAdTitle = tvAdTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHomeAdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and then adding by hand still applies the parent's layout params while
    // returning this root. When attachToParent is true, parent must be non-null because addView is
    // called on it.
    View root = inflater.inflate(R.layout.item_home_ad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHomeAdBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so after a break out of this labelled block it still names the
    // lookup that failed; the code after the block reports that id.
    missingId: {
      id = R.id.ivAdClose;
      ImageView ivAdClose = ViewBindings.findChildViewById(rootView, id);
      if (ivAdClose == null) {
        break missingId;
      }

      id = R.id.tvAdDetail;
      TextView tvAdDetail = ViewBindings.findChildViewById(rootView, id);
      if (tvAdDetail == null) {
        break missingId;
      }

      id = R.id.tvAdSubtitle;
      TextView tvAdSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAdSubtitle == null) {
        break missingId;
      }

      id = R.id.tvAdTitle;
      TextView tvAdTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAdTitle == null) {
        break missingId;
      }

      return new ItemHomeAdBinding((FrameLayout) rootView, ivAdClose, tvAdDetail, tvAdSubtitle,
          tvAdTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
