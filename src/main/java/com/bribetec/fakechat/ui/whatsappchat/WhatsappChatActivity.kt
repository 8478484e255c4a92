/*
 * Shows one stored WhatsApp-style conversation, looked up in the database by the "id" intent
 * extra, and lets the user add text or image messages on either side and then saves each change.
 * The conversation's message list is kept newest-first, so every change inserts or edits that list
 * and then rebuilds the adapter from a reversed copy. The send and camera buttons open popup
 * menus, and onMenuItemClick sets messageType, filePath and isMe before updateMessages reads them
 * to build the new message. onActivityResult applies edit or delete results that come back with
 * result code 100, matching the message by id.
 */
package com.bribetec.fakechat.ui.whatsappchat

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.github.dhaval2404.imagepicker.ImagePicker
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.bribetec.fakechat.R
import com.bribetec.fakechat.data.db.ApplicationDB
import com.bribetec.fakechat.data.entities.Message
import com.bribetec.fakechat.data.entities.WhatsappConversation
import com.bribetec.fakechat.utility.setLocalImage
import de.hdodenhof.circleimageview.CircleImageView
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

class WhatsappChatActivity : AppCompatActivity(), PopupMenu.OnMenuItemClickListener {

    /**
     * Holds the working copy of the conversation; its messages list has the newest message at
     * index 0 and is written back whole to the database after each change.
     */
    lateinit var whatsappConversation: WhatsappConversation
    lateinit var recyclerView: RecyclerView
    /**
     * Built with a reference to this activity when the activity is constructed, before onCreate
     * runs.
     */
    var adapter = WhatsappMessagesAdapter(this)
    lateinit var editText:EditText
    /**
     * A value of 1 takes the message body from the input text, and any other value (2 after an
     * image pick) uses filePath instead.
     */
    var messageType = 1
    var filePath = ""
    /**
     * Chooses which side the next message appears on; onMenuItemClick sets it before calling
     * updateMessages.
     */
    var isMe = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_whatsapp_chat)
        window.statusBarColor = resources.getColor(R.color.whatsapp_dark)
        loadAD()
        val image = findViewById<CircleImageView>(R.id.image)
        val name = findViewById<TextView>(R.id.name)
        val back = findViewById<View>(R.id.back)
        recyclerView = findViewById<RecyclerView>(R.id.recycler)
        editText = findViewById<EditText>(R.id.edittext)
        val voice = findViewById<ImageView>(R.id.voice)
        val send = findViewById<ImageView>(R.id.send)
        val camera = findViewById<ImageView>(R.id.camera)
        val lastSeen = findViewById<TextView>(R.id.last_seen)
        back.setOnClickListener { onBackPressed() }
        recyclerView.adapter = adapter
        // Must run before anything that reads whatsappConversation; a missing "id" extra queries
        // id 0.
        whatsappConversation = getConversation()
        // The list is reversed for display, so stored [c, b, a] shows as a, b, c with the newest
        // message at the bottom.
        adapter.addItems(whatsappConversation.messages.reversed())
        name.text = whatsappConversation.user.userName
        if(!whatsappConversation.user.userImage.isNullOrEmpty()){
           image.setLocalImage(File(whatsappConversation.user.userImage))
        }


        // Online status wins over statusText, and with neither set the subtitle is hidden.
        if (whatsappConversation.isOnline) {
            lastSeen.visibility = View.VISIBLE
            lastSeen.setText(R.string.online_status)
        } else {
            if (!whatsappConversation.statusText.isNullOrEmpty()) {
                lastSeen.visibility = View.VISIBLE
                lastSeen.text = whatsappConversation.statusText
            } else {
                lastSeen.visibility = View.GONE
            }
        }

        // Show the voice button while the input is empty, the send button otherwise
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(sequence: CharSequence?, i: Int, i2: Int, i3: Int) {}
            override fun onTextChanged(sequence: CharSequence?, i: Int, i2: Int, i3: Int) {
                if (sequence == null || sequence.isEmpty()) {
                    voice.visibility = View.VISIBLE
                    send.visibility = View.GONE
                } else {
                    voice.visibility = View.GONE
                    send.visibility = View.VISIBLE
                }
            }

            override fun afterTextChanged(editable: Editable?) {}
        })

        // Send does not post the text directly; the chosen menu item decides the side, and
        // onMenuItemClick handles it.
        send.setOnClickListener { view ->
            val popup = PopupMenu(this, view)
            popup.setOnMenuItemClickListener(this@WhatsappChatActivity)
            popup.inflate(R.menu.popup_menu)
            popup.show()
        }

        // Same listener as the send menu, but this menu offers the image entries.
        camera.setOnClickListener { view ->
            val popup = PopupMenu(this, view , Gravity.CENTER)
            popup.setOnMenuItemClickListener(this@WhatsappChatActivity)
            popup.inflate(R.menu.popup_menu2)
            popup.show()
        }
        // Jumps to the newest message at the bottom; the guard skips scrolling to position -1 when
        // the list is empty.
        if(adapter.itemCount > 0){
            recyclerView.scrollToPosition(adapter.itemCount -1)
        }
    }

    /**
     * The interstitial is shown as soon as it loads, and a failed load is ignored.
     */
    private fun loadAD(){
        val adRequest: AdRequest = AdRequest.Builder().build()
        InterstitialAd.load(
            this,
            getString(R.string.full_ad),
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    interstitialAd.show(this@WhatsappChatActivity)
                }
            })
    }

    /**
     * Text items append at once, while image items append only after the picker returns RESULT_OK.
     * isMe is set before the picker opens, so a cancelled pick changes it but appends nothing. The
     * method returns true for handled items and false otherwise.
     */
    override fun onMenuItemClick(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.receive2 -> {
                isMe = false
                ImagePicker.with(this)
                    .start { resultCode, data ->
                        if (resultCode == Activity.RESULT_OK) {
                            filePath = ImagePicker.getFilePath(data)!!
                            messageType = 2
                            updateMessages()
                        }
                    }
            }
            R.id.receive -> {
                // Reset to 1 because an earlier image pick leaves messageType at 2.
                messageType = 1
                isMe = false
                updateMessages()
            }
            R.id.send -> {
                messageType = 1
                isMe = true
                updateMessages()
            }
            R.id.send2 -> {
                isMe = true
                ImagePicker.with(this)
                    .start { resultCode, data ->
                        if (resultCode == Activity.RESULT_OK) {
                            filePath = ImagePicker.getFilePath(data)!!
                            messageType = 2
                            updateMessages()
                        }
                    }
            }

            else -> {
                return false
            }
        }
        return true
    }

    private fun getConversation(): WhatsappConversation {
        return ApplicationDB.getInstance().dao().getWhatsappConversation(intent.extras?.getInt("id") ?: 0)
    }

    private fun updateMessages() {
        // For example, 21:05 formats as "09:05 PM", and the step below turns that into "9:05 PM";
        // Locale.ENGLISH keeps the AM/PM marker in English.
        val currentTime = SimpleDateFormat("hh:mm aaa", Locale.ENGLISH).format(Date())
        var finalTime = currentTime
        // Drop the leading zero of the hour
        if(currentTime.startsWith("0")){
             finalTime = currentTime.replaceFirst("0","")
        }
        // Inserting at index 0 keeps the newest-first order that the reversed display depends on.
        whatsappConversation.messages.add(
            0, Message(
                UUID.randomUUID().toString(),
                if (messageType == 1) editText.text.toString() else filePath,
                finalTime,
                isMe,
                false,
                false,
                messageType,
                    2
            )
        )
        // Clearing the input fires the text watcher, which brings the voice button back.
        editText.text.clear()
        // The adapter is rebuilt from the full reversed list instead of receiving one inserted
        // item, so it always mirrors the stored order.
        adapter.clearItems()
        adapter.addItems(whatsappConversation.messages.reversed())
        addMessage()
        if(adapter.itemCount > 0){
            recyclerView.scrollToPosition(adapter.itemCount -1)
        }
    }



    /**
     * Saves the whole conversation, including its message list, through the DAO update.
     */
    private fun addMessage(){
        ApplicationDB.getInstance().dao().updateWhatsappConversation(whatsappConversation)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result code 100 carries an "action" string and the affected Message; any other result
        // code is ignored.
        if(resultCode == 100){
            val action = data!!.getStringExtra("action")!!
            val message = data.getParcelableExtra<Message>("message")!!
            // Delete finds the stored message by id, removes it, rebuilds the adapter and saves
            // the conversation.
            if(action == "delete") {
                var position = -1
                for ((index,item) in whatsappConversation.messages.withIndex()) {
                    if (item.id == message.id) {
                        position = index
                        break
                    }
                }
                whatsappConversation.messages.removeAt(position)
                adapter.clearItems()
                adapter.addItems(whatsappConversation.messages.reversed())
                ApplicationDB.getInstance().dao().updateWhatsappConversation(whatsappConversation)
            }else if(action == "edit"){
                var position = -1
                for ((index,item) in whatsappConversation.messages.withIndex()) {
                    if (item.id == message.id) {
                        position = index
                        break
                    }
                }
                // The edited message replaces the old one at the same index, so its place in the
                // newest-first order stays the same.
                whatsappConversation.messages[position] = message
                adapter.clearItems()
                adapter.addItems(whatsappConversation.messages.reversed())
                ApplicationDB.getInstance().dao().updateWhatsappConversation(whatsappConversation)
            }
        }
    }
}
