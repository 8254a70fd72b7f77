/*
 * Restates the java.util.Observer update callback under this package's own observer type.
 */
package ge.lemondo.guideu.ui.observer;

import java.util.Observable;
import java.util.Observer;

public interface MyFragmentObserver extends Observer {
    @Override
    void update(Observable observable, Object o);
}
