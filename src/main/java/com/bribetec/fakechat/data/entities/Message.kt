/*
 * Parcelable chat message; a conversation keeps a list of these as JSON inside its row.
 */
package com.bribetec.fakechat.data.entities

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class Message(
    var id: String,
    var body: String,
    var date: String,
    var isMe: Boolean,
    var isRemoved: Boolean,
    var isDeleted: Boolean,
    var type: Int,
    var deliveryStatus: Int
) : Parcelable {
}
