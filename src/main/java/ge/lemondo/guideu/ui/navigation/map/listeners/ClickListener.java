/*
 * Keeps a list of IClick callbacks and passes one boolean to each of them, in the order they were
 * added; their return values are ignored.
 */
package ge.lemondo.guideu.ui.navigation.map.listeners;

import java.util.ArrayList;
import java.util.List;

public abstract class ClickListener {
    private List<IClick> clicks = new ArrayList<IClick>();

    public void addClickListener(IClick click) {
        clicks.add(click);
    }

    public void click(boolean value) {
        for (IClick click : clicks) {
            click.onClick(value);
        }
    }

    public void removeClickListener(IClick click) {
        clicks.remove(click);
    }
}
