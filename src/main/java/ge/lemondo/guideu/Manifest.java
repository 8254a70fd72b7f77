/*
 * Holds permission names as string constants: two scoped to this app's package and one platform
 * permission.
 */
package ge.lemondo.guideu;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "ge.lemondo.guideu.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "ge.lemondo.guideu.permission.MAPS_RECEIVE";
        public static final String MEDIA_CONTENT_CONTROL = "android.permission.MEDIA_CONTENT_CONTROL";
    }
}
