package app.callatra.android.targets

/** Device package facts. */
interface PackageFacts {
    val sdkInt: Int
    fun isSystem(pkg: String): Boolean
    fun isVisible(pkg: String): Boolean
    /**
     * The result is nullable, so callers must supply their own fallback text.
     */
    fun label(pkg: String): String?
    /** Activities that handle the URL. */
    fun queryHandlers(url: String): List<ResolvedActivity>
    /** Launcher activities of the package. */
    fun queryMain(pkg: String): List<ResolvedActivity>
    /** Activities of the package that view the URL. */
    fun queryView(url: String, pkg: String): List<ResolvedActivity>
}
