/*
 * Assembles a new LaunchPlanner per get() from three providers: the target registry, package facts
 * and a LaunchPolicy. TargetLauncherImpl_Factory consumes a LaunchPlanner provider, so this
 * factory typically sits upstream of it.
 */
package app.callatra.android.targets;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class LaunchPlanner_Factory implements Factory<LaunchPlanner> {
  private final Provider<TargetRegistry> registryProvider;

  private final Provider<PackageFacts> factsProvider;

  private final Provider<LaunchPolicy> policyProvider;

  private LaunchPlanner_Factory(Provider<TargetRegistry> registryProvider,
      Provider<PackageFacts> factsProvider, Provider<LaunchPolicy> policyProvider) {
    this.registryProvider = registryProvider;
    this.factsProvider = factsProvider;
    this.policyProvider = policyProvider;
  }

  @Override
  public LaunchPlanner get() {
    // The argument order registry, facts, policy must match LaunchPlanner's constructor. Swapping
    // two providers of the same type would not compile, but these are distinct types.
    return newInstance(registryProvider.get(), factsProvider.get(), policyProvider.get());
  }

  public static LaunchPlanner_Factory create(Provider<TargetRegistry> registryProvider,
      Provider<PackageFacts> factsProvider, Provider<LaunchPolicy> policyProvider) {
    return new LaunchPlanner_Factory(registryProvider, factsProvider, policyProvider);
  }

  public static LaunchPlanner newInstance(TargetRegistry registry, PackageFacts facts,
      LaunchPolicy policy) {
    return new LaunchPlanner(registry, facts, policy);
  }
}
