package pl.edu.velrilia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import pl.edu.velrilia.component.WidgetsComponent;

/**
 * Receives the "pl.edu.velrilia.REFRESH" broadcast and refreshes the widget named by its "id" and
 * "type" extras.
 */
public final class BackgroundListener extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing "id" extra becomes 0 and a missing "type" becomes null. Each broadcast builds
        // a new WidgetsComponent.
        new WidgetsComponent().refreshWidget(context, intent.getIntExtra("id", 0), intent.getStringExtra("type"));
    }
}
