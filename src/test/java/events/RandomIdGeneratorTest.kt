/*
 * Checks that RandomSource's provider is the thread-local source and that 1000 ids from
 * RandomIdGenerator all reach at least 0x10000, which is 65536.
 */
package events

import app.crypto.random.ThreadLocalRandomSource
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import random.RandomSource

@RunWith(RobolectricTestRunner::class)
class RandomIdGeneratorTest {

    @Test
    fun idsComeFromThePlatformRandomAboveTheReservedRange() {
        assertTrue(RandomSource.provider is ThreadLocalRandomSource)
        repeat(1000) {
            val id = RandomIdGenerator()
            assertTrue("id $id", id >= 0x10000)
        }
    }
}
