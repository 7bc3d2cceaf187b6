/*
 * ProgressionParameter holds a progression's outcome: a success flag and an optional duration,
 * difficulty and source. equals compares all four values, and hashCode combines them in the same
 * order.
 */
package app.progression

class ProgressionParameter(val success: Boolean, val duration: Int?,
										   val difficulty: Int?, val source: String?) {

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is ProgressionParameter) return false

		if (success != other.success) return false
		if (duration != other.duration) return false
		if (difficulty != other.difficulty) return false
		if (source != other.source) return false

		return true
	}

	override fun hashCode(): Int {
		// The success flag seeds the hash as 1 or 0, and each null counts as 0. For example,
		// success=true with all three null gives 1, 31, 961, 29791.
		var result = if (success) 1 else 0
		result = 31 * result + (duration?.hashCode() ?: 0)
		result = 31 * result + (difficulty?.hashCode() ?: 0)
		result = 31 * result + (source?.hashCode() ?: 0)
		return result
	}

	override fun toString(): String {
		return "ProgressionParameter(success=$success, duration=$duration, difficulty=$difficulty, source=$source)"
	}
}
