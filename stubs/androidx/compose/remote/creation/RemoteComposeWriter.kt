// Stand-in for androidx.compose.remote's writer and RFloat, which no registry here serves. It
// records each call with the arrays it receives and runs the bodies it is given, so that the DSL
// in RemoteComposeContext.kt can be used and checked; it writes no document.
package androidx.compose.remote.creation

class RemoteComposeWriter {

    /** One recorded call: its name and the arguments it received, in order. */
    class Call(val name: String, val args: List<Any?>)

    val calls = mutableListOf<Call>()
    private var lastId = 0

    fun particlesLoop(id: Float, restart: FloatArray?, expressions: Array<FloatArray?>, body: Runnable) {
        calls.add(Call("particlesLoop", listOf(id, restart, expressions)))
        body.run()
    }

    fun particlesComparison(
        id: Float, flags: Short, min: Float, max: Float,
        condition: FloatArray?, then: Array<FloatArray?>, action: Runnable,
    ) = particlesComparison(id, flags, min, max, condition, then, null, action)

    fun particlesComparison(
        id: Float, flags: Short, min: Float, max: Float,
        condition: FloatArray?, then: Array<FloatArray?>, thenB: Array<FloatArray?>?, action: Runnable,
    ) {
        calls.add(Call("particlesComparison", listOf(id, flags, min, max, condition, then, thenB)))
        action.run()
    }

    /** Fills each slot of [variables] with a new id and returns the new particle system's id. */
    fun createParticles(variables: FloatArray, initialize: Array<FloatArray?>, particleCount: Int): Float {
        for (i in variables.indices) variables[i] = (++lastId).toFloat()
        val system = (++lastId).toFloat()
        calls.add(Call("createParticles", listOf(variables.copyOf(), initialize, particleCount)))
        return system
    }
}

/** A float variable of [writer], known by its id; its expression array is that id alone. */
class RFloat(val writer: RemoteComposeWriter, private val id: Float) : Number() {
    val array: FloatArray get() = floatArrayOf(id)

    override fun toDouble() = id.toDouble()
    override fun toFloat() = id
    override fun toLong() = id.toLong()
    override fun toInt() = id.toInt()
    override fun toShort() = id.toInt().toShort()
    override fun toByte() = id.toInt().toByte()
}
