/*
 * Collects a name, an optional photo and an online flag or status text for a new WhatsApp-style
 * conversation, then saves it to the local database. The switch listener and the image picker
 * callback write into the online and filePath fields, and the save handler reads both when it
 * builds the User and WhatsappConversation. A banner ad is requested when the screen starts.
 * Saving inserts the conversation with no messages and then leaves the screen.
 */
package com.bribetec.fakechat.ui.whatsappnewchat

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.github.dhaval2404.imagepicker.ImagePicker
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.bribetec.fakechat.R
import com.bribetec.fakechat.data.db.ApplicationDB
import com.bribetec.fakechat.data.entities.Message
import com.bribetec.fakechat.data.entities.User
import com.bribetec.fakechat.data.entities.WhatsappConversation
import com.bribetec.fakechat.utility.setLocalImage
import java.util.Collections

class NewWhatsappChatActivity : AppCompatActivity() {

    /**
     * Only the switch listener changes this, so if the switch is never toggled the conversation is
     * saved with false.
     */
    var online = false
    /**
     * Starts as an empty string and changes only after a successful pick, so a contact saved
     * without a photo gets an empty path.
     */
    var filePath: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_whatsapp_chat)
        val image = findViewById<ImageView>(R.id.image)
        val name = findViewById<TextInputEditText>(R.id.name)
        val save = findViewById<View>(R.id.save)
        val onlineSwitch = findViewById<SwitchMaterial>(R.id.online)
        val statusText = findViewById<TextInputEditText>(R.id.status_text)
        val statusLayout = findViewById<TextInputLayout>(R.id.status_layout)
        val adView: AdView = findViewById(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
        onlineSwitch.setOnCheckedChangeListener { _, isChecked ->
            online = isChecked
            // Hiding the status field does not clear it, so text typed before switching on is
            // still saved.
            if (isChecked) {
                statusLayout.visibility = View.GONE
            } else {
                statusLayout.visibility = View.VISIBLE
            }
        }
        image.setOnClickListener {
            ImagePicker.with(this)
                .start { resultCode, data ->
                    if (resultCode == RESULT_OK) {
                        val file = ImagePicker.getFile(data)
                        // The !! throws if the picker reports success but gives no path.
                        filePath = ImagePicker.getFilePath(data)!!
                        image.setLocalImage(file, false)
                    }
                }
        }

        save.setOnClickListener {
            val dao = ApplicationDB.getInstance().dao()
            // The contact is always stored with the user-level online flag set to 1
            val user = User(null, name.text.toString(), filePath ?: "", 1, null)
            // The message list starts empty and immutable, so this screen adds no messages.
            val conversation = WhatsappConversation(
                0,
                user,
                online,
                statusText.text.toString(),
                Collections.emptyList<Message>()
            )
            // The insert runs on the main thread inside the click handler and finishes before the
            // screen is left.
            dao.insertWhatsappConversation(conversation)
            onBackPressed()
        }
    }
}
