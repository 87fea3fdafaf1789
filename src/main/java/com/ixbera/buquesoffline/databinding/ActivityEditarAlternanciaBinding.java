// View binding for res/layout/activity_editar_alternancia.xml, in the shape the Android build generates; written
// by hand because no Gradle generates it here.
package com.ixbera.buquesoffline.databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import com.google.android.material.textfield.TextInputEditText;
import androidx.annotation.NonNull;
import com.ixbera.buquesoffline.R;

/**
 * Binds the alternancia edit form under a LinearLayout root: a toolbar, four text inputs,
 * spinnerArtes, a checkbox, two buttons, tvPdfActual and a progress bar. Only inflate can create
 * it.
 */
public final class ActivityEditarAlternanciaBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextInputEditText etNumDoc;

  @NonNull
  public final Spinner spinnerArtes;

  @NonNull
  public final TextInputEditText etFecha;

  @NonNull
  public final TextInputEditText etFechaCaducidad;

  @NonNull
  public final TextInputEditText etTripulantes;

  @NonNull
  public final CheckBox cbActivo;

  @NonNull
  public final Button btnSubirPdf;

  @NonNull
  public final TextView tvPdfActual;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Button btnGuardar;

  /**
   * The eleven views are each found once by id within the root. AlternanciasTest drives
   * spinnerArtes, etNumDoc, etTripulantes and btnGuardar by these same ids on
   * EditarAlternanciaActivity, so renaming one in the layout affects both.
   */
  private ActivityEditarAlternanciaBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
    this.toolbar = rootView.findViewById(R.id.toolbar);
    this.etNumDoc = rootView.findViewById(R.id.etNumDoc);
    this.spinnerArtes = rootView.findViewById(R.id.spinnerArtes);
    this.etFecha = rootView.findViewById(R.id.etFecha);
    this.etFechaCaducidad = rootView.findViewById(R.id.etFechaCaducidad);
    this.etTripulantes = rootView.findViewById(R.id.etTripulantes);
    this.cbActivo = rootView.findViewById(R.id.cbActivo);
    this.btnSubirPdf = rootView.findViewById(R.id.btnSubirPdf);
    this.tvPdfActual = rootView.findViewById(R.id.tvPdfActual);
    this.progressBar = rootView.findViewById(R.id.progressBar);
    this.btnGuardar = rootView.findViewById(R.id.btnGuardar);
  }

  /**
   * Returns the LinearLayout that inflate produced, the ancestor of every bound view.
   */
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEditarAlternanciaBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflated root gets no parent layout params and is not attached. The
    // cast throws ClassCastException unless the layout's root element is a LinearLayout.
    return new ActivityEditarAlternanciaBinding((LinearLayout) inflater.inflate(R.layout.activity_editar_alternancia, null, false));
  }
}
