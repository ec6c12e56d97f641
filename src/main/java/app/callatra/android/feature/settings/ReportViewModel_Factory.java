/*
 * Builds ReportViewModel objects for Dagger from three providers: Backend, Prefs and
 * SavedStateHandle. create stores them, and each get call pulls one value from each provider and
 * passes the three to newInstance, which calls the constructor. The constructor is private, so
 * create is the only way to get a factory.
 */
package app.callatra.android.feature.settings;

import androidx.lifecycle.SavedStateHandle;

import app.callatra.android.core.data.Backend;
import app.callatra.android.core.data.local.Prefs;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ReportViewModel_Factory implements Factory<ReportViewModel> {
  private final Provider<Backend> backendProvider;

  private final Provider<Prefs> prefsProvider;

  private final Provider<SavedStateHandle> savedStateProvider;

  /**
   * Stores the providers without calling them, so resolution waits until get.
   */
  private ReportViewModel_Factory(Provider<Backend> backendProvider, Provider<Prefs> prefsProvider,
      Provider<SavedStateHandle> savedStateProvider) {
    this.backendProvider = backendProvider;
    this.prefsProvider = prefsProvider;
    this.savedStateProvider = savedStateProvider;
  }

  @Override
  public ReportViewModel get() {
    // The SavedStateHandle is requested from its provider on every get, the same as the other two
    // dependencies.
    return newInstance(backendProvider.get(), prefsProvider.get(), savedStateProvider.get());
  }

  public static ReportViewModel_Factory create(Provider<Backend> backendProvider,
      Provider<Prefs> prefsProvider, Provider<SavedStateHandle> savedStateProvider) {
    return new ReportViewModel_Factory(backendProvider, prefsProvider, savedStateProvider);
  }

  /**
   * Takes ready objects in constructor order: backend, prefs, savedState.
   */
  public static ReportViewModel newInstance(Backend backend, Prefs prefs, SavedStateHandle savedState) {
    return new ReportViewModel(backend, prefs, savedState);
  }
}
