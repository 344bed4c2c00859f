package kotlin.b

/**
 * A range of values of type `Int`.
 */
public class c(start: Int, endInclusive: Int) : kotlin.b.a(start, endInclusive, 1) {
    fun f(): Int? = a()
    fun g(): Int? = b()

    /**
     * Checks whether the range is empty.
     *
     * The range is empty if its start value is greater than the end value.
     */
    override fun e(): Boolean = a() > b()

    /**
     * All empty ranges are equal whatever their bounds, so c(3, 1) == c(5, 0).
     */
    override fun equals(other: Any?): Boolean =
            other is c && (e() && other.e() ||
                    a() == other.a() && b() == other.b())

    /**
     * Empty ranges share -1 to agree with equals. Otherwise c(1, 2) hashes to 33.
     */
    override fun hashCode(): Int =
            if (e()) -1 else 31 * a() + b()

    override fun toString(): String = "${a()}..${b()}"

    companion object a {
        /** An empty range of values of type Int. */
        private val c = kotlin.b.c(1, 0)
    }
}
