/*
 * Lets the user edit one WhatsApp-style conversation passed in the launching intent, then writes
 * it back to the database. Form fields are filled from that conversation, and the online switch
 * shows or hides the status field. The chosen image path and online flag are kept in fields so the
 * save handler can build the updated record from them.
 */
package com.bribetec.fakechat.ui.editwhatsappchat

import android.app.Activity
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
import com.bribetec.fakechat.data.entities.User
import com.bribetec.fakechat.data.entities.WhatsappConversation
import com.bribetec.fakechat.utility.setLocalImage
import java.io.File

class EditWhatsappChatActivity : AppCompatActivity() {
    /**
     * Set in onCreate from the "conversation" extra; its id, user id and messages are carried
     * unchanged into the saved copy.
     */
    lateinit var whatsappConversation: WhatsappConversation
    var online = false
    /**
     * Path of the avatar image. It starts as the stored user image, is replaced by the picker
     * result, and a null becomes "" when saving.
     */
    var filePath: String? = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_whatsapp_chat)

        val image = findViewById<ImageView>(R.id.image)
        val nameEdit = findViewById<TextInputEditText>(R.id.name)
        val save = findViewById<View>(R.id.save)
        val onlineSwitch = findViewById<SwitchMaterial>(R.id.online)
        val statusTextEdit = findViewById<TextInputEditText>(R.id.status_text)
        val statusLayout = findViewById<TextInputLayout>(R.id.status_layout)
        val adView = findViewById<AdView>(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
        // Requires a "conversation" parcelable extra; without it the !! throws and the screen
        // cannot open.
        whatsappConversation = intent.extras?.getParcelable<WhatsappConversation>("conversation")!!
        onlineSwitch.setOnCheckedChangeListener { _, isChecked ->
            online = isChecked
            if (isChecked) {
                statusLayout.visibility = View.GONE
            } else {
                statusLayout.visibility = View.VISIBLE
            }
        }
        // The listener is registered before this assignment, so setting the stored value also
        // updates online and the status field's visibility.
        onlineSwitch.isChecked = whatsappConversation.isOnline
        statusTextEdit.setText(whatsappConversation.statusText)
        nameEdit.setText(whatsappConversation.user.userName)
        filePath = whatsappConversation.user.userImage
        // Loads an image only when a stored path exists.
        if (!filePath.isNullOrEmpty()) image.setLocalImage(File(filePath))
        image.setOnClickListener {
            ImagePicker.with(this)
                    .start { resultCode, data ->
                        if (resultCode == Activity.RESULT_OK) {
                            val file = ImagePicker.getFile(data)
                            // Updating filePath here makes a later save store the newly picked
                            // image.
                            filePath = ImagePicker.getFilePath(data)!!
                            image.setLocalImage(file, false)

                        }
                    }

        }
        save.setOnClickListener {
            val database = ApplicationDB.getInstance().dao()
            // Builds a new conversation with the same ids and messages and the edited name, image,
            // online flag and status text.
            val conversation = WhatsappConversation(whatsappConversation.id,
                    User(whatsappConversation.user.id, nameEdit.text.toString(), filePath ?: ""),
                    online, statusTextEdit.text.toString(), whatsappConversation.messages)
            database.updateWhatsappConversation(conversation)
            // Leaves the screen after the update call.
            onBackPressed()
        }
    }


}
