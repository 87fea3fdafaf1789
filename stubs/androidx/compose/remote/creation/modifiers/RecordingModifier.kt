// Stand-in for androidx.compose.remote's layout modifiers, which no registry here serves: a
// RecordingModifier keeps the modifiers chained onto it, in order, and runs none of them.
package androidx.compose.remote.creation.modifiers

class RecordingModifier {
    val modifiers = mutableListOf<ComponentLayoutComputeModifier>()

    fun then(modifier: ComponentLayoutComputeModifier): RecordingModifier {
        modifiers.add(modifier)
        return this
    }
}

/** What a layout callback may change; the DSL only hands it on. */
class ComponentLayoutChanges

/** Runs [commands] at layout time: type 0 while measuring, 1 while placing. */
class ComponentLayoutComputeModifier(val type: Int, val commands: (ComponentLayoutChanges) -> Unit)
