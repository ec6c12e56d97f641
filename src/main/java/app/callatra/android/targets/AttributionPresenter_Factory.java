/*
 * Builds a new AttributionPresenter for each get() from a TargetRegistry and a PackageFacts. Both
 * are pulled from their providers at call time. Whether two presenters share a registry depends
 * only on what registryProvider returns.
 */
package app.callatra.android.targets;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AttributionPresenter_Factory implements Factory<AttributionPresenter> {
  private final Provider<TargetRegistry> registryProvider;

  private final Provider<PackageFacts> factsProvider;

  private AttributionPresenter_Factory(Provider<TargetRegistry> registryProvider,
      Provider<PackageFacts> factsProvider) {
    this.registryProvider = registryProvider;
    this.factsProvider = factsProvider;
  }

  @Override
  public AttributionPresenter get() {
    // The providers are resolved left to right, registry then facts, matching the constructor's
    // parameter order.
    return newInstance(registryProvider.get(), factsProvider.get());
  }

  public static AttributionPresenter_Factory create(Provider<TargetRegistry> registryProvider,
      Provider<PackageFacts> factsProvider) {
    return new AttributionPresenter_Factory(registryProvider, factsProvider);
  }

  public static AttributionPresenter newInstance(TargetRegistry registry, PackageFacts facts) {
    return new AttributionPresenter(registry, facts);
  }
}
