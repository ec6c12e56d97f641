/*
 * Supplies the TargetRegistry that most factories in this package depend on. Each get() resolves a
 * Context and calls TargetsModule.Companion.targetRegistry with it.
 */
package app.callatra.android.targets;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class TargetsModule_Companion_TargetRegistryFactory implements Factory<TargetRegistry> {
  private final Provider<Context> ctxProvider;

  private TargetsModule_Companion_TargetRegistryFactory(Provider<Context> ctxProvider) {
    this.ctxProvider = ctxProvider;
  }

  @Override
  public TargetRegistry get() {
    return targetRegistry(ctxProvider.get());
  }

  public static TargetsModule_Companion_TargetRegistryFactory create(
      Provider<Context> ctxProvider) {
    return new TargetsModule_Companion_TargetRegistryFactory(ctxProvider);
  }

  public static TargetRegistry targetRegistry(Context ctx) {
    // Nothing is memoized here, so sharing a single registry across consumers relies on how this
    // provider is scoped or wrapped by the caller.
    return Preconditions.checkNotNullFromProvides(TargetsModule.Companion.targetRegistry(ctx));
  }
}
