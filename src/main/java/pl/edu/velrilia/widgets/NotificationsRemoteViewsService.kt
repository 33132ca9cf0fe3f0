/*
 * Hands each list-binding request a new NotificationsRemoteViewsFactory built from the application
 * context and the request's intent.
 */
package pl.edu.velrilia.widgets

import android.content.Intent
import android.widget.RemoteViewsService

class NotificationsRemoteViewsService : RemoteViewsService() {
    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        return NotificationsRemoteViewsFactory(applicationContext, intent)
    }
}
