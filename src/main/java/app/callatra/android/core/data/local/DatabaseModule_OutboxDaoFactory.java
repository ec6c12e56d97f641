/*
 * Supplies OutboxDao to the dependency graph from whichever McDatabase dbProvider yields. A null
 * DAO from the module fails in checkNotNullFromProvides.
 */
package app.callatra.android.core.data.local;


import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Unscoped: each get() asks the database for its DAO, which Room itself caches.
 */
public final class DatabaseModule_OutboxDaoFactory implements Factory<OutboxDao> {
  private final Provider<McDatabase> dbProvider;

  private DatabaseModule_OutboxDaoFactory(Provider<McDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public OutboxDao get() {
    return outboxDao(dbProvider.get());
  }

  public static DatabaseModule_OutboxDaoFactory create(Provider<McDatabase> dbProvider) {
    return new DatabaseModule_OutboxDaoFactory(dbProvider);
  }

  /**
   * Entry point for callers that already hold the database; it goes straight to the module and
   * skips dbProvider.
   */
  public static OutboxDao outboxDao(McDatabase db) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.outboxDao(db));
  }
}
