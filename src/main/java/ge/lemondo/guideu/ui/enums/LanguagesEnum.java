/*
 * Declares three language constants with no fields or methods.
 */
package ge.lemondo.guideu.ui.enums;

public enum LanguagesEnum {
    ENG,
    GEO,
    RUS
}
