/*
 * A one-method interface, so an event can be given as a lambda.
 */
package events;

/** An event waiting to be delivered to its listener. */
public interface RaisableEvent {
    void fire();
}
