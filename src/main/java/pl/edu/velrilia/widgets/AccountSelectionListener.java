/*
 * One-argument callback that WidgetSubplugin calls with the chosen account id. On each call it
 * unregisters itself from the subplugin, returns RESULT_OK carrying the widget id stored by
 * SelectorActivity, and finishes that activity.
 */
package pl.edu.velrilia.widgets;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import pl.edu.velrilia.background.WidgetSubplugin;

final class AccountSelectionListener extends Lambda<Unit> implements Function1<String, Unit> {
    final WidgetSubplugin subplugin;
    final SelectorActivity activity;

    AccountSelectionListener(WidgetSubplugin subplugin, SelectorActivity activity) {
        // The 1 passed to the superclass is the function's arity, one argument.
        super(1);
        this.subplugin = subplugin;
        this.activity = activity;
    }

    @Override
    public Unit invoke(String accountId) {
        // Adapts the Function1 call to onAccountSelected and returns Unit, because the callback
        // has no result.
        onAccountSelected(accountId);
        return Unit.INSTANCE;
    }

    public final void onAccountSelected(String accountId) {
        Intrinsics.checkParameterIsNotNull(accountId, "accountId");
        Log.d("SelectorActivity", "[ANDROID] Widget selected: " + accountId);
        // Cleared before finishing, so the shared subplugin no longer holds this listener or,
        // through it, the activity.
        this.subplugin.setAccountSelectionListener(null);
        Intent intent = new Intent();
        // Reads the static field, so it reflects whichever SelectorActivity most recently ran
        // onCreate.
        intent.putExtra("appWidgetId", SelectorActivity.Companion.getWidgetId());
        // The result must carry the widget id.
        this.activity.setResult(Activity.RESULT_OK, intent);
        this.activity.finish();
    }
}
