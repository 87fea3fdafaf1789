package androidx.compose.remote.creation

import androidx.compose.remote.creation.modifiers.ComponentLayoutChanges
import androidx.compose.remote.creation.modifiers.ComponentLayoutComputeModifier
import androidx.compose.remote.creation.modifiers.RecordingModifier

/** DSL shortcut for `particlesLoop(id, restart, values)`. */
public fun RemoteComposeWriter.particlesLoops(
  id: Float,
  restart: RFloat?,
  rexpressions: Array<Number>,
  r: Runnable,
) {
  val expressions = arrayOfNulls<FloatArray>(rexpressions.size)
  for(i in rexpressions.indices) {
    val number = rexpressions[i]
    // Each entry becomes one FloatArray: an RFloat passes its expression array, any other number
    // becomes one element, e.g. 3 -> [3.0f].
    expressions[i] = if (number is RFloat) number.array else floatArrayOf(number.toFloat())
  }
  // A null restart is passed on as null rather than as an empty array.
  particlesLoop(id, restart?.array, expressions, r)
}

/** Supports various if conditions */
public fun RemoteComposeWriter.particlesComparison(
  id: Float,
  condition: RFloat?,
  then: Array<Number>,
  action: Runnable,
) {
  val thenValues = arrayOfNulls<FloatArray>(then.size)
  for(i in then.indices) {
    val number = then[i]
    thenValues[i] = if (number is RFloat) number.array else floatArrayOf(number.toFloat())
  }

  // Uses the same defaults as the flagged overload (flags 0, min and max -1f) and passes null for
  // the second branch.
  particlesComparison(id, 0, -1f, -1f, condition?.array, thenValues, null, action)
}

/** Supports various if conditions */
public fun RemoteComposeWriter.particleComparison(
  id: Float,
  condition: RFloat?,
  thenA: Array<Number>,
  thenB: Array<Number>,
  action: Runnable,
) {
  val thenAValues = arrayOfNulls<FloatArray>(thenA.size)
  for(i in thenA.indices) {
    val number = thenA[i]
    thenAValues[i] = if (number is RFloat) number.array else floatArrayOf(number.toFloat())
  }
  val thenBValues = arrayOfNulls<FloatArray>(thenB.size)
  for(i in thenB.indices) {
    val number = thenB[i]
    thenBValues[i] = if (number is RFloat) number.array else floatArrayOf(number.toFloat())
  }

  // Both branches are converted the same way and kept separate; thenB goes in the slot the
  // single-branch form leaves null.
  particlesComparison(id, 0, -1f, -1f, condition?.array, thenAValues, thenBValues, action)
}

/** DSL shortcut for `particlesComparison` with flags and a min/max range. */
public fun RemoteComposeWriter.particlesComparison(
  id: Float,
  flags: Short = 0,
  min: Float = -1f,
  max: Float = -1f,
  condition: RFloat?,
  then: Array<Number>,
  action: Runnable,
) {
  val thenValues = arrayOfNulls<FloatArray>(then.size)
  for(i in then.indices) {
    val number = then[i]
    thenValues[i] = if (number is RFloat) number.array else floatArrayOf(number.toFloat())
  }
  particlesComparison(id, flags, min, max, condition?.array, thenValues, action)
}

/** DSL shortcut for [createParticles]. */
public fun RemoteComposeWriter.createParticles(
  rvariables: Array<RFloat>,
  initialize: Array<Number>,
  particleCount: Int,
): Float {
  val initialValues = arrayOfNulls<FloatArray>(initialize.size)
  for(i in initialize.indices) {
    val number = initialize[i]
    initialValues[i] = if (number is RFloat) number.array else floatArrayOf(number.toFloat())
  }
  // One slot per variable, for createParticles to fill with the variables' ids.
  val variableIds = FloatArray(rvariables.size)
  val particles = createParticles(variableIds, initialValues, particleCount)
  for(i in rvariables.indices) {
    // Overwrites the caller's array in place, so the passed entries are replaced by RFloats bound
    // to this writer.
    rvariables[i] = RFloat(this, variableIds[i])
  }
  return particles
}

/**
 * Get the sixth element of an array.
 *
 * @return the sixth element.
 */
public operator fun <T> Array<T>.component6(): T = this[5]

/**
 * Get the seventh element of an array.
 *
 * @return the seventh element.
 */
public operator fun <T> Array<T>.component7(): T = this[6]

/**
 * WARNING: This api is for internal testing only
 *
 * Compute Layout override the layout view measure bounds of a component
 *
 * The callback blocks here are converted to commands that can be executed during Layout on the
 * player.
 *
 * Items that entire inside the callback are to be issued every layout, if not they wont execute.
 *
 * @param block callback to to alter Layout.
 */
public fun RecordingModifier.computeMeasure(
  block: (ComponentLayoutChanges) -> Unit
): RecordingModifier {
  // Mode 0 marks the measure step; computePosition passes 1 for the same modifier.
  return then(ComponentLayoutComputeModifier(0, block))
}

/**
 * WARNING: This api is for internal testing only
 *
 * Compute Layout override the layout view bounds of a component
 *
 * The callback blocks here are converted to commands that can be executed during Layout on the
 * player.
 *
 * Items that entire inside the callback are to be issued every layout, if not they wont execute.
 *
 * @param block callback to to alter Layout.
 */
public fun RecordingModifier.computePosition(
  block: (ComponentLayoutChanges) -> Unit
): RecordingModifier {
  return then(ComponentLayoutComputeModifier(1, block))
}
