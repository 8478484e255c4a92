/*
 * Runs the app under Robolectric and checks start-up, navigation from the main screen, and the
 * database type converters. The first test reaches the database through dao() and expects no
 * conversation to exist at start. The second follows each intent a click records into the screen
 * it names. The third round-trips values through the converters and checks how each maps null.
 */
package com.bribetec.fakechat

import android.view.View
import com.bribetec.fakechat.data.db.typeconvertors.MessageConverter
import com.bribetec.fakechat.data.db.typeconvertors.UserConverter
import com.bribetec.fakechat.data.entities.Message
import com.bribetec.fakechat.data.entities.User
import com.bribetec.fakechat.ui.messengerconversations.MessengerConversationsActivity
import com.bribetec.fakechat.ui.whatsappconverations.WhatsappConversationsActivity
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppTest {

    @Test
    fun startShowsMainScreenWithDatabaseOpen() {
        // assertSame fails if App.instance is null or is any object other than the Application
        // Robolectric built from the manifest.
        assertSame(RuntimeEnvironment.getApplication(), App.instance)
        // setup() drives the activity through create, start, resume and visible, so isShown sees a
        // view tree that is attached and laid out.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(main.findViewById<View>(R.id.messenger).isShown)
        assertTrue(main.findViewById<View>(R.id.whatsapp).isShown)
        assertTrue(main.findViewById<AdView>(R.id.adView).isShown)
        // A query that returns at all shows the database opened; the empty result means nothing is
        // seeded at start.
        assertTrue(dao().getMessengerConversations().isEmpty())
    }

    @Test
    fun buttonsOpenTheConversationListsEmpty() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        for ((button, screen) in listOf(R.id.messenger to MessengerConversationsActivity::class.java,
                R.id.whatsapp to WhatsappConversationsActivity::class.java)) {
            main.findViewById<View>(button).performClick()
            // nextStartedActivity removes the intent it returns, so each pass of the loop sees
            // only the intent its own click started.
            val started = shadowOf(main).nextStartedActivity
            assertEquals(screen.name, started.component!!.className)
            // Building the list from the started intent keeps whatever extras the main screen put
            // on it.
            val list = Robolectric.buildActivity(screen, started).setup().get()
            assertEquals(View.VISIBLE, list.findViewById<View>(R.id.empty).visibility)
        }
    }

    @Test
    fun convertersRoundTripAndMapNull() {
        val messages = MessageConverter()
        val list = listOf(Message("1", "hi", "9:05 PM", true, false, false, 1, 3))
        // Equality after listToString then stringToList means every compared field survives the
        // string form.
        assertEquals(list, messages.stringToList(messages.listToString(list)))
        // A null string maps to an empty list, not to null.
        assertEquals(emptyList<Message>(), messages.stringToList(null))

        val users = UserConverter()
        val user = User("id-1", "Anna", "/img.png", 1, "today")
        assertEquals(user, users.stringToUser(users.userToString(user)))
        assertNull(users.stringToUser(null))
        // The string userToString writes for null must read back as null again.
        assertNull(users.stringToUser(users.userToString(null)))
    }
}
