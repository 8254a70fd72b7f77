/*
 * Event kinds that PagerAdapter.updateFragments broadcasts to observing fragments.
 */
package ge.lemondo.guideu.ui.enums;

public enum ObserverTypeEnum {
    LANGUAGE_CHANGED,
    GOT_CATEGORIES,
    GOT_LOCATIONS,
    GOT_DATA,
    GOT_CATEGORIES_2
}
