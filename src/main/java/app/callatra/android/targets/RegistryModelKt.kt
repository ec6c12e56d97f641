package app.callatra.android.targets
