/*
 * Builds the messaging service with Robolectric and calls onNewToken and onMessageReceived
 * directly. One test checks that the token reaches the backend under courier 7. The other checks
 * that an assigned message shows a notification whose id is the shipment id. It then checks that
 * the notification's content intent opens the shipment screen.
 */
package uy.dalviren.cadete.push

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import uy.dalviren.cadete.testing.AppTestBase

/** FCM can't be reached: the test calls the messaging service's callbacks as FCM would. */
class CadeteMessagingServiceTest : AppTestBase() {
    private fun service() = Robolectric.buildService(CadeteMessagingService::class.java).create().get()

    @Test
    fun newTokenIsRegisteredWithTheBackend() {
        signInAsCourier()
        service().onNewToken("fcm-token-1")
        // Registration happens asynchronously, so the test polls the backend instead of checking
        // once.
        waitFor(15_000) { backend.pushTokens["fcm-token-1"] == 7L }
    }

    @Test
    fun pushShowsNotificationThatOpensTheShipment() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        signInAsCourier()
        service().onMessageReceived(RemoteMessage.Builder("cadete@fcm.googleapis.com")
            .addData("type", "assigned").addData("shipment_id", "101").build())
        val shown = app.getSystemService(NotificationManager::class.java).activeNotifications.single { it.id == 101 }.notification
        assertEquals("Nuevo envío asignado", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        // savedIntent is the Intent inside the PendingIntent; launching it shows the screen a tap
        // would open.
        launch(shadowOf(shown.contentIntent).savedIntent)
        // Shipment 101 appears on screen under the code DS-000101.
        waitForText("DS-000101", substring = true)
    }
}
