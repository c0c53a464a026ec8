/*
 * Pairs one color Int with an array of float values.
 */
package ir.drarator.linegraph

class ChartEntity(
    val color: Int,
    val values: FloatArray
)
