package ge.lemondo.guideu.core.events;

/**
 * Called by LocationsManager after the locations were reloaded in the newly chosen language.
 */
public interface LanguageChangedListener {

    void onLanguageChanged();
}
