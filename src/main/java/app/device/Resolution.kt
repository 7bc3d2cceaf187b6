/*
 * Immutable pair of integer dimensions compared by value, so equal pairs act as the same map key
 * or set member.
 */
package app.device

internal class Resolution(
    val x: Int,
    val y: Int,
) {

    override fun toString(): String {
        return "Resolution(x=$x, y=$y)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Resolution) return false

        if (x != other.x) return false
        if (y != other.y) return false

        return true
    }

    /**
     * Example: (1080, 1920) hashes to 31*1080+1920 = 35400.
     */
    override fun hashCode(): Int {
        var result = x
        result = 31 * result + y
        return result
    }
}
