/*
 * Builds McDatabase from the Context that ctxProvider yields by calling DatabaseModule.database. A
 * null result fails in checkNotNullFromProvides.
 */
package app.callatra.android.core.data.local;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * The component wraps this in DoubleCheck, so the database is built once per process.
 */
public final class DatabaseModule_DatabaseFactory implements Factory<McDatabase> {
  private final Provider<Context> ctxProvider;

  private DatabaseModule_DatabaseFactory(Provider<Context> ctxProvider) {
    this.ctxProvider = ctxProvider;
  }

  @Override
  public McDatabase get() {
    return database(ctxProvider.get());
  }

  public static DatabaseModule_DatabaseFactory create(Provider<Context> ctxProvider) {
    return new DatabaseModule_DatabaseFactory(ctxProvider);
  }

  /**
   * Calls the module directly, outside any DoubleCheck wrapper, so the once-per-process guarantee
   * holds only for the get() path.
   */
  public static McDatabase database(Context ctx) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.database(ctx));
  }
}
