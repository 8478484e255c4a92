/*
 * Edits a stored messenger conversation: it fills a form with the conversation's user name, photo,
 * online flag and status text, and writes the edited conversation back to the database when save
 * is pressed. The conversation arrives as a parcelable intent extra, and the screen closes itself
 * after saving. The online switch and an image picker update two fields, online and filePath. The
 * save handler reads those fields together with the text inputs.
 */
package com.bribetec.fakechat.ui.editmessengerchat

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
import com.bribetec.fakechat.data.entities.MessengerConversation
import com.bribetec.fakechat.data.entities.User
import com.bribetec.fakechat.utility.setLocalImage
import java.io.File

class EditMessengerChatActivity : AppCompatActivity() {

    /**
     * Mirrors the switch; the save handler reads this rather than the switch, so it only changes
     * through the checked-change listener.
     */
    var online = false
    lateinit var messengerConversation: MessengerConversation

    var filePath: String? = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_messenger_chat)
        val image = findViewById<ImageView>(R.id.image)
        val name = findViewById<TextInputEditText>(R.id.name)
        val save = findViewById<View>(R.id.save)
        val onlineEdit = findViewById<SwitchMaterial>(R.id.online)
        val statusText = findViewById<TextInputEditText>(R.id.status_text)
        val statusTextLayout = findViewById<TextInputLayout>(R.id.status_layout)

        val adView = findViewById<AdView>(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)


        // A missing "conversation" extra throws here, because of the non-null assertion, before
        // any field is shown.
        messengerConversation = intent.extras?.getParcelable("conversation")!!

        // This is registered before the switch is set from the stored value, so a stored true
        // fires it, sets online and hides the status field. A stored false is no change, so it
        // does not fire and online keeps its initial false.
        onlineEdit.setOnCheckedChangeListener { _, isChecked ->
            online = isChecked
            if (online) statusTextLayout.visibility = View.GONE else statusTextLayout.visibility =
                View.VISIBLE
        }

        name.setText(messengerConversation.user.userName)
        onlineEdit.isChecked = messengerConversation.isOnline
        statusText.setText(messengerConversation.statusText)


        // This starts from the saved image so that saving without picking a new photo keeps the
        // old one; an empty path skips loading.
        filePath = messengerConversation.user.userImage
        if (!filePath.isNullOrEmpty())
            image.setLocalImage(File(filePath))

        image.setOnClickListener {
            ImagePicker.with(this)
                .start { resultCode, data ->
                    when (resultCode) {
                        // Other result codes, such as a cancelled pick, are ignored and leave the
                        // previous path in place.
                        Activity.RESULT_OK -> {
                            val file = ImagePicker.getFile(data)
                            filePath = ImagePicker.getFilePath(data)!!
                            image.setLocalImage(file, false)
                        }
                    }
                }
        }

        save.setOnClickListener {
            val dao = ApplicationDB.getInstance().dao()
            // The conversation is rebuilt with the same conversation id and user id, and its
            // messages are carried over unchanged, so the update replaces only the name, image,
            // online flag and status text.
            val conversation = MessengerConversation(
                messengerConversation.id, User(
                    messengerConversation.user.id,
                    name.text.toString(),
                    filePath ?: ""
                ), online,
                statusText.text.toString(), messengerConversation.messages
            )
            dao.updateMessengerConversation(conversation)
            // Closes the editor once the update call has returned.
            onBackPressed()

        }

    }
}
