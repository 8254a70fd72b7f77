/*
 * Callbacks a wizard page receives: scroll-driven offsets, and a signal on selection.
 */
package ge.lemondo.guideu.ui.wizard.fragments;

public interface PageTransformerListener {
    void transform(int pageWidth, float positionOffset);

    void transformDone();
}
