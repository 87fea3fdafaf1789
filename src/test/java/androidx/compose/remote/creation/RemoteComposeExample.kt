// The README's example: the remote-compose DSL of RemoteComposeContext.kt driving the stand-in
// writer in stubs/, then what the writer recorded.
package androidx.compose.remote.creation

fun main() {
    val writer = RemoteComposeWriter()
    val variables = arrayOf(RFloat(writer, 0f), RFloat(writer, 0f))
    val sistema = writer.createParticles(variables, arrayOf(0, 2.5f), 100)
    writer.particlesLoops(sistema, null, arrayOf(variables[0], 1)) {
        writer.particlesComparison(sistema, variables[1], arrayOf(0)) {}
    }
    fun texto(valor: Any?): String = when (valor) {
        is FloatArray -> valor.contentToString()
        is Array<*> -> valor.joinToString(", ", "[", "]") { texto(it) }
        else -> valor.toString()
    }
    writer.calls.forEach { println("${it.name}(${it.args.joinToString { texto(it) }})") }
}
