/*
 * Produces a new LinkGuard per get() call. Its only dependency is the TargetRegistry taken from
 * the held provider.
 */
package app.callatra.android.targets;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class LinkGuard_Factory implements Factory<LinkGuard> {
  private final Provider<TargetRegistry> registryProvider;

  private LinkGuard_Factory(Provider<TargetRegistry> registryProvider) {
    this.registryProvider = registryProvider;
  }

  @Override
  public LinkGuard get() {
    return newInstance(registryProvider.get());
  }

  public static LinkGuard_Factory create(Provider<TargetRegistry> registryProvider) {
    return new LinkGuard_Factory(registryProvider);
  }

  /**
   * No null check is applied, so whatever registry is passed, including null, reaches the
   * constructor.
   */
  public static LinkGuard newInstance(TargetRegistry registry) {
    return new LinkGuard(registry);
  }
}
