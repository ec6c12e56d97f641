/*
 * Declares an interface whose implementations return lists of files, prefs strings and work tags.
 */
package app.callatra.android.core.data.repo

import java.io.File

interface UserDataLocations {
    fun files(): List<File>
    fun prefs(): List<String>
    fun workTags(): List<String>
}
