/*
 * Dagger assisted-factory type through which SendWorker is built from a Context and
 * WorkerParameters.
 */
package app.callatra.android.core.send;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface SendWorker_AssistedFactory extends WorkerAssistedFactory<SendWorker> {
}
