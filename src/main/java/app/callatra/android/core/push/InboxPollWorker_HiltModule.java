/*
 * Adds InboxPollWorker's factory to a string-keyed map of worker factories. The key is the
 * worker's fully qualified class name, and it must keep matching that class name.
 */
package app.callatra.android.core.push;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface InboxPollWorker_HiltModule {
  @Binds
  @IntoMap
  @StringKey("app.callatra.android.core.push.InboxPollWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(InboxPollWorker_AssistedFactory factory);
}
