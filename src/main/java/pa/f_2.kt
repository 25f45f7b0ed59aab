package pa

import java.util.Collections

object f_2 {
    /** A read-only copy of the list. */
    fun <T> W(list: List<T>): List<T> = Collections.unmodifiableList(ArrayList(list))
}
