/*
 * Builds a PlayerPool with the media cache from the chain's Hilt entry point. It checks that a
 * mute set before any player exists reaches the first player made for slot 0, whose volume is 0,
 * and releaseAll frees the players afterwards.
 */
package app.callatra.android.core.media

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.callatra.android.feature.chain.ChainEntryPoint
import dagger.hilt.EntryPoints
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The chain's pooled players, made as ChainScreen makes them. */
@RunWith(RobolectricTestRunner::class)
class PlayerPoolTest {
    @Test
    fun aPlayerMadeAfterMutingStartsMuted() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val pool = PlayerPool(app, EntryPoints.get(app, ChainEntryPoint::class.java).mediaCache())
        pool.setMuted(true)
        assertEquals(0f, pool.player(pool.slot(0)).volume)
        pool.releaseAll()
    }
}
