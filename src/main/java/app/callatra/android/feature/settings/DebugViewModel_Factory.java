/*
 * Builds DebugViewModel objects for Dagger from four providers: Backend, Prefs, OutboxDao and
 * InboxPollScheduler. create stores them, and each get call pulls one value from each provider and
 * passes all four to newInstance, which calls the constructor. The constructor is private, so
 * create is the only entry point.
 */
package app.callatra.android.feature.settings;

import app.callatra.android.core.data.Backend;
import app.callatra.android.core.data.local.OutboxDao;
import app.callatra.android.core.data.local.Prefs;
import app.callatra.android.core.push.InboxPollScheduler;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DebugViewModel_Factory implements Factory<DebugViewModel> {
  private final Provider<Backend> backendProvider;

  private final Provider<Prefs> prefsProvider;

  private final Provider<OutboxDao> outboxProvider;

  private final Provider<InboxPollScheduler> pollProvider;

  /**
   * Only keeps the providers, so nothing is resolved until get.
   */
  private DebugViewModel_Factory(Provider<Backend> backendProvider, Provider<Prefs> prefsProvider,
      Provider<OutboxDao> outboxProvider, Provider<InboxPollScheduler> pollProvider) {
    this.backendProvider = backendProvider;
    this.prefsProvider = prefsProvider;
    this.outboxProvider = outboxProvider;
    this.pollProvider = pollProvider;
  }

  @Override
  public DebugViewModel get() {
    // Each get yields a new view model, and whether its four dependencies are shared depends on
    // the providers given to create.
    return newInstance(backendProvider.get(), prefsProvider.get(), outboxProvider.get(), pollProvider.get());
  }

  public static DebugViewModel_Factory create(Provider<Backend> backendProvider,
      Provider<Prefs> prefsProvider, Provider<OutboxDao> outboxProvider,
      Provider<InboxPollScheduler> pollProvider) {
    return new DebugViewModel_Factory(backendProvider, prefsProvider, outboxProvider, pollProvider);
  }

  /**
   * Takes ready dependencies in constructor order: backend, prefs, outbox, poll.
   */
  public static DebugViewModel newInstance(Backend backend, Prefs prefs, OutboxDao outbox,
      InboxPollScheduler poll) {
    return new DebugViewModel(backend, prefs, outbox, poll);
  }
}
