/*
 * Template for screens: initAll binds views through initProperties before setListeners attaches
 * handlers that use those fields.
 */
package ge.lemondo.guideu.ui.activities;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

public abstract class BaseActivity extends AppCompatActivity {

    abstract void initProperties();

    abstract void setListeners();

    public abstract void goBack(View view);

    void initAll() {
        initProperties();
        setListeners();
    }
}
