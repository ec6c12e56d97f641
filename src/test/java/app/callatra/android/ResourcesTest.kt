package app.callatra.android

import android.app.Application
import android.graphics.Color
import android.os.Build
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The resource package aapt builds loads under Robolectric with the ids the committed R.java holds. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ResourcesTest {
    private val ctx = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun committedIdsResolve() {
        assertEquals(Build.VERSION_CODES.VANILLA_ICE_CREAM, Build.VERSION.SDK_INT)
        assertEquals(Color.parseColor("#14111C"), ctx.getColor(R.color.mc_ink))
        assertEquals("CallaTra", ctx.getString(R.string.app_name))
        assertEquals("Theme.CallaTra.Starting", ctx.resources.getResourceEntryName(R.style.Theme_CallaTra_Starting))
        assertEquals("shortcuts", ctx.resources.getResourceEntryName(R.xml.shortcuts))
        ctx.resources.getFont(R.font.anton_regular)
    }
}
