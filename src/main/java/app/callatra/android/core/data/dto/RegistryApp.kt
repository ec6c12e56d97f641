/*
 * Holds one registry app entry decoded by kotlinx.serialization: its packages, host lists, rewrite
 * and pattern rules, parameter lists, schemes, and capture and web settings, as one immutable
 * value.
 */
package app.callatra.android.core.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so with default Json settings every key must be present, including
 * oembed, which may be null but not missing; SerialName maps snake_case keys here.
 */
@Serializable
data class RegistryApp(
    val id: String,
    val label: String,
    @SerialName("brand_color")
    val brandColor: String,
    val packages: List<String>,
    val hosts: List<String>,
    @SerialName("host_aliases")
    val hostAliases: Map<String, String>,
    val rewrites: List<RegistryRewrite>,
    val patterns: List<RegistryPattern>,
    val canonical: Map<String, String>,
    @SerialName("keep_params")
    val keepParams: List<String>,
    @SerialName("time_params")
    val timeParams: List<String>,
    val schemes: Map<String, String>,
    @SerialName("component_hints")
    val componentHints: List<RegistryComponentHint>,
    @SerialName("resolve_first_hosts")
    val resolveFirstHosts: List<String>,
    val resolvable: List<String>,
    val oembed: String?,
    @SerialName("thumb_hosts")
    val thumbHosts: List<String>,
    val capture: String,
    @SerialName("capture_orientation")
    val captureOrientation: Map<String, String>,
    val web: RegistryWeb
)
