/*
 * Stores the given type, marks the observable changed and notifies its observers with that type as
 * the argument.
 */
package ge.lemondo.guideu.ui.observer;

import ge.lemondo.guideu.ui.enums.ObserverTypeEnum;
import ge.lemondo.guideu.ui.helpers.FragmentObserver;

public class MyFragmentObservable extends FragmentObserver {
    private ObserverTypeEnum type;

    public void dataChanged(ObserverTypeEnum mType){
        this.type = mType;
        setChanged();
        notifyObservers(mType);
    }
}
