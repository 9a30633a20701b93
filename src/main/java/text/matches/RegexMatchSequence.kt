/*
 * Lazily splits the input into the ranges between successive matches from nextMatch, which gives
 * each match's start and length, or null. The iterator computes one range ahead and caches it
 * behind a tri-state flag, so hasNext and next work in any order. When the limit is reached or no
 * match remains, the rest of the input from the last match end becomes the final range.
 */
package text.matches

import com.android.billingclient.api.k0_2

class RegexMatchSequence(
    private val input: CharSequence,
    private val start: Int,
    private val limit: Int,
    private val nextMatch: ((input: CharSequence, startIndex: Int) -> Pair<Int, Int>?)
) : Sequence<IntRange> {

    override fun iterator(): Iterator<IntRange> = object : Iterator<IntRange> {
        var nextState: Int = -1 // -1 for unknown, 0 for done, 1 for continue
        var nextResult: IntRange? = null
        var nextIndex = k0_2.e(start, input.length)
        var counter = 0

        var matchIndex = nextIndex

        fun calculateNext() {
            // A negative index means the final range was already produced.
            if (nextIndex < 0) {
                nextState = 0
                nextResult = null
                return
            }

            // A limit of zero or less means no cap. With limit 2, the second call ends the
            // sequence, so only one match is used.
            if (limit > 0 && ++counter >= limit || nextIndex > input.length) {
                nextResult = matchIndex..input.lastIndex
                nextIndex = -1
            } else {
                val found = nextMatch(input, nextIndex)
                if (found == null) {
                    nextResult = matchIndex..input.lastIndex
                    nextIndex = -1
                } else {
                    val (index, length) = found
                    nextResult = k0_2.n(matchIndex, index)
                    matchIndex = index + length
                    // An empty match moves the search forward one place so it cannot repeat
                    // forever. For example, a zero-length match at 3 leaves matchIndex at 3 and
                    // searches from 4.
                    nextIndex = index + length + (if (length == 0) 1 else 0)
                }
            }

            nextState = 1
        }

        override fun next(): IntRange {
            if (nextState == -1)
                calculateNext()

            if (nextState == 0)
                throw NoSuchElementException()
            val result = nextResult!!

            // Clean next to avoid keeping reference on yielded instance
            nextResult = null
            nextState = -1
            return result
        }

        override fun hasNext(): Boolean {
            if (nextState == -1)
                calculateNext()
            return nextState == 1
        }
    }
}
