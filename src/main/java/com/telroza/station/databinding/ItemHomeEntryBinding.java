/*
 * Binds the home entry row. inflate builds the layout unattached, adds it to a non-null parent
 * when asked, and passes it to bind. bind finds the icon and then the name by id under the root,
 * casts the root to LinearLayout, and throws a NullPointerException naming the first id it could
 * not find.
 */
package com.telroza.station.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telroza.station.R;

/** Holds the views of R.layout.item_home_entry. */
public final class ItemHomeEntryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivEntryIcon;

  @NonNull
  public final TextView tvEntryName;

  private ItemHomeEntryBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivEntryIcon,
      @NonNull TextView tvEntryName) {
    this.rootView = rootView;
    this.ivEntryIcon = ivEntryIcon;
    this.tvEntryName = tvEntryName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHomeEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_home_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHomeEntryBinding bind(@NonNull View rootView) {
    int id;
    // After a break, id still holds the lookup that failed. For example, it holds R.id.tvEntryName
    // when the icon was found but the name was not, and that resource name goes into the exception
    // message.
    missingId: {
      id = R.id.ivEntryIcon;
      ImageView ivEntryIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivEntryIcon == null) {
        break missingId;
      }

      id = R.id.tvEntryName;
      TextView tvEntryName = ViewBindings.findChildViewById(rootView, id);
      if (tvEntryName == null) {
        break missingId;
      }

      return new ItemHomeEntryBinding((LinearLayout) rootView, ivEntryIcon, tvEntryName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
