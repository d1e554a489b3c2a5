package analytics;

/** Where the measurement config reads its settings from. */
public class ConfigSource {
}
