/*
 * Supplies PushTokenRegistrar instances to Dagger: get() asks the Backend and Prefs providers for
 * their current values and hands them, in that order, to newInstance(), which calls the
 * constructor. The constructor is private, so create() is the only way to build the factory.
 */
package app.callatra.android.core.push;

import app.callatra.android.core.data.Backend;
import app.callatra.android.core.data.local.Prefs;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PushTokenRegistrar_Factory implements Factory<PushTokenRegistrar> {
  private final Provider<Backend> backendProvider;

  private final Provider<Prefs> prefsProvider;

  private PushTokenRegistrar_Factory(Provider<Backend> backendProvider,
      Provider<Prefs> prefsProvider) {
    this.backendProvider = backendProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public PushTokenRegistrar get() {
    // The providers are looked up on every call, so whether Backend and Prefs are shared depends
    // on those providers, not on this factory.
    return newInstance(backendProvider.get(), prefsProvider.get());
  }

  public static PushTokenRegistrar_Factory create(Provider<Backend> backendProvider,
      Provider<Prefs> prefsProvider) {
    return new PushTokenRegistrar_Factory(backendProvider, prefsProvider);
  }

  public static PushTokenRegistrar newInstance(Backend backend, Prefs prefs) {
    return new PushTokenRegistrar(backend, prefs);
  }
}
