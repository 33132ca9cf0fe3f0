/*
 * Holds the custom broadcast action string for a native app-widget update.
 */
package pl.edu.velrilia.background;

public final class WidgetSubpluginKt {
    public static final String ACTION_APPWIDGET_NATIVE_UPDATE = "android.appwidget.action.APPWIDGET_NATIVE_UPDATE";
}
