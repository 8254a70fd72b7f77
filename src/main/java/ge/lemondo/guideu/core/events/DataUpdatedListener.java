package ge.lemondo.guideu.core.events;

/**
 * Callback type for "data was updated" notifications. CardFragment only declares a field of this
 * type; nothing calls through it, so it has no methods yet.
 */
public interface DataUpdatedListener {
}
