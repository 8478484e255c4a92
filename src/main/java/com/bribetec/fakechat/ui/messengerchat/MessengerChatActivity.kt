/*
 * Shows one stored chat conversation, fetched by the "id" intent extra, as a list of messages, and
 * lets the user add text or image messages as either sent or received. Popup menus on the send,
 * camera and gallery buttons go to onMenuItemClick. It sets the shared fields isMe, messageType
 * and filePath, and updateMessages then reads them to build a Message. Every change rebuilds the
 * adapter from the conversation's list and writes the whole conversation back through the DAO.
 * Delete and edit results from another screen arrive through onActivityResult, and an interstitial
 * ad is requested when the screen is created.
 */
package com.bribetec.fakechat.ui.messengerchat

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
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
import com.bribetec.fakechat.data.entities.MessengerConversation
import com.bribetec.fakechat.utility.setLocalImage
import de.hdodenhof.circleimageview.CircleImageView
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

class MessengerChatActivity : AppCompatActivity(), PopupMenu.OnMenuItemClickListener {


    /**
     * Holds its messages newest first, because updateMessages inserts at index 0, so each adapter
     * refill passes a reversed copy to put the oldest at the top.
     */
    lateinit var messengerConversation: MessengerConversation
    lateinit var adapter: MessengerMessagesAdapter
    lateinit var recyclerView: RecyclerView
    lateinit var editText: EditText
    /**
     * Sender flag for the next message built by updateMessages, set by each menu branch before the
     * message is created.
     */
    var isMe: Boolean = false
    /**
     * Value 1 makes updateMessages use the typed text as content, and any other value uses
     * filePath; the image branches set it to 2.
     */
    var messageType = 1
    /**
     * Path returned by the image picker, read only when messageType is not 1.
     */
    var filePath: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_messenger_chat)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.WHITE
            val decorView: View = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        // The ad is shown as soon as it loads, so it can appear over this screen at any point
        // after creation.
        loadAD()
        val image: CircleImageView = findViewById(R.id.image)
        val name: TextView = findViewById(R.id.name)
        recyclerView = findViewById(R.id.recycler)
        editText = findViewById(R.id.edittext)
        val sendLike: ImageView = findViewById(R.id.sendLike)
        val sendBtn: ImageView = findViewById(R.id.sendBtn)
        val camera: ImageView = findViewById(R.id.camera)
        val galleryBtn: ImageView = findViewById(R.id.galleryBtn)
        val lastSeen: TextView = findViewById(R.id.last_seen)
        val onlineDot: ImageView = findViewById(R.id.onlineDot)
        val sdot: ImageView = findViewById(R.id.sdot)
        val back: View = findViewById(R.id.back)
        back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                onBackPressed()
            }

        })




        messengerConversation = getConversation()
        adapter = MessengerMessagesAdapter(this@MessengerChatActivity, messengerConversation.user.userImage)
        recyclerView.adapter = adapter
        // Reversed so the newest-first stored list shows oldest at top and newest at the bottom.
        adapter.addItems(messengerConversation.messages.reversed())
        name.text = messengerConversation.user.userName
        // A null or empty image path leaves the layout's default image in place.
        if ( !messengerConversation.user.userImage.isNullOrEmpty()) {
            image.setLocalImage(File(messengerConversation.user.userImage))
        }

        // Three states: online shows "active now" with both dots, offline with a status text shows
        // that text, and offline without one hides the label. sdot becomes INVISIBLE and keeps its
        // space, while onlineDot becomes GONE.
        if (messengerConversation.isOnline) {
            lastSeen.visibility = View.VISIBLE
            lastSeen.text = getString(R.string.active_now)
            onlineDot.visibility = View.VISIBLE
            sdot.visibility = View.VISIBLE
        } else {
            if (!messengerConversation.statusText.isNullOrEmpty()) {
                onlineDot.visibility = View.GONE
                sdot.visibility = View.INVISIBLE
                lastSeen.visibility = View.VISIBLE
                lastSeen.text = messengerConversation.statusText
            } else {
                onlineDot.visibility = View.GONE
                sdot.visibility = View.INVISIBLE
                lastSeen.visibility = View.GONE
            }
        }




        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Empty input shows the like icon and non-empty input shows the send icon; they sit in
            // the same place and swap visibility.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.isNullOrEmpty()) {
                    sendLike.visibility = View.VISIBLE
                    sendBtn.visibility = View.INVISIBLE
                } else {
                    sendLike.visibility = View.INVISIBLE
                    sendBtn.visibility = View.VISIBLE
                }

            }

            override fun afterTextChanged(s: Editable?) {


            }

        })

        // Sending does not happen directly: the popup's send or receive item decides the sender,
        // and onMenuItemClick handles the choice.
        sendBtn.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                val popup = PopupMenu(this@MessengerChatActivity, v)

                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(this@MessengerChatActivity)
                popup.inflate(R.menu.popup_menu)
                popup.show()
            }

        })

        camera.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val popup = PopupMenu(this@MessengerChatActivity, v,Gravity.CENTER)

                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(this@MessengerChatActivity)
                popup.inflate(R.menu.popup_menu2)
                popup.show()
            }
        })
        // Gallery uses the same menu as camera, so both reach the image branches of
        // onMenuItemClick.
        galleryBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val popup = PopupMenu(this@MessengerChatActivity, v,Gravity.CENTER)

                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(this@MessengerChatActivity)
                popup.inflate(R.menu.popup_menu2)
                popup.show()
            }
        })

        // Starts the view at the newest message, which is the last adapter position after the
        // reversal.
        if (adapter.itemCount > 0) {
            recyclerView.scrollToPosition(adapter.itemCount - 1)
        }


    }

    private fun loadAD() {

        val adRequest = AdRequest.Builder().build()
        // A load failure is ignored, so the screen works the same without an ad.
        InterstitialAd.load(this, getString(R.string.full_ad), adRequest, object : InterstitialAdLoadCallback() {

            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                interstitialAd.show(this@MessengerChatActivity)

            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            }
        })
    }

    /**
     * Text items call updateMessages at once. Image items set isMe right away, but set filePath
     * and messageType and add the message only when the picker later reports RESULT_OK. A
     * cancelled pick adds nothing but still leaves isMe changed. Unhandled items return false.
     */
    override fun onMenuItemClick(item: MenuItem?): Boolean {
        when (item!!.itemId) {
            R.id.send -> {
               isMe = true
                messageType = 1
                updateMessages()
                return true
            }
            R.id.receive -> {
                isMe = false
                messageType = 1
                updateMessages()
                return true
            }
            R.id.send2 -> {
                isMe = true
                ImagePicker.with(this)
                    .start { resultCode, data ->
                        when (resultCode) {
                            Activity.RESULT_OK -> {
                                filePath = ImagePicker.getFilePath(data)!!
                                messageType = 2
                                updateMessages()
                            }
                        }
                    }
                return true
            }
            R.id.receive2 -> {
                isMe = false
                ImagePicker.with(this)
                    .start { resultCode, data ->
                        when (resultCode) {
                            Activity.RESULT_OK -> {
                                filePath = ImagePicker.getFilePath(data)!!
                                messageType = 2
                                updateMessages()
                            }
                        }
                    }
                return true
            }


        }
        return false
    }

    private fun getConversation(): MessengerConversation {
        val database = ApplicationDB.getInstance().dao()
        // A missing extra falls back to id 0.
        return database.getMessengerConversation(intent.extras?.getInt("id") ?: 0)
    }

    @SuppressLint("SimpleDateFormat")
    private fun updateMessages() {
        // Twelve-hour time with an English AM/PM marker, e.g. 9:05 in the evening formats as
        // "09:05 PM".
        val sdf = SimpleDateFormat("hh:mm aaa", Locale.ENGLISH)
        var currentDateandTime = sdf.format(Date())
        // Drops only a leading zero: "09:05 PM" becomes "9:05 PM", while "10:05 AM" stays
        // unchanged.
        if (currentDateandTime.startsWith("0"))
            currentDateandTime = currentDateandTime.replaceFirst("0", "", false)
        // Inserting at 0 keeps the newest-first order the rest of the class relies on. Content is
        // the current input text for type 1, otherwise the picked file path.
        messengerConversation.messages.add(
            0,
            Message(
                UUID.randomUUID().toString(),
                if (messageType == 1) editText.text.toString() else filePath!!,
                currentDateandTime,
                isMe,
                false,
                false,
                messageType,
                2
            )
        )
        // Clearing the input also fires the TextWatcher, which brings back the like icon.
        editText.text.clear()
        // Full rebuild rather than a single insert, followed by saving and then scrolling to the
        // new last position.
        adapter.clearItems()
        adapter.addItems(messengerConversation.messages.reversed())
        addMessage()
        if (adapter.itemCount>0){
            recyclerView.scrollToPosition(adapter.itemCount - 1)
        }
    }

    /**
     * Saves the entire conversation object, messages included, rather than just the new message.
     */
    private fun addMessage() {
        val database = ApplicationDB.getInstance().dao()
        database.updateMessengerConversation(messengerConversation)
    }

    /**
     * Branches on resultCode 100 regardless of requestCode. The result must carry an "action"
     * string and a "message" Parcelable.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            100 -> {

                val action = data!!.getStringExtra("action")!!
                val message = data.getParcelableExtra<Message>("message")!!
                when (action) {
                    "delete" -> {
                        var index: Int = -1;
                        // Finds the first stored message whose id matches the returned one; later
                        // duplicates are skipped.
                        messengerConversation.messages.forEachIndexed { i, m ->
                            if (index == -1 && m.id == message.id) {
                                index = i;
                            }
                        }
                        messengerConversation.messages.removeAt(index)
                        adapter.clearItems()
                        adapter.addItems(messengerConversation.messages.reversed())
                        val database = ApplicationDB.getInstance().dao()
                        database.updateMessengerConversation(messengerConversation)
                    }
                    "edit" -> {
                        var index = -1;
                        messengerConversation.messages.forEachIndexed { i, m ->
                            if (index == -1 && m.id == message.id) {
                                index = i;
                            }
                        }
                        // Edit replaces the message at its existing index, so its position and
                        // order stay unchanged before the refill and save.
                        messengerConversation.messages.set(index,message)
                        adapter.clearItems()
                        adapter.addItems(messengerConversation.messages.reversed())
                        val database = ApplicationDB.getInstance().dao()
                        database.updateMessengerConversation(messengerConversation)
                    }
                }
            }
        }


    }
}
