/*
 * Supplies CacheDao to the dependency graph from whichever McDatabase dbProvider yields. A null
 * DAO from the module fails in checkNotNullFromProvides.
 */
package app.callatra.android.core.data.local;


import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Unscoped: each get() asks the database for its DAO, which Room itself caches.
 */
public final class DatabaseModule_CacheDaoFactory implements Factory<CacheDao> {
  private final Provider<McDatabase> dbProvider;

  private DatabaseModule_CacheDaoFactory(Provider<McDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public CacheDao get() {
    return cacheDao(dbProvider.get());
  }

  public static DatabaseModule_CacheDaoFactory create(Provider<McDatabase> dbProvider) {
    return new DatabaseModule_CacheDaoFactory(dbProvider);
  }

  /**
   * Entry point for callers that already hold the database; it goes straight to the module and
   * skips dbProvider.
   */
  public static CacheDao cacheDao(McDatabase db) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.cacheDao(db));
  }
}
