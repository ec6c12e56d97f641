/*
 * Creates Navigator objects from a Backend. create() keeps the Backend provider, and each get()
 * resolves it and passes the result to the Navigator constructor via newInstance, so every call
 * returns a new Navigator.
 */
package app.callatra.android.core.nav;

import app.callatra.android.core.data.Backend;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class Navigator_Factory implements Factory<Navigator> {
  private final Provider<Backend> backendProvider;

  private Navigator_Factory(Provider<Backend> backendProvider) {
    this.backendProvider = backendProvider;
  }

  @Override
  public Navigator get() {
    return newInstance(backendProvider.get());
  }

  public static Navigator_Factory create(Provider<Backend> backendProvider) {
    return new Navigator_Factory(backendProvider);
  }

  public static Navigator newInstance(Backend backend) {
    return new Navigator(backend);
  }
}
