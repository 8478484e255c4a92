/*
 * End-to-end tests of the WhatsApp-style screens, in the same way as the Messenger tests. store()
 * inserts a conversation through dao() and reads back the one inserted last, and openChat() builds
 * its chat screen from the "id" extra. Each clicked intent is turned into the next activity by
 * hand, and picks and editor results are handed back with answerPick and returnResult. Messages
 * are stored newest first but shown oldest first. Beyond the Messenger checks, these tests cover
 * the clock-style send times, time editing in the message editor, and how list rows bind the
 * contact's picture.
 */
package com.bribetec.fakechat

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bribetec.fakechat.data.entities.Message
import com.bribetec.fakechat.data.entities.User
import com.bribetec.fakechat.data.entities.WhatsappConversation
import com.bribetec.fakechat.ui.editmessage.EditMessageActivity
import com.bribetec.fakechat.ui.editwhatsappchat.EditWhatsappChatActivity
import com.bribetec.fakechat.ui.whatsappchat.WhatsappChatActivity
import com.bribetec.fakechat.ui.whatsappconverations.WhatsappConversationsActivity
import com.bribetec.fakechat.ui.whatsappnewchat.NewWhatsappChatActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class WhatsappTest {

    /**
     * image sets the contact's picture path; it is empty by default, so the contact has no
     * picture. Every stored contact is online with an empty status.
     */
    private fun store(name: String, vararg bodies: String, image: String = ""): WhatsappConversation {
        val messages = bodies.map { Message(it, it, "9:00 AM", true, false, false, 1, 1) }.toMutableList()
        dao().insertWhatsappConversation(WhatsappConversation(0, User("u-$name", name, image), true, "", messages))
        return dao().getWhatsappConversations().first()
    }

    private fun openChat(conversation: WhatsappConversation) =
        Robolectric.buildActivity(WhatsappChatActivity::class.java,
            Intent().putExtra("id", conversation.id)).setup().get()

    private fun messages(chat: Activity) = chat.findViewById<RecyclerView>(R.id.recycler)

    @Test
    fun createChatIsStoredAndListed() {
        val list = Robolectric.buildActivity(WhatsappConversationsActivity::class.java).setup()
        // The empty label shows before any chat exists.
        assertEquals(View.VISIBLE, list.get().findViewById<View>(R.id.empty).visibility)
        list.get().findViewById<View>(R.id.add).performClick()
        val form = Robolectric.buildActivity(NewWhatsappChatActivity::class.java, shadowOf(list.get()).nextStartedActivity).setup().get()
        // The one flip in fillContactForm turns the new form's switch, off by default, on, so the
        // chat is stored as online.
        val picked = fillContactForm(form, "Carl", "Busy")

        val stored = dao().getWhatsappConversations().single()
        assertEquals("Carl", stored.user.userName)
        assertArrayEquals(picked.readBytes(), File(stored.user.userImage).readBytes())
        assertTrue(stored.isOnline)
        assertEquals("Busy", stored.statusText)
        assertTrue(stored.messages.isEmpty())

        list.pause().resume()
        assertEquals("Carl", list.get().findViewById<RecyclerView>(R.id.recycler).row(0).findViewById<TextView>(R.id.name).text)
        assertEquals(View.GONE, list.get().findViewById<View>(R.id.empty).visibility)
    }

    @Test
    fun editChatUpdatesContactAndKeepsMessages() {
        val stored = store("Carl", "hello")
        val list = Robolectric.buildActivity(WhatsappConversationsActivity::class.java).setup().get()
        chooseFromContextMenu(list.findViewById<RecyclerView>(R.id.recycler).row(0), "Edit")
        val form = Robolectric.buildActivity(EditWhatsappChatActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        // The stored contact is online, so the edit form opens with the status fields hidden; the
        // flip in fillContactForm then shows them.
        assertEquals(View.GONE, form.findViewById<View>(R.id.status_layout).visibility)
        fillContactForm(form, "Dora", "At work")

        val edited = dao().getWhatsappConversation(stored.id)
        assertEquals("Dora", edited.user.userName)
        assertEquals(stored.user.id, edited.user.id)
        assertTrue(File(edited.user.userImage).exists())
        assertEquals(false, edited.isOnline)
        assertEquals("At work", edited.statusText)
        assertEquals(listOf("hello"), edited.messages.map { it.body })
    }

    @Test
    fun deleteChatsUntilTheEmptyLabelShows() {
        store("Carl")
        // Dora has a picture and a message, Carl neither. Dora was stored last, so she is row 0.
        store("Dora", "hello", image = imageFile("Dora.png").path)
        val list = Robolectric.buildActivity(WhatsappConversationsActivity::class.java).setup().get()
        val recycler = list.findViewById<RecyclerView>(R.id.recycler)
        assertEquals("Dora", recycler.row(0).findViewById<TextView>(R.id.name).text)

        chooseFromContextMenu(recycler.row(0), "Delete")
        assertEquals(listOf("Carl"), dao().getWhatsappConversations().map { it.user.userName })
        assertEquals(View.GONE, list.findViewById<View>(R.id.empty).visibility)
        // The row now shown for Carl, who has no picture and no messages, keeps nothing of Dora's.
        assertEquals("", recycler.row(0).findViewById<TextView>(R.id.last_message).text)
        // createdFromResId checks that the drawable came from R.drawable.avatar, which is expected
        // when the user's image path is empty.
        assertEquals(R.drawable.avatar, shadowOf(recycler.row(0).findViewById<ImageView>(R.id.image).drawable).createdFromResId)
        chooseFromContextMenu(recycler.row(0), "Delete")
        assertTrue(dao().getWhatsappConversations().isEmpty())
        assertEquals(0, recycler.adapter!!.itemCount)
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.empty).visibility)
    }

    @Test
    fun textAndImageMessagesAreAddedWithTimes() {
        val stored = store("Carl")
        val chat = openChat(stored)
        // An online contact's header reads "online".
        assertEquals("online", chat.findViewById<TextView>(R.id.last_seen).text)
        val field = chat.findViewById<EditText>(R.id.edittext)
        val voice = chat.findViewById<View>(R.id.voice)
        val send = chat.findViewById<View>(R.id.send)

        field.setText("hi")
        // With text typed, the voice button gives way to the send button.
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(voice.visibility, send.visibility))
        send.performClick()
        // R.id.receive stores the text as the contact's message, with type 1.
        choosePopupItem(R.id.receive)
        // Once the field is cleared, the voice button is back.
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(voice.visibility, send.visibility))
        chat.findViewById<View>(R.id.camera).performClick()
        choosePopupItem(R.id.send2)
        // The camera popup's R.id.send2 stores the picked image as the user's own message.
        answerPick(chat, imageFile("photo.png"))

        val saved = dao().getWhatsappConversation(stored.id).messages
        // The image, added last, is stored first as type 2 from the user; the received text
        // follows as type 1.
        assertEquals(listOf(2 to true, 1 to false), saved.map { it.type to it.isMe })
        assertEquals("hi", saved[1].body)
        assertTrue(File(saved[0].body).exists())
        // Each date is written from the clock when the message is added: an hour without a leading
        // zero, two-digit minutes and AM or PM, such as "9:05 PM".
        assertTrue(saved.all { it.date.matches(Regex("[1-9]\\d?:\\d\\d [AP]M")) })
        // The image is the newest message, so it sits at adapter position 1, and its time label
        // shows the stored date.
        assertEquals(saved[0].date, messages(chat).row(1).findViewById<TextView>(R.id.timeTV).text)
        assertEquals("hi", messages(chat).row(0).findViewById<TextView>(R.id.chatTV).text)
    }

    @Test
    fun editedAndDeletedMessagesAreSavedBack() {
        // In the store "second" comes first; the adapter shows "first" at position 0 and "second"
        // at position 1.
        val stored = store("Carl", "second", "first")
        val chat = openChat(stored)

        val edit = openMessageEditor(chat, 1, EditMessageActivity::class.java)
        edit.findViewById<EditText>(R.id.msg).setText("second, edited")
        // The time field replaces the message's date, as the stored pair "11:45 PM" shows.
        edit.findViewById<EditText>(R.id.time).setText("11:45 PM")
        edit.findViewById<View>(R.id.save).performClick()
        returnResult(chat, edit)
        val edited = dao().getWhatsappConversation(stored.id).messages
        assertEquals(listOf("second, edited" to "11:45 PM", "first" to "9:00 AM"), edited.map { it.body to it.date })

        // Position 0 is "first", so deleting it leaves only the edited message.
        val delete = openMessageEditor(chat, 0, EditMessageActivity::class.java)
        delete.findViewById<View>(R.id.delete).performClick()
        returnResult(chat, delete)
        assertEquals(listOf("second, edited"), dao().getWhatsappConversation(stored.id).messages.map { it.body })
        assertEquals(1, messages(chat).adapter!!.itemCount)
    }

    @Test
    fun deliveryStatusCyclesAndIsSaved() {
        // The same delivery-status cycle as on Messenger, run through this app's message editor.
        checkDeliveryCycle(openMessageEditor(openChat(store("Carl", "hello")), 0, EditMessageActivity::class.java))
    }
}
