/*
 * Binds each conversation to a row showing the contact name, an avatar and a one-line message
 * preview. Tapping a row opens the chat screen with the conversation id. A long press opens a
 * context menu whose delete and edit entries are handed to the hosting context through
 * OnConversationMenuClick. The rows are read from the items list inherited from
 * BaseRecyclerViewAdapter.
 */
package com.bribetec.fakechat.ui.messengerconversations

import android.content.Context
import android.content.Intent
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bribetec.fakechat.R
import com.bribetec.fakechat.data.entities.MessengerConversation
import com.bribetec.fakechat.ui.base.BaseRecyclerViewAdapter
import com.bribetec.fakechat.ui.base.BaseViewHolder
import com.bribetec.fakechat.ui.messengerchat.MessengerChatActivity
import com.bribetec.fakechat.utility.setLocalImage

import java.io.File

class MessengerConversationsAdapter(var context: Context) :
    BaseRecyclerViewAdapter<MessengerConversation>() {
    var onConversationMenuClick: OnConversationMenuClick
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_whatsapp_conversation, parent, false)
        )
    }

    /**
     * The context passed in must implement OnConversationMenuClick; otherwise this cast throws
     * ClassCastException when the adapter is built.
     */
    init {
        // The hosting context receives the context menu actions
        onConversationMenuClick = context as OnConversationMenuClick
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView),
        View.OnCreateContextMenuListener {
        var name: TextView
        var lastMessage: TextView
        var imageView: ImageView
        var parent: View
        override fun onBind(position: Int) {
            name.text = items[position].user.userName
            // A non-empty userImage is used as a file path; an empty one falls back to the bundled
            // avatar.
            if (!items[position].user.userImage.isEmpty()) {
                imageView.setLocalImage(File(items[position].user.userImage))
            } else
                imageView.setImageResource(R.drawable.avatar)
            if (!items[position].messages.isEmpty()) {
                // The preview comes from the first element of messages: type 1 shows its body
                // text, any other type shows the word Image, and an empty list leaves the line
                // blank.
                if (items[position].messages[0].type == 1)
                    lastMessage.text = items[position].messages[0].body
                else
                    lastMessage.text = "Image"
            } else
                lastMessage.text = ""
            parent.setOnClickListener {
                context.startActivity(Intent(context, MessengerChatActivity::class.java).putExtra("id",items[position].id))
            }
        }

        override fun onCreateContextMenu(
            menu: ContextMenu?,
            v: View?,
            menuInfo: ContextMenu.ContextMenuInfo?
        ) {
            menu!!.add(0, v!!.id, 0, context.getString(R.string.delete_conversation))
                .setOnMenuItemClickListener {
                    // adapterPosition is read when the item is chosen, so the conversation matches
                    // the row's current place even after earlier rows were removed.
                    onConversationMenuClick.onConversationDeleteClick(items[adapterPosition])
                    true
                }
            menu.add(0, v.id, 0, context.getString(R.string.edit_conversation))
                .setOnMenuItemClickListener {
                    onConversationMenuClick.onConversationEditClick(items[adapterPosition])
                    true
                }
        }

        init {
            name = itemView.findViewById(R.id.name)
            lastMessage = itemView.findViewById(R.id.last_message)
            imageView = itemView.findViewById(R.id.image)
            parent = itemView.findViewById(R.id.parent)
            // Registers the long-press menu on the same view that handles taps.
            parent.setOnCreateContextMenuListener(this)
        }
    }
}
