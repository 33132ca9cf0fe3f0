package pl.edu.velrilia.widgets;

/**
 * The configure activity of the three widgets: the Dart side shows its account list.
 */
public final class WidgetSelectorActivity extends SelectorActivity {
    @Override
    public String getInitialRoute() {
        // Dart opens this route at start, so renaming it needs the same change on the Dart side.
        return "/widget_selector";
    }
}
