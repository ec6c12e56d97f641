/*
 * Defines four launch override values: DEFAULT, BROWSER, SCHEME and APPLINK.
 */
package app.callatra.android.targets

enum class LaunchOverride { DEFAULT, BROWSER, SCHEME, APPLINK }
