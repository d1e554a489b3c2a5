package analytics;

/** Marks an object that the recorder may hold as its single event interceptor. */
public interface EventInterceptor {
}
