package app.callatra.android.core.config

import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * Declares no bindings yet: the code reads the system clock directly, so it adds nothing to the graph.
 */
@Module
@InstallIn(SingletonComponent::class)
object ClockModule
