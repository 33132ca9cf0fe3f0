/*
 * Checks that a query to the migrated ticket content provider is answered by the Dart
 * ticketContentProvider entrypoint over a channel named after the provider's authority, and that
 * the returned columns and rows become the cursor.
 */
package pl.edu.velrilia

import android.net.Uri
import io.flutter.embedding.engine.dart.DartExecutor
import org.junit.Assert.assertEquals
import org.junit.Test

class TicketProviderTest : AppTest() {
    private val authority = "pl.edu.velrilia.hebe.MigratedTicketContentProvider"

    @Test
    fun aQueryIsAnsweredByTheDartEntrypoint() {
        // The handler echoes the queried URI in its single row, so the first column proves that
        // the URI reached Dart.
        DartExecutor.DART_FUNCTIONS["ticketContentProvider"] = DartExecutor.DartFunction { isolate ->
            isolate.setDartHandler(authority) { call, result ->
                result.success(mapOf("columns" to listOf("uri", "ticket"), "rows" to listOf(listOf((call.arguments as Map<*, *>)["uri"], "T-1"))))
            }
        }
        // Acquiring a client creates the provider, and idling lets its Dart entrypoint set up the
        // handler before the query.
        app.contentResolver.acquireContentProviderClient(authority)!!.close()
        idle()

        val cursor = app.contentResolver.query(Uri.parse("content://$authority/tickets"), null, null, null, null)!!
        cursor.moveToFirst()
        assertEquals(listOf("content://$authority/tickets", "T-1"), listOf(cursor.getString(0), cursor.getString(1)))
    }
}
