// View binding for res/layout/activity_editar_despacho.xml, in the shape the Android build generates; written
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
 * Binds the despacho edit form under a LinearLayout root: a toolbar, the etTitulo, etFecha,
 * etFechaCaducidad and etTripulantes inputs, spinnerDistrito, the cbActivo checkbox, two buttons,
 * tvPdfActual and a progress bar. The private constructor leaves inflate as the only way to build
 * one.
 */
public final class ActivityEditarDespachoBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextInputEditText etTitulo;

  @NonNull
  public final TextInputEditText etFecha;

  @NonNull
  public final TextInputEditText etFechaCaducidad;

  @NonNull
  public final Spinner spinnerDistrito;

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
   * Every field is assigned exactly once here from the inflated tree. A view replaced in the
   * layout later would not be reflected, and the field would keep pointing at the old view.
   */
  private ActivityEditarDespachoBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
    this.toolbar = rootView.findViewById(R.id.toolbar);
    this.etTitulo = rootView.findViewById(R.id.etTitulo);
    this.etFecha = rootView.findViewById(R.id.etFecha);
    this.etFechaCaducidad = rootView.findViewById(R.id.etFechaCaducidad);
    this.spinnerDistrito = rootView.findViewById(R.id.spinnerDistrito);
    this.etTripulantes = rootView.findViewById(R.id.etTripulantes);
    this.cbActivo = rootView.findViewById(R.id.cbActivo);
    this.btnSubirPdf = rootView.findViewById(R.id.btnSubirPdf);
    this.tvPdfActual = rootView.findViewById(R.id.tvPdfActual);
    this.progressBar = rootView.findViewById(R.id.progressBar);
    this.btnGuardar = rootView.findViewById(R.id.btnGuardar);
  }

  /**
   * Returns the same root instance on every call; all eleven bound views lie beneath it.
   */
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEditarDespachoBinding inflate(@NonNull LayoutInflater inflater) {
    // attachToRoot false with a null parent returns the layout's root itself rather than a parent
    // view. The cast to LinearLayout must match the root element of activity_editar_despacho.
    return new ActivityEditarDespachoBinding((LinearLayout) inflater.inflate(R.layout.activity_editar_despacho, null, false));
  }
}
