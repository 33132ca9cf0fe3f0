/*
 * Hands each list-binding request a new MessagesRemoteViewsFactory built from the application
 * context and the request's intent.
 */
package pl.edu.velrilia.widgets

import android.content.Intent
import android.widget.RemoteViewsService

class MessagesRemoteViewsService : RemoteViewsService() {
    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        return MessagesRemoteViewsFactory(applicationContext, intent)
    }
}
