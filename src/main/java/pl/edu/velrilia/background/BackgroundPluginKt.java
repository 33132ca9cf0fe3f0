/*
 * Holds the shared string constants of the background plugin: a log tag, its plugin id, a
 * preferences name, two callback-id keys and a ping value.
 */
package pl.edu.velrilia.background;

public final class BackgroundPluginKt {
    public static final String MESSAGE_CALLBACK_ID = "handle_callback_id";
    public static final String PING = "ping";
    public static final String PLUGIN_ID = "pl.edu.velrilia.background";
    public static final String PREFERENCES = "preferences";
    public static final String SETUP_CALLBACK_ID = "setup_callback_id";
    public static final String TAG = "BACKGROUND_PLUGIN";
}
