// View binding for res/layout/activity_alternancias.xml, in the shape the Android build generates; written
// by hand because no Gradle generates it here.
package com.ixbera.buquesoffline.databinding;

import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.annotation.NonNull;
import com.ixbera.buquesoffline.R;

/**
 * Holds direct references to the views of the alternancias list screen so they are not looked up
 * again; the private constructor leaves inflate as the only way to get one.
 */
public final class ActivityAlternanciasBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final FloatingActionButton fabNueva;

  /**
   * Each field is found once by id within the inflated tree. AlternanciasTest looks up
   * recyclerView by this same id on AlternanciasActivity, so renaming it in the layout affects
   * both.
   */
  private ActivityAlternanciasBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
    this.toolbar = rootView.findViewById(R.id.toolbar);
    this.recyclerView = rootView.findViewById(R.id.recyclerView);
    this.progressBar = rootView.findViewById(R.id.progressBar);
    this.fabNueva = rootView.findViewById(R.id.fabNueva);
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAlternanciasBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with attachToRoot false returns the layout's own root, unattached; the cast
    // assumes that root is a FrameLayout.
    return new ActivityAlternanciasBinding((FrameLayout) inflater.inflate(R.layout.activity_alternancias, null, false));
  }
}
