/*
 * Assembles a TargetLauncherImpl from four collaborators: a LaunchPlanner, PackageFacts,
 * LaunchPrefs and a BrowserOpener. The planner provider normally leads back to
 * LaunchPlanner_Factory, which itself needs the registry, facts and policy. A single get() can
 * therefore trigger a chain of construction through several other factories in this document.
 */
package app.callatra.android.targets;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class TargetLauncherImpl_Factory implements Factory<TargetLauncherImpl> {
  private final Provider<LaunchPlanner> plannerProvider;

  private final Provider<PackageFacts> factsProvider;

  private final Provider<LaunchPrefs> prefsProvider;

  private final Provider<BrowserOpener> browserProvider;

  private TargetLauncherImpl_Factory(Provider<LaunchPlanner> plannerProvider,
      Provider<PackageFacts> factsProvider, Provider<LaunchPrefs> prefsProvider,
      Provider<BrowserOpener> browserProvider) {
    this.plannerProvider = plannerProvider;
    this.factsProvider = factsProvider;
    this.prefsProvider = prefsProvider;
    this.browserProvider = browserProvider;
  }

  @Override
  public TargetLauncherImpl get() {
    // The four providers are called in constructor order each time. No instance is reused by this
    // factory, so repeated get() calls produce distinct launchers.
    return newInstance(plannerProvider.get(), factsProvider.get(), prefsProvider.get(), browserProvider.get());
  }

  public static TargetLauncherImpl_Factory create(Provider<LaunchPlanner> plannerProvider,
      Provider<PackageFacts> factsProvider, Provider<LaunchPrefs> prefsProvider,
      Provider<BrowserOpener> browserProvider) {
    return new TargetLauncherImpl_Factory(plannerProvider, factsProvider, prefsProvider, browserProvider);
  }

  /**
   * The BrowserOpener type is whatever the binding supplies. CustomTabsOpener_Factory exists in
   * this document, but nothing shown here binds it to BrowserOpener.
   */
  public static TargetLauncherImpl newInstance(LaunchPlanner planner, PackageFacts facts,
      LaunchPrefs prefs, BrowserOpener browser) {
    return new TargetLauncherImpl(planner, facts, prefs, browser);
  }
}
