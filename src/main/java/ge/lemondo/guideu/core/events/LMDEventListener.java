package ge.lemondo.guideu.core.events;

/**
 * Receives the events an {@link LMDEventTarget} dispatches, together with their payload.
 */
public interface LMDEventListener {

    void onEvent(LMDEvent event, Object data);
}
