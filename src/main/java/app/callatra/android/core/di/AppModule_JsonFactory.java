package app.callatra.android.core.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.serialization.json.Json;

/**
 * Holds no state, so one shared instance serves every caller; the component scopes the Json itself.
 */
public final class AppModule_JsonFactory implements Factory<Json> {
  @Override
  public Json get() {
    return json();
  }

  public static AppModule_JsonFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static Json json() {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.json());
  }

  private static final class InstanceHolder {
    static final AppModule_JsonFactory INSTANCE = new AppModule_JsonFactory();
  }
}
