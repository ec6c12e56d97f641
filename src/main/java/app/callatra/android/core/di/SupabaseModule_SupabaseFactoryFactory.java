/*
 * Builds a SupabaseFactory from an McConfig. create() stores the config provider once, and each
 * get() resolves that provider again and passes the config to
 * SupabaseModule.INSTANCE.supabaseFactory.
 */
package app.callatra.android.core.di;

import app.callatra.android.core.config.McConfig;
import app.callatra.android.core.data.supabase.SupabaseFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class SupabaseModule_SupabaseFactoryFactory implements Factory<SupabaseFactory> {
  private final Provider<McConfig> configProvider;

  private SupabaseModule_SupabaseFactoryFactory(Provider<McConfig> configProvider) {
    this.configProvider = configProvider;
  }

  @Override
  public SupabaseFactory get() {
    return supabaseFactory(configProvider.get());
  }

  public static SupabaseModule_SupabaseFactoryFactory create(Provider<McConfig> configProvider) {
    return new SupabaseModule_SupabaseFactoryFactory(configProvider);
  }

  public static SupabaseFactory supabaseFactory(McConfig config) {
    // Throws NullPointerException if the module method returns null, so a caller never receives
    // null from this path.
    return Preconditions.checkNotNullFromProvides(SupabaseModule.INSTANCE.supabaseFactory(config));
  }
}
