/*
 * Declares an empty Dagger module that adds no bindings.
 */
package app.callatra.android.core.di

import dagger.Module

@Module
object MediaModule
