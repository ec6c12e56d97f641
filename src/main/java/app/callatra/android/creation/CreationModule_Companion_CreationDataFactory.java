/*
 * Adapts CreationModule.Companion.creationData to Dagger's Factory interface. get() reads a
 * Context from the stored provider and routes it through the static creationData method, which
 * also checks what the module returns.
 */
package app.callatra.android.creation;

import android.content.Context;

import app.callatra.android.core.data.repo.UserDataLocations;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class CreationModule_Companion_CreationDataFactory implements Factory<UserDataLocations> {
  private final Provider<Context> ctxProvider;

  private CreationModule_Companion_CreationDataFactory(Provider<Context> ctxProvider) {
    this.ctxProvider = ctxProvider;
  }

  @Override
  public UserDataLocations get() {
    return creationData(ctxProvider.get());
  }

  public static CreationModule_Companion_CreationDataFactory create(
      Provider<Context> ctxProvider) {
    return new CreationModule_Companion_CreationDataFactory(ctxProvider);
  }

  public static UserDataLocations creationData(Context ctx) {
    // Throws NullPointerException if the module method returns null, so a null UserDataLocations
    // never enters the object graph.
    return Preconditions.checkNotNullFromProvides(CreationModule.Companion.creationData(ctx));
  }
}
