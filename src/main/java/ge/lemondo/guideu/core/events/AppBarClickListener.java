package ge.lemondo.guideu.core.events;

/**
 * Callback type for clicks on a screen's app bar. CardFragment only declares a field of this type;
 * nothing calls through it, so it has no methods yet.
 */
public interface AppBarClickListener {
}
