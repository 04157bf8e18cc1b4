/*
 * Inflates the main screen layout and looks up its five required views by id, keeping them in
 * final fields. bind checks each id in a fixed order and stops at the first one not found,
 * throwing with that view's resource name. A layout that lacks any of these views therefore fails
 * when it is inflated rather than later. The root is cast to LinearLayout, so the layout's root
 * must be one.
 */
package com.telroza.station.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telroza.station.R;
import com.telroza.station.widget.MaxHeightFrameLayout;

/** Holds the views of R.layout.activity_main. */
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaxHeightFrameLayout layoutAdSdk;

  @NonNull
  public final TextView layoutMoreResource;

  @NonNull
  public final TextView layoutNews;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final LinearLayout toolbar;

  private ActivityMainBinding(@NonNull LinearLayout rootView,
      @NonNull MaxHeightFrameLayout layoutAdSdk, @NonNull TextView layoutMoreResource,
      @NonNull TextView layoutNews, @NonNull RecyclerView recyclerView,
      @NonNull LinearLayout toolbar) {
    this.rootView = rootView;
    this.layoutAdSdk = layoutAdSdk;
    this.layoutMoreResource = layoutMoreResource;
    this.layoutNews = layoutNews;
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout params from the XML are not resolved against any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here; the root is added by hand below, so passing true with a null
    // parent throws a NullPointerException.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets each failed lookup break out with id still holding the missing
    // view's id, which the message below turns into a resource name.
    missingId: {
      id = R.id.layoutAdSdk;
      MaxHeightFrameLayout layoutAdSdk = ViewBindings.findChildViewById(rootView, id);
      if (layoutAdSdk == null) {
        break missingId;
      }

      id = R.id.layoutMoreResource;
      TextView layoutMoreResource = ViewBindings.findChildViewById(rootView, id);
      if (layoutMoreResource == null) {
        break missingId;
      }

      id = R.id.layoutNews;
      TextView layoutNews = ViewBindings.findChildViewById(rootView, id);
      if (layoutNews == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      LinearLayout toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityMainBinding((LinearLayout) rootView, layoutAdSdk, layoutMoreResource,
          layoutNews, recyclerView, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
