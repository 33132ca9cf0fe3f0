package pl.edu.velrilia;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import pl.edu.velrilia.background.BackgroundPlugin;

/**
 * Registers a receiver for the "pl.edu.velrilia.REFRESH" broadcast for the whole life of the
 * process; it is never unregistered here.
 */
final public class MainApplication extends Application {
    private BackgroundListener MyReceiver = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before the receiver is registered, so a refresh broadcast cannot arrive before the
        // background plugin has a context.
        BackgroundPlugin.registerContext(this);

        MyReceiver = new BackgroundListener();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("pl.edu.velrilia.REFRESH");
        // From Android 13, a runtime-registered receiver must declare whether it is exported;
        // omitting the flag throws for non-system broadcasts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(MyReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(MyReceiver, intentFilter);
        }
    }
}
