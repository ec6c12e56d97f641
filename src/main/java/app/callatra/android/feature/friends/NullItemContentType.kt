package app.callatra.android.feature.friends

/** Content type used for list items when none is given: always null. */
object NullItemContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
