/*
 * An Observable whose notifyObservers() marks itself changed first, so every call reaches
 * observers, then logs.
 */
package ge.lemondo.guideu.ui.helpers;

import android.util.Log;

import java.util.Observable;

public class FragmentObserver extends Observable {

    @Override
    public void notifyObservers() {
        setChanged();
        super.notifyObservers();
        Log.d("Observer","Sending notification");
    }
}
