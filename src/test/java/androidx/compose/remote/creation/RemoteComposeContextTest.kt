/*
 * Checks that the particle DSL turns mixed arrays of RFloat values and plain numbers into the
 * float arrays that RemoteComposeWriter records, by reading back writer.calls. The first test
 * drives a loop that wraps a two-branch comparison, then a one-branch comparison, and checks each
 * recorded argument by position. The second test checks that createParticles binds the given
 * variables to the ids it records.
 */
package androidx.compose.remote.creation

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class RemoteComposeContextTest {

    @Suppress("UNCHECKED_CAST")
    private fun RemoteComposeWriter.Call.arrays(i: Int) = (args[i] as Array<FloatArray?>?)?.map { it!!.toList() }

    @Test
    fun elDslPasaAlEscritorLosArraysQueConvierte() {
        val writer = RemoteComposeWriter()
        val variable = RFloat(writer, 7f)
        var dentro = false
        writer.particlesLoops(1f, null, arrayOf(variable, 3)) {
            writer.particleComparison(2f, variable, arrayOf(1.5f), arrayOf(variable)) { dentro = true }
        }
        writer.particlesComparison(3f, condition = null, then = arrayOf(4)) {}

        // The destructuring needs at least three recorded calls, in the order the DSL issued them.
        val (bucle, dosRamas, unaRama) = writer.calls
        assertEquals("particlesLoop", bucle.name)
        assertNull(bucle.args[1])
        assertEquals(listOf(listOf(7f), listOf(3f)), bucle.arrays(2))
        assertEquals(listOf(2f, 0.toShort(), -1f, -1f), dosRamas.args.take(4))
        assertArrayEquals(floatArrayOf(7f), dosRamas.args[4] as FloatArray, 0f)
        assertEquals(listOf(listOf(1.5f)), dosRamas.arrays(5))
        assertEquals(listOf(listOf(7f)), dosRamas.arrays(6))
        assertEquals(listOf(listOf(4f)), unaRama.arrays(5))
        assertNull(unaRama.args[6])
        assertEquals(true, dentro)
    }

    @Test
    fun createParticlesLigaLasVariablesALosIdsQueLlenaElEscritor() {
        val writer = RemoteComposeWriter()
        val variables = arrayOf(RFloat(writer, 0f), RFloat(writer, 0f))
        writer.createParticles(variables, arrayOf(1, variables[0]), 20)

        val llamada = writer.calls.single()
        val ids = llamada.args[0] as FloatArray
        // Each variable's float value must equal the id the writer wrote at the same position.
        assertEquals(listOf(ids[0], ids[1]), variables.map { it.toFloat() })
        assertEquals(listOf(listOf(1f), listOf(0f)), llamada.arrays(1))
        assertEquals(20, llamada.args[2])
    }
}
