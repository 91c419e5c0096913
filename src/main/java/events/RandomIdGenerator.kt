/*
 * Returns random Int IDs from 0x00010000 through Int.MAX_VALUE.
 */
package events

import random.RandomSource

object RandomIdGenerator : () -> Int {

    override fun invoke(): Int {
        return RandomSource.provider.getRandom().nextInt(0x7FFF0000) + 0x00010000
    }

}
