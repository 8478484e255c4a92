/*
 * Binds each stored conversation to a list row showing the contact's name, avatar and a one-line
 * preview. Tapping a row opens the chat screen with the conversation id. A long press builds a
 * two-entry context menu whose choices are forwarded to the host through the menu callback
 * interface. The host context must implement that interface, and the cast happens once, when the
 * adapter is constructed.
 */
package com.bribetec.fakechat.ui.whatsappconverations

import android.content.Context
import android.content.Intent
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bribetec.fakechat.R
import com.bribetec.fakechat.data.entities.WhatsappConversation
import com.bribetec.fakechat.ui.base.BaseRecyclerViewAdapter
import com.bribetec.fakechat.ui.base.BaseViewHolder
import com.bribetec.fakechat.ui.whatsappchat.WhatsappChatActivity
import com.bribetec.fakechat.utility.setLocalImage

import java.io.File

class WhatsappConversationsAdapter(var context: Context) :
        BaseRecyclerViewAdapter<WhatsappConversation>() {

    var onConversationMenuClick: OnWhatsappConversationMenuClick

    init {
        // Throws ClassCastException at construction if the given context does not implement the
        // callback.
        onConversationMenuClick = context as OnWhatsappConversationMenuClick
    }


    override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
    ): BaseViewHolder {
        return ViewHolder(
                LayoutInflater.from(context)
                        .inflate(R.layout.item_whatsapp_conversation, parent, false)
        )
    }

    /**
     * Inner so the bind and menu code can reach the adapter's items and context.
     */
    inner class ViewHolder(view: View) : BaseViewHolder(view),
            View.OnCreateContextMenuListener {
        var parent = view.findViewById<View>(R.id.parent)
        var name = view.findViewById<TextView>(R.id.name)
        var lastMessage = view.findViewById<TextView >(R.id.last_message)
        var imageView = view.findViewById<ImageView>(R.id.image)

        init {
            // Registering on the row root lets a long press on it open the menu built in
            // onCreateContextMenu.
            parent.setOnCreateContextMenuListener(this)
        }

        override fun onBind(position: Int) {
            // The click listener below captures this bound conversation and its id.
            val conversation = items[position]
            name.text = conversation.user.userName
            // The image is set when a path exists; with no path the bundled avatar is shown.
            if (!conversation.user.userImage.isNullOrEmpty()) {
                imageView.setLocalImage(File(conversation.user.userImage))
            }
            else{
                imageView.setImageResource(R.drawable.avatar)
            }
            // Only the first message is shown. Type 1 shows its body and any other type shows
            // "Image". With no messages the preview is blank.
            if(conversation.messages.isNotEmpty()){
                // The element at index 0 supplies the preview, so the order of the messages list
                // decides which message is shown.
                if(conversation.messages[0].type==1){
                    lastMessage.text=conversation.messages[0].body
                }
                else{
                    lastMessage.text="Image"
                }
            }
            else{
                lastMessage.text=""
            }
            // Each bind replaces the previous listener, so a recycled row opens the conversation
            // it currently shows.
            parent.setOnClickListener {
                context.startActivity(
                        Intent(
                                context,
                                WhatsappChatActivity::class.java
                        )
                                .putExtra(
                                        "id",
                                        conversation.id
                                )
                )
            }
        }

        override fun onCreateContextMenu(
                menu: ContextMenu?,
                v: View?,
                menuInfo: ContextMenu.ContextMenuInfo?
        ) {
            // Both entries share group 0, order 0 and the row's view id, so each is told apart
            // only by its own click listener. The !! operators assume the framework passes a
            // non-null menu and view.
            menu!!.add(
                    0, v!!.id, 0,
                    context.getString(R.string.delete_conversation)
            )
                    .setOnMenuItemClickListener {
                        onConversationMenuClick.onConversationDeleteClick(
                                items[adapterPosition]
                        )
                        // Returning true marks the menu click as handled.
                        true
                    }
            menu.add(
                    0, v.id, 0,
                    context.getString(R.string.edit_conversation)
            )
                    .setOnMenuItemClickListener {
                        onConversationMenuClick.onConversationEditClick(
                                items[adapterPosition]
                        )
                        true
                    }
        }
    }
}
