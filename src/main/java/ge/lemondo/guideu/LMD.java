/*
 * Keeps one process-wide object that holds the application context, a database helper, the
 * "GuideU" shared preferences and a connectivity flag. create builds it once, and instance()
 * returns null until create has run. init registers the object as parent with the file manager,
 * opens the preferences and then fetches the database helper, so the context must be set before
 * init runs.
 */
package ge.lemondo.guideu;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import ge.lemondo.guideu.core.db.LMDDBHelper;
import ge.lemondo.guideu.core.errors.LMDErrorObj;
import ge.lemondo.guideu.core.events.LMDEventTarget;
import ge.lemondo.guideu.core.utils.LMDFileManager;

public class LMD extends LMDEventTarget
{
    /**
     * Stays null until create runs; nothing here resets it, so the object lives for the whole
     * process.
     */
    private static LMD instance = null;
    private LMDDBHelper db;
    private String LOGTAG = getClass().getCanonicalName();
    private LMDErrorObj statusError;
    private Context applicationContext;
    /**
     * Starts as true and changes only through setIsConnected.
     */
    private boolean isConnected = true;

    public SharedPreferences settingsPreference;

    /**
     * default constructor, made private to avoid external initialization
     */
    private LMD()
    {
    }

    /**
     * Creates singleton object
     */
    public static void create(Context applicationContext)
    {
        // A second call returns at once, so any context it passes is ignored.
        if (null != instance) return;

        instance = new LMD();
        // Must be assigned before init, which reads it to open the preferences.
        instance.applicationContext = applicationContext;
        instance.init();
        instance.statusError = null;
    }

    public static LMD instance() { return instance; }

    private void init() {

        LMDFileManager.instance().setTargetParent(this);

        // Same preferences file name as LMDApplication.getPreferences, so both read and write one
        // store.
        this.settingsPreference = applicationContext.getSharedPreferences("GuideU",
                Context.MODE_PRIVATE);

        if (initializeDataFiles() == false) {
            Log.e(LOGTAG, "LMD object databases initialization failed!");
        }

        Log.i(LOGTAG, "LMD object successfully initialized");
    }

    public LMDDBHelper getDB(){ return this.db;}

    private LMDErrorObj getStatusError() { return statusError; }

    /**
     * one-time files initialization
     */
    private boolean initializeDataFiles() {

        // A null helper is only logged; getDB then hands null to its callers.
        this.db = LMDDBHelper.getDB();
        if(this.db == null){
            Log.i(LOGTAG, "database not found !");
        }
        return true;
    }
    public Context getApplicationContext(){
        return this.applicationContext;
    }
    public void setIsConnected(boolean isConnected){
        this.isConnected = isConnected;
    }
    public boolean getIsConnected(){
        return  this.isConnected;
    }
}
