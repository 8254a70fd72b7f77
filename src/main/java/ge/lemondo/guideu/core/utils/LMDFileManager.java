package ge.lemondo.guideu.core.utils;

import ge.lemondo.guideu.core.events.LMDEventTarget;

/**
 * Single shared manager of the app's files. It is part of the event chain: LMD sets itself as its
 * parent target when it starts.
 */
public class LMDFileManager extends LMDEventTarget {

    private static LMDFileManager instance;

    private LMDFileManager() {
    }

    public static synchronized LMDFileManager instance() {
        if (instance == null) {
            instance = new LMDFileManager();
        }
        return instance;
    }
}
