/*
 * Declares the factory through which InboxPollWorker instances receive their runtime Context and
 * WorkerParameters.
 */
package app.callatra.android.core.push;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface InboxPollWorker_AssistedFactory extends WorkerAssistedFactory<InboxPollWorker> {
}
