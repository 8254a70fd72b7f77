package ge.lemondo.guideu.core.exceptions;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ge.lemondo.guideu.R;
import ge.lemondo.guideu.core.utils.Utils;

/**
 * Error screen that LMDUncaughtExceptionHandler schedules after a crash. It shows the report the
 * handler saved under "exception" and ends the crash mode the handler switched on.
 */
public class LMDUnhandledExceptionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unhandled_exception);

        TextView txtReport = (TextView) findViewById(R.id.txt_exception_report);
        txtReport.setText(Utils.getValue("exception", ""));

        // The report has been shown, so the app is no longer in crash mode.
        Utils.savePreference("ISINCRASHMODE", false);

        Button btnClose = (Button) findViewById(R.id.btn_close_exception_report);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
