/*
 * Holds a launch time and a zzdw value, both publicly mutable.
 */
package analytics;

import com.google.android.gms.internal.measurement.zzdw;

public class InitOptions {
    public long launchTime;
    public zzdw initParams;
}
