/*
 * Builds InboxSync from a Backend, a RealtimeHub, an InboxReader and an InboxPollScheduler.
 * create() stores the four providers, and each get() resolves them in that order and passes the
 * results to newInstance, which calls the InboxSync constructor and returns a new object.
 */
package app.callatra.android.core.push;

import app.callatra.android.core.data.Backend;
import app.callatra.android.core.data.realtime.RealtimeHub;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class InboxSync_Factory implements Factory<InboxSync> {
  private final Provider<Backend> backendProvider;

  private final Provider<RealtimeHub> realtimeProvider;

  private final Provider<InboxReader> readerProvider;

  private final Provider<InboxPollScheduler> schedulerProvider;

  private InboxSync_Factory(Provider<Backend> backendProvider,
      Provider<RealtimeHub> realtimeProvider, Provider<InboxReader> readerProvider,
      Provider<InboxPollScheduler> schedulerProvider) {
    this.backendProvider = backendProvider;
    this.realtimeProvider = realtimeProvider;
    this.readerProvider = readerProvider;
    this.schedulerProvider = schedulerProvider;
  }

  @Override
  public InboxSync get() {
    // If any provider throws, the later providers are not asked and no InboxSync is built.
    return newInstance(backendProvider.get(), realtimeProvider.get(), readerProvider.get(), schedulerProvider.get());
  }

  public static InboxSync_Factory create(Provider<Backend> backendProvider,
      Provider<RealtimeHub> realtimeProvider, Provider<InboxReader> readerProvider,
      Provider<InboxPollScheduler> schedulerProvider) {
    return new InboxSync_Factory(backendProvider, realtimeProvider, readerProvider, schedulerProvider);
  }

  /**
   * Serves callers that hold built dependencies; the parameter order must match the InboxSync
   * constructor.
   */
  public static InboxSync newInstance(Backend backend, RealtimeHub realtime, InboxReader reader,
      InboxPollScheduler scheduler) {
    return new InboxSync(backend, realtime, reader, scheduler);
  }
}
