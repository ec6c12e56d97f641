/*
 * Creates FakeMediaIntake objects for Dagger from two providers, a Context and a DraftStore. get()
 * resolves both in that order and passes them to newInstance, which calls the constructor with the
 * same argument order.
 */
package app.callatra.android.creation.intake;

import android.content.Context;

import app.callatra.android.core.draft.DraftStore;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class FakeMediaIntake_Factory implements Factory<FakeMediaIntake> {
  private final Provider<Context> contextProvider;

  private final Provider<DraftStore> draftsProvider;

  private FakeMediaIntake_Factory(Provider<Context> contextProvider,
      Provider<DraftStore> draftsProvider) {
    this.contextProvider = contextProvider;
    this.draftsProvider = draftsProvider;
  }

  @Override
  public FakeMediaIntake get() {
    // Each call builds a new intake, so two calls give distinct objects that share whatever the
    // providers return.
    return newInstance(contextProvider.get(), draftsProvider.get());
  }

  public static FakeMediaIntake_Factory create(Provider<Context> contextProvider,
      Provider<DraftStore> draftsProvider) {
    return new FakeMediaIntake_Factory(contextProvider, draftsProvider);
  }

  public static FakeMediaIntake newInstance(Context context, DraftStore drafts) {
    return new FakeMediaIntake(context, drafts);
  }
}
