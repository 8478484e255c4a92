/*
 * Room data access for the two conversation tables, each with insert, fetch by id, list, update
 * and delete calls; update and delete match rows by primary key.
 */
package com.bribetec.fakechat.data.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

import com.bribetec.fakechat.data.entities.MessengerConversation
import com.bribetec.fakechat.data.entities.WhatsappConversation

@Dao
interface DAO {
    /**
     * With an autoGenerate id, passing id 0 lets SQLite assign the next id.
     */
    @Insert
    fun insertMessengerConversation(conversation: MessengerConversation?)

    @Query("SELECT * FROM messenger_conversations WHERE id = :id")
    fun getMessengerConversation(id: Int): MessengerConversation

    @Query("SELECT * FROM messenger_conversations ORDER BY id DESC")
    fun getMessengerConversations(): List<MessengerConversation>

    @Delete
    fun deleteMessengerConversation(conversation: MessengerConversation?)
    /**
     * The object must carry the stored id from an earlier read; an id with no row updates nothing.
     */
    @Update
    fun updateMessengerConversation(messengerConversation: MessengerConversation?)
    //whatsApp
@Insert
    fun insertWhatsappConversation(conversation: WhatsappConversation?)

    @Delete
    fun deleteWhatsappConversation(conversation: WhatsappConversation?)

    @Query("SELECT * FROM whatsapp_conversations ORDER BY id DESC")
    fun getWhatsappConversations(): List<WhatsappConversation>


    @Query("SELECT * FROM whatsapp_conversations WHERE id = :id")
    fun getWhatsappConversation(id: Int): WhatsappConversation

    @Update
    fun updateWhatsappConversation(whatsappConversation: WhatsappConversation?)
}
