/*
 * Builds PushConfig objects for Dagger by pulling an McConfig and a Prefs from their providers on
 * each get() call and passing them to the constructor; create() wraps the two providers, and
 * newInstance() does the construction without any provider.
 */
package app.callatra.android.core.push;

import app.callatra.android.core.config.McConfig;
import app.callatra.android.core.data.local.Prefs;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PushConfig_Factory implements Factory<PushConfig> {
  private final Provider<McConfig> configProvider;

  private final Provider<Prefs> prefsProvider;

  private PushConfig_Factory(Provider<McConfig> configProvider, Provider<Prefs> prefsProvider) {
    this.configProvider = configProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public PushConfig get() {
    // Each call constructs a new PushConfig, because this factory keeps no cached instance.
    return newInstance(configProvider.get(), prefsProvider.get());
  }

  public static PushConfig_Factory create(Provider<McConfig> configProvider,
      Provider<Prefs> prefsProvider) {
    return new PushConfig_Factory(configProvider, prefsProvider);
  }

  public static PushConfig newInstance(McConfig config, Prefs prefs) {
    return new PushConfig(config, prefs);
  }
}
