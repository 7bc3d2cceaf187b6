/*
 * Location is a value type made of a name and an optional source and difficulty. It also records
 * its creation time in timestamp. equals and hashCode ignore that time, so two instances built
 * from the same three values match whatever their timestamps.
 */
package app.progression

class Location(val name: String, val source: String?, val difficulty: Int?) {

    /**
     * Read once at construction and never compared, so it only tells instances apart by creation
     * order.
     */
    val timestamp = System.currentTimeMillis()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Location) return false

        if (name != other.name) return false
        if (source != other.source) return false
        if (difficulty != other.difficulty) return false

        return true
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + (source?.hashCode() ?: 0)
        result = 31 * result + (difficulty?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Location(name=$name, source=$source, difficulty=$difficulty)"
    }
}
