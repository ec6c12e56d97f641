/*
 * Builds DeleteAccountViewModel objects for Dagger. create stores a Backend provider and an
 * AccountManager provider, and each get call takes one value from each and passes them to
 * newInstance, which calls the constructor.
 */
package app.callatra.android.feature.settings;

import app.callatra.android.core.data.Backend;
import app.callatra.android.core.data.repo.AccountManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DeleteAccountViewModel_Factory implements Factory<DeleteAccountViewModel> {
  private final Provider<Backend> backendProvider;

  private final Provider<AccountManager> accountProvider;

  /**
   * Private and only stores the providers, so create is the sole way in and nothing resolves until
   * get.
   */
  private DeleteAccountViewModel_Factory(Provider<Backend> backendProvider,
      Provider<AccountManager> accountProvider) {
    this.backendProvider = backendProvider;
    this.accountProvider = accountProvider;
  }

  @Override
  public DeleteAccountViewModel get() {
    return newInstance(backendProvider.get(), accountProvider.get());
  }

  public static DeleteAccountViewModel_Factory create(Provider<Backend> backendProvider,
      Provider<AccountManager> accountProvider) {
    return new DeleteAccountViewModel_Factory(backendProvider, accountProvider);
  }

  /**
   * Accepts ready dependencies directly, with backend first and account second, as the constructor
   * expects.
   */
  public static DeleteAccountViewModel newInstance(Backend backend, AccountManager account) {
    return new DeleteAccountViewModel(backend, account);
  }
}
