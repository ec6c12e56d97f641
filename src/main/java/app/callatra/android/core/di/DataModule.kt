/*
 * Tells Dagger which concrete classes to supply for the send, draft and shortcut interfaces, and
 * declares the set of user-data locations.
 */
package app.callatra.android.core.di

import app.callatra.android.core.data.repo.UserDataLocations
import app.callatra.android.core.draft.DraftStore
import app.callatra.android.core.draft.InMemoryDraftStore
import app.callatra.android.core.send.ConversationShortcuts
import app.callatra.android.core.send.DefaultPostSender
import app.callatra.android.core.send.PostSender
import app.callatra.android.core.send.SharingShortcuts
import dagger.Binds
import dagger.Module
import dagger.multibindings.Multibinds

@Module
abstract class DataModule {
  /**
   * Dagger must be able to build each implementation class it binds here.
   */
  @Binds abstract fun postSender(impl: DefaultPostSender): PostSender

  // In-memory draft store.
  @Binds abstract fun draftStore(impl: InMemoryDraftStore): DraftStore

  /**
   * Injecting ConversationShortcuts supplies a SharingShortcuts instance.
   */
  @Binds abstract fun conversationShortcuts(impl: SharingShortcuts): ConversationShortcuts

  // The set of UserDataLocations contributed by repositories; declared so it may be empty.
  @Multibinds abstract fun userDataLocations(): Set<UserDataLocations>
}
