/*
 * Row of messenger_conversations: Room assigns the id on insert when it is left at 0, and the user
 * and messages columns are JSON text via the type converters.
 */
package com.bribetec.fakechat.data.entities

import android.os.Parcelable

import androidx.room.Entity
import androidx.room.PrimaryKey

import kotlinx.android.parcel.Parcelize

@Entity(
    tableName = "messenger_conversations"
)
@Parcelize
data class MessengerConversation(
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0,
    var user: User,
    var isOnline: Boolean,
    var statusText: String,
    var messages: MutableList<Message>
): Parcelable
