/*
 * Holds the application context; reading it before it is assigned throws
 * UninitializedPropertyAccessException.
 */
package sdk

import android.content.Context

/** The application context, set at start-up. */
object AppContextProvider {
    lateinit var app: Context
    fun context() = app
}
