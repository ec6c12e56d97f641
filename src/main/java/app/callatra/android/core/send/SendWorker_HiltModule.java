/*
 * Registers the SendWorker assisted factory in a Dagger map keyed by the worker's fully qualified
 * class name as a string.
 */
package app.callatra.android.core.send;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface SendWorker_HiltModule {
  /**
   * The entry uses Binds rather than Provides, so the map value is the assisted factory instance
   * itself.
   */
  @Binds
  @IntoMap
  @StringKey("app.callatra.android.core.send.SendWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(SendWorker_AssistedFactory factory);
}
