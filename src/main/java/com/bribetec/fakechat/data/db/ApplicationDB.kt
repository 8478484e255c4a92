/*
 * Room database holding the Messenger and WhatsApp conversation tables; nested users and message
 * lists are stored as JSON text through the two registered converters, and getInstance builds it
 * from App.instance.
 */
package com.bribetec.fakechat.data.db

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

import com.bribetec.fakechat.App
import com.bribetec.fakechat.data.db.typeconvertors.MessageConverter
import com.bribetec.fakechat.data.db.typeconvertors.UserConverter
import com.bribetec.fakechat.data.entities.MessengerConversation
import com.bribetec.fakechat.data.entities.WhatsappConversation

@Database(
    entities = [MessengerConversation::class, WhatsappConversation::class], version = 1
)
@TypeConverters(MessageConverter::class, UserConverter::class)
abstract class ApplicationDB : RoomDatabase() {

    abstract fun dao(): DAO

    companion object {

        /**
         * Reads App.instance, so it works only after App.onCreate has set it; each call runs the
         * builder and returns a new database object, and allowMainThreadQueries lets DAO calls run
         * on the UI thread.
         */
        fun getInstance(): ApplicationDB {
            return Room.databaseBuilder(
                App.instance,
                ApplicationDB::class.java,
                "fake_chat-database"
            ).allowMainThreadQueries()
                .build()
        }
    }

}
