/*
 * Callback contract a conversation row's context menu uses to ask its host to delete or edit that
 * conversation.
 */
package com.bribetec.fakechat.ui.whatsappconverations

import com.bribetec.fakechat.data.entities.WhatsappConversation

interface OnWhatsappConversationMenuClick {
    fun onConversationDeleteClick(whatsappConversation: WhatsappConversation)
    fun onConversationEditClick(whatsappConversation: WhatsappConversation)
}
