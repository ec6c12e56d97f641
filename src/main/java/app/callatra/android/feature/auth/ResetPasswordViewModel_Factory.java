/*
 * Supplies ResetPasswordViewModel instances to Dagger: create() keeps a Backend provider, and
 * get() resolves it and passes the backend to newInstance, which calls the constructor.
 */
package app.callatra.android.feature.auth;

import app.callatra.android.core.data.Backend;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ResetPasswordViewModel_Factory implements Factory<ResetPasswordViewModel> {
  private final Provider<Backend> backendProvider;

  private ResetPasswordViewModel_Factory(Provider<Backend> backendProvider) {
    this.backendProvider = backendProvider;
  }

  @Override
  public ResetPasswordViewModel get() {
    // A new view model is constructed on each call, using the backend the provider returns at that
    // moment.
    return newInstance(backendProvider.get());
  }

  public static ResetPasswordViewModel_Factory create(Provider<Backend> backendProvider) {
    return new ResetPasswordViewModel_Factory(backendProvider);
  }

  public static ResetPasswordViewModel newInstance(Backend backend) {
    return new ResetPasswordViewModel(backend);
  }
}
