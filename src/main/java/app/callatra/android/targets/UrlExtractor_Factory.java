/*
 * Gives each get() caller a new UrlExtractor bound to the TargetRegistry that the provider
 * currently returns.
 */
package app.callatra.android.targets;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class UrlExtractor_Factory implements Factory<UrlExtractor> {
  private final Provider<TargetRegistry> registryProvider;

  private UrlExtractor_Factory(Provider<TargetRegistry> registryProvider) {
    this.registryProvider = registryProvider;
  }

  @Override
  public UrlExtractor get() {
    return newInstance(registryProvider.get());
  }

  public static UrlExtractor_Factory create(Provider<TargetRegistry> registryProvider) {
    return new UrlExtractor_Factory(registryProvider);
  }

  /**
   * Direct construction path. Callers using it supply the registry themselves and skip the
   * provider.
   */
  public static UrlExtractor newInstance(TargetRegistry registry) {
    return new UrlExtractor(registry);
  }
}
