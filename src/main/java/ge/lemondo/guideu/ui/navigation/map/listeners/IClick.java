/*
 * Callback that receives the boolean passed to ClickListener.click.
 */
package ge.lemondo.guideu.ui.navigation.map.listeners;

public interface IClick {
    boolean onClick(boolean value);
}
