/*
 * Creates a new HandlerPicker per get() call, wiring it to the TargetRegistry and PackageFacts
 * current in their providers. This is the same dependency pair that AttributionPresenter_Factory
 * uses.
 */
package app.callatra.android.targets;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class HandlerPicker_Factory implements Factory<HandlerPicker> {
  private final Provider<TargetRegistry> registryProvider;

  private final Provider<PackageFacts> factsProvider;

  private HandlerPicker_Factory(Provider<TargetRegistry> registryProvider,
      Provider<PackageFacts> factsProvider) {
    this.registryProvider = registryProvider;
    this.factsProvider = factsProvider;
  }

  @Override
  public HandlerPicker get() {
    // Each call to get() invokes both providers again, so scoping, if any, lives in the providers
    // and not in this factory.
    return newInstance(registryProvider.get(), factsProvider.get());
  }

  public static HandlerPicker_Factory create(Provider<TargetRegistry> registryProvider,
      Provider<PackageFacts> factsProvider) {
    return new HandlerPicker_Factory(registryProvider, factsProvider);
  }

  public static HandlerPicker newInstance(TargetRegistry registry, PackageFacts facts) {
    return new HandlerPicker(registry, facts);
  }
}
