/*
 * Works out a readable name for a content Uri. It asks the ContentResolver for the _display_name
 * column and, if that gives nothing usable, falls back to the Uri's last path segment. resolve
 * runs the body directly outside any coroutine, while invoke and create let the same body run as a
 * coroutine lambda on a fresh instance. The result is never null; when nothing usable is found it
 * is an empty string.
 */
package app.api;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;

public final class DisplayNameResolver extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Context context;
    public final Uri uri;

    public DisplayNameResolver(Context context, Uri uri, Continuation continuation) {
        super(2, continuation);
        this.context = context;
        this.uri = uri;
    }

    /**
     * Leaves the continuation null. resolve still works, because invokeSuspend never touches the
     * continuation.
     */
    public DisplayNameResolver(Context context, Uri uri) {
        this(context, uri, null);
    }

    // Runs the lookup on the caller's thread; nothing in it suspends.
    public final String resolve() {
        return (String) invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((DisplayNameResolver) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new DisplayNameResolver(this.context, this.uri, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        ContentResolver contentResolver = this.context.getContentResolver();
        Uri uri = this.uri;
        String[] projection = {"_display_name"};
        // A null cursor skips the block below and leaves displayName null, which then ends in the
        // path-segment fallback.
        Cursor cursor = contentResolver.query(uri, projection, null, null, null);
        String displayName = null;
        if (cursor != null) {
            try {
                int columnIndex = cursor.getColumnIndex("_display_name");
                // Once a cursor exists the default is "", so an absent column or an empty result
                // set also ends in the fallback.
                displayName = "";
                // getColumnIndex returns -1 for an absent column. Only the first row is read.
                if (columnIndex >= 0 && cursor.moveToFirst()) {
                    String columnValue = cursor.getString(columnIndex);
                    displayName = columnValue == null ? "" : columnValue;
                }
            } catch (Throwable error) {
                try {
                    throw error;
                } finally {
                    CloseableKt.closeFinally(cursor, error);
                }
            }
            // On the normal path the cursor is closed here, with no pending error to attach.
            CloseableKt.closeFinally(cursor, null);
        }
        if (displayName == null) {
            displayName = "";
        }
        // A name made only of spaces counts as missing. For example, "  " on a Uri whose path ends
        // in /42 returns "42".
        if (!StringsKt.isBlank(displayName)) {
            return displayName;
        }
        // fall back to the last path segment when no display name is available
        String lastPathSegment = this.uri.getLastPathSegment();
        return lastPathSegment == null ? "" : lastPathSegment;
    }
}
