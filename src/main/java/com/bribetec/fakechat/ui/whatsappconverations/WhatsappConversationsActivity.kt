/*
 * Hosts the list of saved conversations by wiring the adapter to the recycler, loading a banner ad
 * and opening the new-chat screen from the add button. Row menu choices come back through the
 * callback interface. Edit opens the edit screen with the conversation as an extra, and delete
 * removes it from the database and then from the adapter. The empty-state label is recomputed from
 * a fresh database query after each reload and each delete.
 */
package com.bribetec.fakechat.ui.whatsappconverations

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
import com.bribetec.fakechat.data.entities.WhatsappConversation
import com.bribetec.fakechat.ui.editwhatsappchat.EditWhatsappChatActivity
import com.bribetec.fakechat.ui.whatsappnewchat.NewWhatsappChatActivity

class WhatsappConversationsActivity : AppCompatActivity(), OnWhatsappConversationMenuClick {
    /**
     * Built during field initialisation, before onCreate, and the adapter casts this activity to
     * the menu callback in its init, so the activity must keep implementing that interface.
     */
    var adapter: WhatsappConversationsAdapter =
            WhatsappConversationsAdapter(this)

    lateinit var empty:TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_whatsapp_conversations)

        val add = findViewById<View>(R.id.add)
        val recycler = findViewById<RecyclerView>(R.id.recycler)
        // Kept in a field because checkEmpty toggles it after each resume and each delete.
        empty = findViewById(R.id.empty)

        recycler.adapter = adapter

        val adView =
                findViewById<AdView>(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)

        add.setOnClickListener {
            startActivity(
                    Intent(
                            this,
                            NewWhatsappChatActivity::class.java
                    )
            )
        }
    }

    private fun getConversations(): List<WhatsappConversation> {
        return ApplicationDB.getInstance()
                .dao()
                .getWhatsappConversations()
    }

    /**
     * The database row goes first, then the same object is dropped from the adapter so the list
     * updates without a full reload.
     */
    private fun deleteConversation(whatsappConversation: WhatsappConversation) {
        ApplicationDB.getInstance()
                .dao()
                .deleteWhatsappConversation(whatsappConversation)
        adapter.removeItem(whatsappConversation)
    }

    /**
     * Reloads on every resume so chats added or edited in other screens appear; clearing first
     * avoids duplicate rows.
     */
    override fun onResume() {
        super.onResume()
        adapter.clearItems()
        adapter.addItems(getConversations())
        checkEmpty()

    }

    private fun checkEmpty() {
        // Queries the database rather than the adapter. For example, deleting the last
        // conversation leaves an empty result and shows the label.
        if(getConversations().isEmpty()){
            empty.visibility=View.VISIBLE
        }
        else{
            empty.visibility=View.GONE
        }
    }

    /**
     * Any edits made there show up through the reload in onResume when this screen returns.
     */
    override fun onConversationEditClick(whatsappConversation: WhatsappConversation) {
        startActivity(
                Intent(this,EditWhatsappChatActivity::class.java)
                        .putExtra("conversation",whatsappConversation)
        )
    }

    override fun onConversationDeleteClick(whatsappConversation: WhatsappConversation) {
        deleteConversation(whatsappConversation)
        // Runs after the delete so the fresh query no longer sees the removed conversation.
        checkEmpty()
    }
}
