/*
 * Binds the list footer row that shows load-more state. inflate builds the layout without
 * attaching it, adds it when asked, and calls bind. bind looks up the progress bar and the text by
 * id, and reuses the root itself as rootFooter, so the constructor receives the same LinearLayout
 * twice. A missing progress bar or text makes bind throw a NullPointerException naming that
 * resource.
 */
package com.telroza.station.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telroza.station.R;

/** Holds the views of R.layout.item_list_footer. The root and rootFooter are the same LinearLayout. */
public final class ItemListFooterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar progressFooter;

  @NonNull
  public final LinearLayout rootFooter;

  @NonNull
  public final TextView tvFooterText;

  private ItemListFooterBinding(@NonNull LinearLayout rootView, @NonNull ProgressBar progressFooter,
      @NonNull LinearLayout rootFooter, @NonNull TextView tvFooterText) {
    this.rootView = rootView;
    this.progressFooter = progressFooter;
    this.rootFooter = rootFooter;
    this.tvFooterText = tvFooterText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemListFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_list_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemListFooterBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.progressFooter;
      ProgressBar progressFooter = ViewBindings.findChildViewById(rootView, id);
      if (progressFooter == null) {
        break missingId;
      }

      // This step has no missing-id branch, because the root doubles as rootFooter; a root that is
      // not a LinearLayout throws a ClassCastException here instead.
      LinearLayout rootFooter = (LinearLayout) rootView;

      id = R.id.tvFooterText;
      TextView tvFooterText = ViewBindings.findChildViewById(rootView, id);
      if (tvFooterText == null) {
        break missingId;
      }

      return new ItemListFooterBinding((LinearLayout) rootView, progressFooter, rootFooter,
          tvFooterText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
