package app.callatra.android.feature.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.callatra.android.core.config.Limits
import app.callatra.android.core.data.Backend
import app.callatra.android.core.data.dto.Friends
import app.callatra.android.core.data.dto.Profile
import app.callatra.android.core.data.error.userMessage
import app.callatra.android.core.data.local.CacheStore
import app.callatra.android.core.data.repo.MediaUrlRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.UUID
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

/**
 * Create chain: a title, who can watch (link or private), who can reply, and members picked from
 * friends. On success the new chain's slug is emitted on [created].
 */
@HiltViewModel
class CreateChainViewModel @Inject constructor(
  private val backend: Backend,
  private val cache: CacheStore,
  private val urls: MediaUrlRepository,
) : ViewModel() {

  /** Friends to pick members from; null until loaded. */
  val friends = MutableStateFlow<List<Profile>?>(null)
  val busy = MutableStateFlow(false)
  val error = MutableStateFlow<String?>(null)
  val titleError = MutableStateFlow<String?>(null)

  private val _created = MutableSharedFlow<String>(extraBufferCapacity = 1)

  /** Slug of the chain just created. */
  val created: SharedFlow<String> = _created

  init {
    viewModelScope.launch {
      cache.get("friends", Friends.serializer())?.let { friends.value = it.friends }
      try {
        val f = backend.friends()
        cache.put("friends", Friends.serializer(), f)
        friends.value = f.friends
      } catch (e: Exception) {
        if (e is CancellationException) throw e
        // Without friends the chain can still be made; the list just stays as cached.
        if (friends.value == null) friends.value = emptyList()
      }
    }
  }

  fun avatar(path: String?): String? = urls.avatarUrl(path)

  /** Drops the name's error once the name is edited. */
  fun clearTitleError() { titleError.value = null }

  /**
   * Creates the chain. The title must be non-blank and within [Limits.titleMax]; the reply policy
   * is only sent for link chains, since a private chain is members-only anyway.
   */
  fun create(title: String, visibility: String, replyPolicy: String, memberIds: List<String>) {
    if (busy.value) return
    val t = title.trim()
    titleError.value = when {
      t.isEmpty() -> "Give your chain a name."
      t.length > Limits.DEFAULT.titleMax -> "Keep it under ${Limits.DEFAULT.titleMax} characters."
      else -> null
    }
    if (titleError.value != null) return
    busy.value = true
    error.value = null
    viewModelScope.launch {
      try {
        val cv = backend.createChain(
          title = t,
          visibility = visibility,
          memberIds = memberIds,
          replyPolicy = replyPolicy.takeIf { visibility == "link" },
          id = UUID.randomUUID().toString(),
        )
        // The cached list no longer holds every chain, so Home refetches it.
        cache.delete("my_chains")
        _created.emit(cv.chain.slug)
      } catch (e: Exception) {
        if (e is CancellationException) throw e
        error.value = e.userMessage()
      } finally {
        busy.value = false
      }
    }
  }
}
