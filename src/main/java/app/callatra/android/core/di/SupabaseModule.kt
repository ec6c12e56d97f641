package app.callatra.android.core.di

import app.callatra.android.core.config.McConfig
import app.callatra.android.core.data.supabase.SupabaseFactory
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
object SupabaseModule {
  // The client itself is built lazily on first access.
  @Provides @Singleton
  fun supabaseFactory(config: McConfig): SupabaseFactory = SupabaseFactory(config)
}
