package app.callatra.android.feature.friends

/** Content type used for list items when none is given: always null. */
object NullItemContentType : (Any?) -> Void? {
    override fun invoke(p1: Any?): Void? = null
}
