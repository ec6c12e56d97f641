/*
 * Supplies PendingReadDao to the dependency graph from whichever McDatabase dbProvider yields. A
 * null DAO from the module fails in checkNotNullFromProvides.
 */
package app.callatra.android.core.data.local;


import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Unscoped: each get() asks the database for its DAO, which Room itself caches.
 */
public final class DatabaseModule_PendingReadDaoFactory implements Factory<PendingReadDao> {
  private final Provider<McDatabase> dbProvider;

  private DatabaseModule_PendingReadDaoFactory(Provider<McDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public PendingReadDao get() {
    return pendingReadDao(dbProvider.get());
  }

  public static DatabaseModule_PendingReadDaoFactory create(Provider<McDatabase> dbProvider) {
    return new DatabaseModule_PendingReadDaoFactory(dbProvider);
  }

  /**
   * Entry point for callers that already hold the database; it goes straight to the module and
   * skips dbProvider, so no provider scope applies.
   */
  public static PendingReadDao pendingReadDao(McDatabase db) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.pendingReadDao(db));
  }
}
