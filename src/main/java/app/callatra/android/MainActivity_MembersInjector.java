/*
 * Assigns MainActivity's four injected fields from their providers. injectMembers calls get() on
 * each provider and sets navigator, shares, pendingAuth and config in that order. The static
 * per-field methods let a component set one field without holding an instance of this class.
 * Instances come only from create(), because the constructor is private.
 */
package app.callatra.android;

import app.callatra.android.core.config.McConfig;
import app.callatra.android.core.nav.Navigator;
import app.callatra.android.core.nav.PendingAuthStore;
import app.callatra.android.core.nav.PendingShareStore;

import dagger.MembersInjector;
import dagger.internal.Provider;

/**
 * Sets MainActivity's fields after Android creates it; those fields must stay non-private for the
 * direct assignments below.
 */
public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<Navigator> navigatorProvider;

  private final Provider<PendingShareStore> sharesProvider;

  private final Provider<PendingAuthStore> pendingAuthProvider;

  private final Provider<McConfig> configProvider;

  private MainActivity_MembersInjector(Provider<Navigator> navigatorProvider,
      Provider<PendingShareStore> sharesProvider, Provider<PendingAuthStore> pendingAuthProvider,
      Provider<McConfig> configProvider) {
    this.navigatorProvider = navigatorProvider;
    this.sharesProvider = sharesProvider;
    this.pendingAuthProvider = pendingAuthProvider;
    this.configProvider = configProvider;
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // Each provider is asked again on every call, so whether two activities share an object
    // depends on that binding's scope.
    injectNavigator(instance, navigatorProvider.get());
    injectShares(instance, sharesProvider.get());
    injectPendingAuth(instance, pendingAuthProvider.get());
    injectConfig(instance, configProvider.get());
  }

  public static MembersInjector<MainActivity> create(Provider<Navigator> navigatorProvider,
      Provider<PendingShareStore> sharesProvider, Provider<PendingAuthStore> pendingAuthProvider,
      Provider<McConfig> configProvider) {
    return new MainActivity_MembersInjector(navigatorProvider, sharesProvider, pendingAuthProvider, configProvider);
  }

  public static void injectNavigator(MainActivity instance, Navigator navigator) {
    // A direct field write, so the Kotlin lateinit property needs a non-private backing field.
    instance.navigator = navigator;
  }

  public static void injectShares(MainActivity instance, PendingShareStore shares) {
    instance.shares = shares;
  }

  public static void injectPendingAuth(MainActivity instance, PendingAuthStore pendingAuth) {
    instance.pendingAuth = pendingAuth;
  }

  public static void injectConfig(MainActivity instance, McConfig config) {
    instance.config = config;
  }
}
