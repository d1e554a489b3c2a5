/*
 * Ties a named user property to an app id, wrapping name and value in a nested UserProperty whose
 * value is read only through getValue().
 */
package analytics;

/** A user property to set for an app; a null value clears it. */
public class ConditionalProperty {
    public final String appId;
    public final UserProperty userProperty;

    public ConditionalProperty(String appId, String name, String value) {
        this.appId = appId;
        userProperty = new UserProperty(name, value);
    }

    public static class UserProperty {
        public final String name;
        private final String value;

        public UserProperty(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
