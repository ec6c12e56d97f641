package app.callatra.android.targets

import app.callatra.android.core.data.dto.Source
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The place a source chip's label, icon package, open-action label and web url are composed.
 * The source label is [TargetText.clean]-sanitized before it is shown.
 *
 * A source with neither a resolved Target nor a validated https url gets a plain chip with no
 * web url.
 */
@Singleton
public class AttributionPresenter
    @Inject
    constructor(
        private val registry: TargetRegistry,
        private val facts: PackageFacts,
    ) {
        public fun present(source: Source): SourceChipUi {
            val web = source.url?.takeIf { it.startsWith("https://") }
            // A Target whose canonicalUrl is not https counts as unresolved.
            val target = web?.let(registry::resolve)?.takeIf { it.canonicalUrl.startsWith("https://") }
            val label = TargetText.clean(source.label, LABEL_MAX)

            // No resolved Target with an https canonicalUrl: plain chip without a web url.
            if (target == null) {
                // A null cleaned label becomes "Unknown source"; the chip has no host, package or
                // web url.
                return SourceChipUi(label ?: UNKNOWN, null, null, OPEN_IN_BROWSER, null)
            }

            // The source's own package is preferred, but only when it belongs to the Target.
            val packageName =
                source.packageName?.takeIf {
                    // A package outside the Target is dropped, so the chip never opens an
                    // unrelated app.
                    it in target.packages
                }
            // The source's package is tried first, then the Target's packages in order. If none is
            // visible, the action label falls back to "Open in browser".
            val openableInstalled =
                (listOfNotNull(packageName) + target.packages).firstOrNull {
                    facts.isVisible(it)
                }
            // A web-only Source: the label comes from the source or the url's host,
            // not from the Target's label.
            val webOnly = target.isWeb
            return SourceChipUi(
                label = if (webOnly) label ?: hostName(target.canonicalUrl) else target.label,
                subtitle = target.registrableHost,
                iconPackage = openableInstalled,
                actionLabel =
                    openableInstalled
                        ?.let { "Open in ${target.label}" }
                        ?: OPEN_IN_BROWSER,
                // Always the Target's canonical https url.
                url = target.canonicalUrl,
            )
        }

        /** Last-resort chip label from the canonical url's host. */
        private fun hostName(canonicalUrl: String): String =
            WebUrl.parse(canonicalUrl)
                ?.host
                ?.let(UrlNormalizer::stripHost)
                ?: UNKNOWN

        private companion object {
            const val LABEL_MAX = 32
            const val UNKNOWN = "Unknown source"
            const val OPEN_IN_BROWSER = "Open in browser"
        }
    }
