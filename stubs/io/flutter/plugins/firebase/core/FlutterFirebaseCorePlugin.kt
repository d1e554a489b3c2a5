// Stands in for the Flutter core plugin that initializes named apps.
package io.flutter.plugins.firebase.core

import com.google.android.gms.tasks.TaskCompletionSource

class GeneratedAndroidFirebaseCore {
    class PigeonFirebaseOptions
}

class FlutterFirebaseCorePlugin {
    val apps = HashMap<String, GeneratedAndroidFirebaseCore.PigeonFirebaseOptions>()

    companion object {
        /** Initializes app name with options; tcs gets (name, options). */
        @Suppress("UNCHECKED_CAST")
        fun h(p: FlutterFirebaseCorePlugin, options: GeneratedAndroidFirebaseCore.PigeonFirebaseOptions, name: String, tcs: TaskCompletionSource<*>) {
            p.apps[name] = options
            (tcs as TaskCompletionSource<Any?>).setResult(name to options)
        }
    }
}
