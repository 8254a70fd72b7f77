/*
 * Records a crash and restarts into an error screen. Any uncaught exception sets the ISINCRASHMODE
 * preference and is logged. executeExit then runs on the main thread: it saves the text from
 * Utils.handleException under "exception", registers a one-shot AlarmManager intent that opens
 * LMDUnhandledExceptionActivity, and ends the process.
 */
package ge.lemondo.guideu.core.exceptions;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import ge.lemondo.guideu.LMD;
import ge.lemondo.guideu.core.utils.Utils;

public class LMDUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static final String LOGTAG = LMDUncaughtExceptionHandler.class.getCanonicalName();
	private Thread.UncaughtExceptionHandler defaultUEH;

	@Override
	public void uncaughtException(Thread thread, final Throwable exception) {
		Utils.savePreference("ISINCRASHMODE", true);

		Log.e("GUIDE_U", exception.toString());
		if(Looper.getMainLooper()==Looper.myLooper()){ // Only performing these in main looper thread
			executeExit(exception);
		}else{
			// A crash on a background thread is handed to the main looper, so executeExit runs on
			// the main thread in both branches.
			Handler handler=new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					executeExit(exception);
				}
			});
		}

	}


	private void executeExit(Throwable exception){
		String data = Utils.handleException(exception);
		Context context = LMD.instance().getApplicationContext();
		Intent intent = new Intent(context, LMDUnhandledExceptionActivity.class);
		Utils.savePreference("exception",data);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 192837, intent, PendingIntent.FLAG_ONE_SHOT);

		// The saved preference and the alarm must be in place before System.exit below, since
		// nothing in this process runs after it.
		AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, 15000, pendingIntent);

		System.exit(2);
	}
}
