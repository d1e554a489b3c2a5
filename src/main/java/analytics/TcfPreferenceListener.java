/*
 * Watches SharedPreferences and schedules the recorder's TCF task 500 ms out when an IABTCF_ key
 * changes.
 */
package analytics;

import android.content.SharedPreferences;

/** A burst of IABTCF_ changes gives one refresh. */
public class TcfPreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    final EventRecorder recorder;

    public TcfPreferenceListener(EventRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // A null key, which Android passes when preferences are cleared, is ignored.
        if (key != null && key.startsWith("IABTCF_")) {
            recorder.tcfTask.schedule(500);
        }
    }
}
