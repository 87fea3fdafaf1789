// View binding for res/layout/activity_rol.xml, in the shape the Android build generates; written
// by hand because no Gradle generates it here.
package com.ixbera.buquesoffline.databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.annotation.NonNull;
import com.ixbera.buquesoffline.R;

/**
 * Binds the rol screen under a FrameLayout root: a toolbar, tvNoRolActivo, a CardView, six tvRol
 * text views, btnVerPdf, two RecyclerViews, a progress bar and a floating action button. Only
 * inflate builds an instance.
 */
public final class ActivityRolBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvNoRolActivo;

  @NonNull
  public final CardView cardRolActivo;

  @NonNull
  public final TextView tvRolTitulo;

  @NonNull
  public final TextView tvRolFecha;

  @NonNull
  public final TextView tvRolAccion;

  @NonNull
  public final TextView tvRolCuadro;

  @NonNull
  public final TextView tvRolCondiciones;

  @NonNull
  public final TextView tvRolRadio;

  @NonNull
  public final Button btnVerPdf;

  @NonNull
  public final RecyclerView recyclerViewTripulacion;

  @NonNull
  public final RecyclerView recyclerViewHistorico;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final FloatingActionButton fabNuevoRol;

  /**
   * Every view, including any inside cardRolActivo, is looked up from the root rather than from
   * the card. The two RecyclerViews therefore need distinct ids from each other and from
   * everything else, or the first depth-first match would be bound to both fields.
   */
  private ActivityRolBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
    this.toolbar = rootView.findViewById(R.id.toolbar);
    this.tvNoRolActivo = rootView.findViewById(R.id.tvNoRolActivo);
    this.cardRolActivo = rootView.findViewById(R.id.cardRolActivo);
    this.tvRolTitulo = rootView.findViewById(R.id.tvRolTitulo);
    this.tvRolFecha = rootView.findViewById(R.id.tvRolFecha);
    this.tvRolAccion = rootView.findViewById(R.id.tvRolAccion);
    this.tvRolCuadro = rootView.findViewById(R.id.tvRolCuadro);
    this.tvRolCondiciones = rootView.findViewById(R.id.tvRolCondiciones);
    this.tvRolRadio = rootView.findViewById(R.id.tvRolRadio);
    this.btnVerPdf = rootView.findViewById(R.id.btnVerPdf);
    this.recyclerViewTripulacion = rootView.findViewById(R.id.recyclerViewTripulacion);
    this.recyclerViewHistorico = rootView.findViewById(R.id.recyclerViewHistorico);
    this.progressBar = rootView.findViewById(R.id.progressBar);
    this.fabNuevoRol = rootView.findViewById(R.id.fabNuevoRol);
  }

  /**
   * Returns the FrameLayout root created by inflate, the ancestor of all fourteen bound views.
   */
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRolBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflated without a parent and left unattached, so the root is returned as is. The cast
    // requires activity_rol's root element to be a FrameLayout.
    return new ActivityRolBinding((FrameLayout) inflater.inflate(R.layout.activity_rol, null, false));
  }
}
