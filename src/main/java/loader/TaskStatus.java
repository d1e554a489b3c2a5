/*
 * Lifecycle of a LoadTask: PENDING until submitted, then RUNNING, then FINISHED.
 */
package loader;

public enum TaskStatus { PENDING, RUNNING, FINISHED }
