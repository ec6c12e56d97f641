package app.callatra.android.feature.profile

import androidx.compose.runtime.MutableState

// Handlers for the edit profile form: username change and save.
internal fun onUsernameChanged(vm: EditProfileViewModel, username: MutableState<String>, raw: String) {
    setEditProfileUsername(username, raw)
    // The view model gets the raw input, not the state's value.
    vm.usernames.onChange(raw)
}

internal fun onSaveClick(
    vm: EditProfileViewModel,
    displayName: MutableState<String>,
    username: MutableState<String>,
) {
    // Both fields are read at click time, so the latest edits are saved.
    vm.save(editProfileDisplayName(displayName), editProfileUsername(username))
}
