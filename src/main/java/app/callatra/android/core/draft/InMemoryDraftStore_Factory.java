/*
 * Creates InMemoryDraftStore objects from an Android Context. create() captures the Context
 * provider, and each get() fetches a Context and passes it to newInstance, which calls the
 * constructor directly.
 */
package app.callatra.android.core.draft;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class InMemoryDraftStore_Factory implements Factory<InMemoryDraftStore> {
  private final Provider<Context> contextProvider;

  private InMemoryDraftStore_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public InMemoryDraftStore get() {
    // Every call builds a new store object.
    return newInstance(contextProvider.get());
  }

  public static InMemoryDraftStore_Factory create(Provider<Context> contextProvider) {
    return new InMemoryDraftStore_Factory(contextProvider);
  }

  public static InMemoryDraftStore newInstance(Context context) {
    return new InMemoryDraftStore(context);
  }
}
