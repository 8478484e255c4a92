package com.bribetec.fakechat.data.entities

import android.os.Parcelable

/**
 * Parcelable, so a whole conversation including its message list can travel in an Intent or
 * Bundle.
 */
@kotlinx.parcelize.Parcelize
data class WhatsappConversation(
    var id:Int=0,
    var user:User,
    var isOnline:Boolean,
    var statusText:String,
    var messages: List<Message>
): Parcelable
