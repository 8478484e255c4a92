/*
 * Callbacks a host implements to act on the edit and delete entries of a conversation row's menu.
 */
package com.bribetec.fakechat.ui.messengerconversations

import com.bribetec.fakechat.data.entities.MessengerConversation

interface OnConversationMenuClick {
    fun onConversationEditClick(messengerConversation: MessengerConversation)
    fun onConversationDeleteClick(messengerConversation: MessengerConversation)
}
