/*
 * End-to-end tests of the Messenger-style screens: each drives real activities and then checks
 * both the database and the views. store() inserts a conversation through dao() and reads it back,
 * and openChat() builds the chat screen for that id. A click only records the intent it starts, so
 * each test builds the next activity from that intent and hands results back with answerPick or
 * returnResult. The assertions rely on messages being stored newest first while the chat's adapter
 * shows them oldest first.
 */
package com.bribetec.fakechat

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribetec.fakechat.data.entities.Message
import com.bribetec.fakechat.data.entities.MessengerConversation
import com.bribetec.fakechat.data.entities.User
import com.bribetec.fakechat.ui.editmessengerchat.EditMessengerChatActivity
import com.bribetec.fakechat.ui.editmessengermessage.EditMessengerMessageActivity
import com.bribetec.fakechat.ui.messengerchat.MessengerChatActivity
import com.bribetec.fakechat.ui.messengerconversations.MessengerConversationsActivity
import com.bribetec.fakechat.ui.messengernewchat.NewMessengerChatActivity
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
class MessengerTest {

    /**
     * The id passed is 0 and the row is read back, so callers get the id the database gave it.
     * first() is the conversation inserted last, the same newest-first order
     * deleteChatsUntilTheEmptyLabelShows checks.
     */
    private fun store(name: String, vararg bodies: String, online: Boolean = true, status: String = ""): MessengerConversation {
        // Bodies are given newest first, as the store keeps them. Each becomes a text message at
        // delivery status 1 dated 9:00 AM.
        val messages = bodies.map { Message(it, it, "9:00 AM", true, false, false, 1, 1) }.toMutableList()
        dao().insertMessengerConversation(MessengerConversation(0, User("u-$name", name, ""), online, status, messages))
        return dao().getMessengerConversations().first()
    }

    /**
     * The chat screen is given only the "id" extra to find its conversation.
     */
    private fun openChat(conversation: MessengerConversation) =
        Robolectric.buildActivity(MessengerChatActivity::class.java,
            Intent().putExtra("id", conversation.id)).setup().get()

    private fun messages(chat: Activity) = chat.findViewById<RecyclerView>(R.id.recycler)

    @Test
    fun createChatIsStoredAndListed() {
        // The controller is kept, not just the activity, so the same list can be paused and
        // resumed later.
        val list = Robolectric.buildActivity(MessengerConversationsActivity::class.java).setup()
        list.get().findViewById<View>(R.id.add).performClick()
        val form = Robolectric.buildActivity(NewMessengerChatActivity::class.java, shadowOf(list.get()).nextStartedActivity).setup().get()
        // fillContactForm flips the online switch once, so the stored isOnline of true shows the
        // new-chat form starts with it off.
        val picked = fillContactForm(form, "Anna", "Away")

        val stored = dao().getMessengerConversations().single()
        assertEquals("Anna", stored.user.userName)
        assertTrue(stored.user.id!!.isNotEmpty())
        // Comparing bytes rather than paths accepts a copy at any path, as long as it holds the
        // picked image.
        assertArrayEquals(picked.readBytes(), File(stored.user.userImage).readBytes())
        assertTrue(stored.isOnline)
        assertEquals("Away", stored.statusText)
        assertTrue(stored.messages.isEmpty())

        // The new row is expected only after the list resumes, since it was created while the form
        // was in front.
        list.pause().resume()
        val recycler = list.get().findViewById<RecyclerView>(R.id.recycler)
        assertEquals("Anna", recycler.row(0).findViewById<TextView>(R.id.name).text)
        assertEquals(View.GONE, list.get().findViewById<View>(R.id.empty).visibility)
    }

    @Test
    fun editChatUpdatesContactAndKeepsMessages() {
        val stored = store("Anna", "hello")
        val list = Robolectric.buildActivity(MessengerConversationsActivity::class.java).setup().get()
        chooseFromContextMenu(list.findViewById<RecyclerView>(R.id.recycler).row(0), "Edit")
        val form = Robolectric.buildActivity(EditMessengerChatActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        assertEquals("Anna", form.findViewById<EditText>(R.id.name).text.toString())
        // The edit form starts from the stored online state (true), so the one flip turns it off,
        // which is why the status text is shown and saved.
        fillContactForm(form, "Bea", "Last seen today")

        val edited = dao().getMessengerConversation(stored.id)
        assertEquals("Bea", edited.user.userName)
        // The contact keeps its id across the edit, and its messages stay attached.
        assertEquals(stored.user.id, edited.user.id)
        assertTrue(File(edited.user.userImage).exists())
        assertEquals(false, edited.isOnline)
        assertEquals("Last seen today", edited.statusText)
        assertEquals(listOf("hello"), edited.messages.map { it.body })
    }

    @Test
    fun deleteChatsUntilTheEmptyLabelShows() {
        store("Anna")
        store("Bea")
        val list = Robolectric.buildActivity(MessengerConversationsActivity::class.java).setup().get()
        val recycler = list.findViewById<RecyclerView>(R.id.recycler)
        val empty = list.findViewById<View>(R.id.empty)
        // Bea was stored last and is listed first.
        assertEquals("Bea", recycler.row(0).findViewById<TextView>(R.id.name).text)

        chooseFromContextMenu(recycler.row(0), "Delete")
        assertEquals(listOf("Anna"), dao().getMessengerConversations().map { it.user.userName })
        // The recycler fetched before the delete is reused, so the adapter must shrink in place
        // without a resume.
        assertEquals(1, recycler.adapter!!.itemCount)
        assertEquals(View.GONE, empty.visibility)

        chooseFromContextMenu(recycler.row(0), "Delete")
        assertTrue(dao().getMessengerConversations().isEmpty())
        assertEquals(0, recycler.adapter!!.itemCount)
        assertEquals(View.VISIBLE, empty.visibility)
    }

    @Test
    fun textMessagesAreSentReceivedAndStored() {
        val stored = store("Anna")
        val chat = openChat(stored)
        assertEquals("Anna", chat.findViewById<TextView>(R.id.name).text)
        // An online contact's header reads "Active now" instead of its status text.
        assertEquals("Active now", chat.findViewById<TextView>(R.id.last_seen).text)
        val field = chat.findViewById<EditText>(R.id.edittext)
        val sendLike = chat.findViewById<View>(R.id.sendLike)
        val sendBtn = chat.findViewById<View>(R.id.sendBtn)

        field.setText("hi")
        // Typing text hides the like button and shows the send button.
        assertEquals(View.INVISIBLE, sendLike.visibility)
        assertEquals(View.VISIBLE, sendBtn.visibility)
        // Sending opens a popup: R.id.send stores the message as the user's own, R.id.receive as
        // the contact's.
        sendBtn.performClick()
        choosePopupItem(R.id.send)
        field.setText("hello back")
        sendBtn.performClick()
        choosePopupItem(R.id.receive)

        // After each send the field is cleared, so the buttons switch back.
        assertEquals("", field.text.toString())
        assertEquals(View.VISIBLE, sendLike.visibility)
        assertEquals(View.INVISIBLE, sendBtn.visibility)
        val saved = dao().getMessengerConversation(stored.id).messages
        // The message received last is stored first.
        assertEquals(listOf("hello back" to false, "hi" to true), saved.map { it.body to it.isMe })
        assertTrue(saved.all { it.type == 1 })
        // The adapter reverses the stored order: "hi" sits at position 0 and the newer "hello
        // back" at position 1.
        assertEquals("hello back", messages(chat).row(1).findViewById<TextView>(R.id.chatTV).text)
    }

    @Test
    fun imageMessagesAreSentAndReceived() {
        val stored = store("Anna")
        val chat = openChat(stored)
        // The camera and gallery buttons both open the send/receive popup, then an image pick that
        // answerPick answers.
        chat.findViewById<View>(R.id.camera).performClick()
        choosePopupItem(R.id.send2)
        answerPick(chat, imageFile("sent.png"))
        chat.findViewById<View>(R.id.galleryBtn).performClick()
        choosePopupItem(R.id.receive2)
        answerPick(chat, imageFile("received.png"))

        val saved = dao().getMessengerConversation(stored.id).messages
        // The image received last is stored first.
        assertEquals(listOf(false, true), saved.map { it.isMe })
        // An image message has type 2, and its body is the path of a file that exists.
        assertTrue(saved.all { it.type == 2 && File(it.body).exists() })
        val adapter = messages(chat).adapter!!
        // Position 0 is the older, sent image (view type 2); position 1 is the received image
        // (view type 3). The view type therefore tells the sender of an image apart.
        assertEquals(listOf(2, 3), (0..1).map { adapter.getItemViewType(it) })
    }

    @Test
    fun cancelledImagePickAddsNothing() {
        val stored = store("Anna", "hello")
        val chat = openChat(stored)
        chat.findViewById<View>(R.id.camera).performClick()
        choosePopupItem(R.id.send2)
        // A cancelled pick leaves one message, both in the store and in the adapter.
        answerPick(chat, null)
        assertEquals(1, dao().getMessengerConversation(stored.id).messages.size)
        assertEquals(1, messages(chat).adapter!!.itemCount)
    }

    @Test
    fun editedAndDeletedMessagesAreSavedBack() {
        // The store holds third, second, first; the adapter shows first at position 0 and second
        // at position 1.
        val stored = store("Anna", "third", "second", "first")
        val chat = openChat(stored)

        // Position 1 is "second", which sits in the middle in both orders.
        val edit = openMessageEditor(chat, 1, EditMessengerMessageActivity::class.java)
        edit.findViewById<EditText>(R.id.msg).setText("second, edited")
        // One tap moves the delivery status from 1 to 2, which the stored value shows below.
        edit.findViewById<View>(R.id.delivery_status).performClick()
        edit.findViewById<View>(R.id.save).performClick()
        // The editor only finishes with a result; the chat saves the change once that result is
        // handed back.
        returnResult(chat, edit)
        val edited = dao().getMessengerConversation(stored.id).messages
        assertEquals(listOf("third", "second, edited", "first"), edited.map { it.body })
        assertEquals(2, edited[1].deliveryStatus)

        // Position 0 is "first", the oldest message, which the store keeps last.
        val delete = openMessageEditor(chat, 0, EditMessengerMessageActivity::class.java)
        delete.findViewById<View>(R.id.delete).performClick()
        returnResult(chat, delete)
        assertEquals(listOf("third", "second, edited"), dao().getMessengerConversation(stored.id).messages.map { it.body })
        // "second, edited" is now the oldest message, so it moves to position 0.
        assertEquals("second, edited", messages(chat).row(0).findViewById<TextView>(R.id.chatTV).text)
    }

    @Test
    fun deliveryStatusCyclesAndIsSaved() {
        checkDeliveryCycle(openMessageEditor(openChat(store("Anna", "hello")), 0, EditMessengerMessageActivity::class.java))
    }

    @Test
    fun chatOpensAtNewestMessage() {
        // The 40 bodies run "message 0" (newest) to "message 39" (oldest). idle() lets layout run,
        // and position 39 being visible means the chat opens scrolled to the newest message at the
        // bottom.
        val recycler = messages(openChat(store("Anna", *Array(40) { "message $it" })))
        idle()
        assertEquals(39, (recycler.layoutManager as LinearLayoutManager).findLastVisibleItemPosition())
    }

    @Test
    fun headerShowsStatusTextWhenOffline() {
        // Offline with a status text, the header shows that text and hides the online dot.
        val chat = openChat(store("Anna", online = false, status = "Active 5m ago"))
        assertEquals("Active 5m ago", chat.findViewById<TextView>(R.id.last_seen).text)
        assertEquals(View.GONE, chat.findViewById<View>(R.id.onlineDot).visibility)
        val silent = openChat(store("Bea", online = false))
        // Offline with an empty status, the whole last-seen line is hidden.
        assertEquals(View.GONE, silent.findViewById<View>(R.id.last_seen).visibility)
    }
}
