/*
 * Stores one chat conversation, with its user, online flag, status text and messages, as a Room
 * row that is also Parcelable.
 */
package com.bribetec.fakechat.data.entities

import android.os.Parcelable

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(
    tableName = "whatsapp_conversations"
)
@kotlinx.parcelize.Parcelize
data class WhatsappConversation(
    @PrimaryKey(autoGenerate = true)
    var id:Int=0,
    var user:User,
    var isOnline:Boolean,
    var statusText:String,
    var messages: MutableList<Message>
): Parcelable
