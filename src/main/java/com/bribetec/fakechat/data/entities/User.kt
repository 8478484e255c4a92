/*
 * Contact shown in a conversation, stored as JSON through UserConverter; an id is generated when
 * none is given.
 */
package com.bribetec.fakechat.data.entities

import android.os.Parcelable

import androidx.room.Entity
import androidx.room.PrimaryKey

import java.util.UUID

import kotlinx.android.parcel.Parcelize

@Entity
@Parcelize
data class User(
    @PrimaryKey
    var id: String? = UUID.randomUUID().toString(),
    var userName: String,
    var userImage: String,
    var isOnline: Int? = null,
    var lastSeen: String? = null
) : Parcelable {
    init {
        // Covers an explicit null id passed to the constructor, which the default value does not
        // replace.
        if (id == null) id = UUID.randomUUID().toString()
    }
}
