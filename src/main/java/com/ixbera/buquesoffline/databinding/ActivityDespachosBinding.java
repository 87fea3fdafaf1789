// View binding for res/layout/activity_despachos.xml, in the shape the Android build generates; written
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
 * Binds the despachos screen under a FrameLayout root: a toolbar, tvNoDespachoActivo, a CardView,
 * six tvDespacho text views, two buttons, a RecyclerView, a progress bar and a floating action
 * button. The private constructor leaves inflate as the only way to build an instance.
 */
public final class ActivityDespachosBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvNoDespachoActivo;

  @NonNull
  public final CardView cardDespachoActivo;

  @NonNull
  public final TextView tvDespachoTitulo;

  @NonNull
  public final TextView tvDespachoFecha;

  @NonNull
  public final TextView tvDespachoFechaCaducidad;

  @NonNull
  public final TextView tvDespachoDistrito;

  @NonNull
  public final TextView tvDespachoTripulantes;

  @NonNull
  public final TextView tvDespachoEstado;

  @NonNull
  public final Button btnVerPdf;

  @NonNull
  public final Button btnVerSolicitud;

  @NonNull
  public final RecyclerView recyclerViewHistorico;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final FloatingActionButton fabNuevoDespacho;

  /**
   * All fourteen views are resolved here, once, from the root. Views inside the card are searched
   * from the root, not from cardDespachoActivo, and findViewById returns the first depth-first
   * match, so a repeated id would bind the first view found. A view swapped into the tree after
   * inflation is not seen by these fields.
   */
  private ActivityDespachosBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
    this.toolbar = rootView.findViewById(R.id.toolbar);
    this.tvNoDespachoActivo = rootView.findViewById(R.id.tvNoDespachoActivo);
    this.cardDespachoActivo = rootView.findViewById(R.id.cardDespachoActivo);
    this.tvDespachoTitulo = rootView.findViewById(R.id.tvDespachoTitulo);
    this.tvDespachoFecha = rootView.findViewById(R.id.tvDespachoFecha);
    this.tvDespachoFechaCaducidad = rootView.findViewById(R.id.tvDespachoFechaCaducidad);
    this.tvDespachoDistrito = rootView.findViewById(R.id.tvDespachoDistrito);
    this.tvDespachoTripulantes = rootView.findViewById(R.id.tvDespachoTripulantes);
    this.tvDespachoEstado = rootView.findViewById(R.id.tvDespachoEstado);
    this.btnVerPdf = rootView.findViewById(R.id.btnVerPdf);
    this.btnVerSolicitud = rootView.findViewById(R.id.btnVerSolicitud);
    this.recyclerViewHistorico = rootView.findViewById(R.id.recyclerViewHistorico);
    this.progressBar = rootView.findViewById(R.id.progressBar);
    this.fabNuevoDespacho = rootView.findViewById(R.id.fabNuevoDespacho);
  }

  /**
   * Returns the same FrameLayout instance that inflate created, which is the ancestor of every
   * bound view.
   */
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDespachosBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflated with no parent and attachToRoot false, so the returned view is the layout root
    // itself, not attached anywhere yet. The cast requires activity_despachos to have a
    // FrameLayout as its root, otherwise it throws ClassCastException.
    return new ActivityDespachosBinding((FrameLayout) inflater.inflate(R.layout.activity_despachos, null, false));
  }
}
