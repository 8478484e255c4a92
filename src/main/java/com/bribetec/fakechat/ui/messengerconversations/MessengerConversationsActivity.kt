/*
 * Shows the stored Messenger conversations in a list, with an ad banner, an empty-state label and
 * a button that opens the new-chat screen. The list is filled in onResume rather than onCreate, so
 * conversations created or edited in the screens this activity starts appear on return. The
 * adapter passes edit and delete choices from its context menu back here through
 * OnConversationMenuClick. Deleting a conversation updates both the database and the adapter.
 */
package com.bribetec.fakechat.ui.messengerconversations

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.bribetec.fakechat.R
import com.bribetec.fakechat.data.db.ApplicationDB
import com.bribetec.fakechat.data.entities.MessengerConversation
import com.bribetec.fakechat.ui.editmessengerchat.EditMessengerChatActivity
import com.bribetec.fakechat.ui.messengernewchat.NewMessengerChatActivity

class MessengerConversationsActivity : AppCompatActivity(), OnConversationMenuClick {
    lateinit var currentConversation: MessengerConversation
    /**
     * Built during field initialisation with this activity, which the adapter casts to
     * OnConversationMenuClick; the activity implements that interface, so the cast holds.
     */
    var adapter = MessengerConversationsAdapter(this)
    lateinit var empty: TextView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_messenger_conversations)
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter

        val add = findViewById<View>(R.id.add)
        empty = findViewById<TextView>(R.id.empty)

        findViewById<AdView>(R.id.adView).loadAd(AdRequest.Builder().build())
        add.setOnClickListener {
            startActivity(Intent(this, NewMessengerChatActivity::class.java))
        }

    }

    private fun getConversations(): List<MessengerConversation> {
        return ApplicationDB.getInstance().dao().getMessengerConversations()
    }

    private fun deleteConversation(messengerConversation: MessengerConversation) {
        ApplicationDB.getInstance().dao().deleteMessengerConversation(messengerConversation)
        adapter.removeItem(messengerConversation)
    }


    override fun onResume() {
        super.onResume()

        // Cleared first so that reloading on each resume does not append duplicates of rows
        // already shown.
        adapter.clearItems()
        adapter.addItems(getConversations())
        checkEmpty()
    }

    private fun checkEmpty() {
        // Asks the database again rather than the adapter, so the label follows the stored rows.
        if (getConversations().isEmpty()) {
            empty.visibility = View.VISIBLE
        } else
            empty.visibility = View.GONE
    }

    override fun onConversationEditClick(messengerConversation: MessengerConversation) {
        startActivity(
            Intent(this, EditMessengerChatActivity::class.java).putExtra(
                "conversation",
                messengerConversation
            )
        )
    }

    override fun onConversationDeleteClick(messengerConversation: MessengerConversation) {
        deleteConversation(messengerConversation)
        checkEmpty()
    }
}
