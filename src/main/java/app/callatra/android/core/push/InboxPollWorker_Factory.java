/*
 * Builds InboxPollWorker objects from two runtime values, a Context and WorkerParameters, plus
 * three injected ones: an InboxReader, a Notifier and an InboxSync. It does not implement Factory
 * because get needs those runtime arguments. The assisted factory implementation calls get once
 * for each of its create calls.
 */
package app.callatra.android.core.push;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.Provider;

public final class InboxPollWorker_Factory {
  private final Provider<InboxReader> readerProvider;

  private final Provider<Notifier> notifierProvider;

  private final Provider<InboxSync> syncProvider;

  private InboxPollWorker_Factory(Provider<InboxReader> readerProvider,
      Provider<Notifier> notifierProvider, Provider<InboxSync> syncProvider) {
    this.readerProvider = readerProvider;
    this.notifierProvider = notifierProvider;
    this.syncProvider = syncProvider;
  }

  public InboxPollWorker get(Context ctx, WorkerParameters params) {
    // The runtime arguments come first. The providers are then resolved in the order reader,
    // notifier, sync, and every call resolves them again.
    return newInstance(ctx, params, readerProvider.get(), notifierProvider.get(), syncProvider.get());
  }

  public static InboxPollWorker_Factory create(Provider<InboxReader> readerProvider,
      Provider<Notifier> notifierProvider, Provider<InboxSync> syncProvider) {
    return new InboxPollWorker_Factory(readerProvider, notifierProvider, syncProvider);
  }

  public static InboxPollWorker newInstance(Context ctx, WorkerParameters params,
      InboxReader reader, Notifier notifier, InboxSync sync) {
    return new InboxPollWorker(ctx, params, reader, notifier, sync);
  }
}
