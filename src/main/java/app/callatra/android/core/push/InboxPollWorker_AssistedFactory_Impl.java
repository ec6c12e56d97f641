/*
 * Implements the worker factory interface by forwarding each create(Context, WorkerParameters)
 * call to InboxPollWorker_Factory.get, which adds the injected reader, notifier and sync. Each
 * static method wraps a new implementation object in an InstanceFactory, whose get() returns that
 * same object every time. The two static methods differ only in which Provider type they return.
 */
package app.callatra.android.core.push;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class InboxPollWorker_AssistedFactory_Impl implements InboxPollWorker_AssistedFactory {
  private final InboxPollWorker_Factory delegateFactory;

  InboxPollWorker_AssistedFactory_Impl(InboxPollWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public InboxPollWorker create(Context context, WorkerParameters workerParams) {
    return delegateFactory.get(context, workerParams);
  }

  public static Provider<InboxPollWorker_AssistedFactory> create(
      InboxPollWorker_Factory delegateFactory) {
    return InstanceFactory.create(new InboxPollWorker_AssistedFactory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<InboxPollWorker_AssistedFactory> createFactoryProvider(
      InboxPollWorker_Factory delegateFactory) {
    return InstanceFactory.create(new InboxPollWorker_AssistedFactory_Impl(delegateFactory));
  }
}
