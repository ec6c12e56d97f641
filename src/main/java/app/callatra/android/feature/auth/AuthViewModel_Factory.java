/*
 * Supplies AuthViewModel instances to Dagger by holding providers for Backend, McConfig and
 * PendingAuthStore. create() captures the three providers, and get() resolves each one at call
 * time and forwards them to newInstance, whose parameter order matches the AuthViewModel
 * constructor.
 */
package app.callatra.android.feature.auth;

import app.callatra.android.core.config.McConfig;
import app.callatra.android.core.data.Backend;
import app.callatra.android.core.nav.PendingAuthStore;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AuthViewModel_Factory implements Factory<AuthViewModel> {
  private final Provider<Backend> backendProvider;

  private final Provider<McConfig> configProvider;

  private final Provider<PendingAuthStore> pendingAuthProvider;

  private AuthViewModel_Factory(Provider<Backend> backendProvider,
      Provider<McConfig> configProvider, Provider<PendingAuthStore> pendingAuthProvider) {
    this.backendProvider = backendProvider;
    this.configProvider = configProvider;
    this.pendingAuthProvider = pendingAuthProvider;
  }

  @Override
  public AuthViewModel get() {
    // Providers are read on every call, so each view model receives whatever instances the
    // component supplies for these types at that moment.
    return newInstance(backendProvider.get(), configProvider.get(), pendingAuthProvider.get());
  }

  public static AuthViewModel_Factory create(Provider<Backend> backendProvider,
      Provider<McConfig> configProvider, Provider<PendingAuthStore> pendingAuthProvider) {
    return new AuthViewModel_Factory(backendProvider, configProvider, pendingAuthProvider);
  }

  public static AuthViewModel newInstance(Backend backend, McConfig config,
      PendingAuthStore pendingAuth) {
    return new AuthViewModel(backend, config, pendingAuth);
  }
}
