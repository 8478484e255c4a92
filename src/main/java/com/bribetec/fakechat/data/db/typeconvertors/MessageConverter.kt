/*
 * Converts a conversation's message list to a JSON string for its database column and back, using
 * Gson.
 */
package com.bribetec.fakechat.data.db.typeconvertors

import androidx.room.TypeConverter

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.bribetec.fakechat.data.entities.Message

class MessageConverter {
    val gson: Gson = Gson()

    @TypeConverter
    fun stringToList(data: String?): List<Message> {
        // A NULL column reads back as an empty list, not null.
        if (data == null) return emptyList()
        // The TypeToken keeps the List<Message> element type, so Gson builds Message objects
        // instead of maps.
        val type = object : TypeToken<List<Message>>() {}.type
        return gson.fromJson(data, type)
    }

    @TypeConverter
    fun listToString(messages: List<Message>): String {
        return gson.toJson(messages)
    }
}
