/*
 * Stand-in for the android_content_provider plugin's AndroidContentProvider (not on Maven
 * Central). On create it starts an engine that runs the Dart entrypoint getEntrypointName(); a
 * query goes to the Dart side as "query" on the channel named getAuthority(), which answers
 * {"columns": [...], "rows": [[...], ...]}, given back as a cursor (null while Dart gives none).
 * Nothing calls the other ContentProvider methods here: they change nothing.
 */
package com.nt4f04und.android_content_provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AndroidContentProvider extends ContentProvider {
    private MethodChannel channel;

    public abstract String getAuthority();

    public abstract String getEntrypointName();

    @Override
    public boolean onCreate() {
        FlutterEngine engine = new FlutterEngine(getContext());
        channel = new MethodChannel(engine.getDartExecutor().getBinaryMessenger(), getAuthority());
        engine.getDartExecutor().executeDartEntrypoint(new DartExecutor.DartEntrypoint(getEntrypointName()));
        return true;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Map<String, Object> args = new HashMap<>();
        args.put("uri", uri.toString());
        args.put("projection", projection == null ? null : Arrays.asList(projection));
        args.put("selection", selection);
        args.put("selectionArgs", selectionArgs == null ? null : Arrays.asList(selectionArgs));
        args.put("sortOrder", sortOrder);
        Object[] reply = new Object[1];
        channel.invokeMethod("query", args, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply[0] = result;
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
            }

            @Override
            public void notImplemented() {
            }
        });
        if (reply[0] == null) return null;
        Map<String, List<?>> data = (Map<String, List<?>>) reply[0];
        MatrixCursor cursor = new MatrixCursor(data.get("columns").toArray(new String[0]));
        for (Object row : data.get("rows")) cursor.addRow((List<Object>) row);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
