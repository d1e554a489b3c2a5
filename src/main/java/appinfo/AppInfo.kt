/*
 * Reads the app's display label from the package manager as a String.
 */
package appinfo

import android.content.Context

object AppInfo {
    fun appName(c: Context) = c.packageManager.getApplicationLabel(c.applicationInfo).toString()
}
