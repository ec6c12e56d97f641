/*
 * Implements the SendWorker assisted factory by forwarding each create(context, params) call to a
 * SendWorker_Factory, which adds the injected dependencies. Both static methods wrap a new
 * instance in an InstanceFactory. They differ only in returning a javax.inject Provider or a
 * dagger.internal Provider.
 */
package app.callatra.android.core.send;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

/**
 * Implementation for {@link SendWorker_AssistedFactory}.
 */
public final class SendWorker_AssistedFactory_Impl implements SendWorker_AssistedFactory {
  private final SendWorker_Factory delegateFactory;

  SendWorker_AssistedFactory_Impl(SendWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public SendWorker create(Context context, WorkerParameters params) {
    // The caller supplies the Context and WorkerParameters, and the delegate resolves every other
    // dependency at this moment.
    return delegateFactory.get(context, params);
  }

  public static Provider<SendWorker_AssistedFactory> create(
      SendWorker_Factory delegateFactory) {
    return InstanceFactory.create(new SendWorker_AssistedFactory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<SendWorker_AssistedFactory> createFactoryProvider(
      SendWorker_Factory delegateFactory) {
    return InstanceFactory.create(new SendWorker_AssistedFactory_Impl(delegateFactory));
  }
}
