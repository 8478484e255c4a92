/*
 * Stores a User as a JSON string column through Gson and rebuilds it on read.
 */
package com.bribetec.fakechat.data.db.typeconvertors

import androidx.room.TypeConverter

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.bribetec.fakechat.data.entities.User

class UserConverter {
    val gson: Gson = Gson()

    @TypeConverter
    fun stringToUser(data: String?): User? {
        // A NULL column gives a null user.
        if (data == null) return null
        val type = object : TypeToken<User?>() {}.type
        return gson.fromJson(data, type)
    }

    @TypeConverter
    fun userToString(user: User?): String {
        // A null user is written as the text null.
        return gson.toJson(user)
    }
}
