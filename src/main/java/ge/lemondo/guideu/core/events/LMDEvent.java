package ge.lemondo.guideu.core.events;

/**
 * An event passed to {@link LMDEventListener#onEvent(LMDEvent, Object)}; its payload travels as the
 * separate data argument. No event kinds are defined yet.
 */
public class LMDEvent {
}
