/*
 * Creates a ShortLinkResolver per get() with the same registry-plus-SafeHttp pair as
 * OEmbedClient_Factory. Both helpers therefore read the same TargetRegistry whenever their
 * providers return one shared instance.
 */
package app.callatra.android.targets;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ShortLinkResolver_Factory implements Factory<ShortLinkResolver> {
  private final Provider<TargetRegistry> registryProvider;

  private final Provider<SafeHttp> httpProvider;

  private ShortLinkResolver_Factory(Provider<TargetRegistry> registryProvider,
      Provider<SafeHttp> httpProvider) {
    this.registryProvider = registryProvider;
    this.httpProvider = httpProvider;
  }

  @Override
  public ShortLinkResolver get() {
    // The registry is resolved before the HTTP helper. Neither result is stored, so the next get()
    // asks both providers again.
    return newInstance(registryProvider.get(), httpProvider.get());
  }

  public static ShortLinkResolver_Factory create(Provider<TargetRegistry> registryProvider,
      Provider<SafeHttp> httpProvider) {
    return new ShortLinkResolver_Factory(registryProvider, httpProvider);
  }

  public static ShortLinkResolver newInstance(TargetRegistry registry, SafeHttp http) {
    return new ShortLinkResolver(registry, http);
  }
}
