/*
 * Builds an OEmbedClient for each get() from the TargetRegistry and a SafeHttp. In this wiring,
 * the SafeHttp ultimately comes from TargetsModule.Companion.safeHttp via its own factory.
 */
package app.callatra.android.targets;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class OEmbedClient_Factory implements Factory<OEmbedClient> {
  private final Provider<TargetRegistry> registryProvider;

  private final Provider<SafeHttp> httpProvider;

  private OEmbedClient_Factory(Provider<TargetRegistry> registryProvider,
      Provider<SafeHttp> httpProvider) {
    this.registryProvider = registryProvider;
    this.httpProvider = httpProvider;
  }

  @Override
  public OEmbedClient get() {
    // Both providers are invoked on every call. If httpProvider is unscoped, each client gets its
    // own SafeHttp instance.
    return newInstance(registryProvider.get(), httpProvider.get());
  }

  public static OEmbedClient_Factory create(Provider<TargetRegistry> registryProvider,
      Provider<SafeHttp> httpProvider) {
    return new OEmbedClient_Factory(registryProvider, httpProvider);
  }

  public static OEmbedClient newInstance(TargetRegistry registry, SafeHttp http) {
    return new OEmbedClient(registry, http);
  }
}
