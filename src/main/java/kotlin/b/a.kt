package kotlin.b

/**
 * A progression of values of type `Int`, from first a() to last b().
 */
public open class a(start: Int, endInclusive: Int, step: Int) {
    private val first = start
    private val last = endInclusive
    private val step = step

    fun a(): Int = first
    fun b(): Int = last

    /** Checks whether the progression is empty. */
    open fun e(): Boolean = if (step > 0) first > last else first < last
}
