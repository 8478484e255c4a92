/*
 * Builds a new messenger conversation from a name, an optional picture, an online flag and status
 * text, then stores it through the application database. The image picker callback and the online
 * switch write into the activity fields filePath and online. The save handler reads those fields
 * when it builds the conversation. Saving inserts one MessengerConversation with an empty message
 * list and then leaves the screen through onBackPressed.
 */
package com.bribetec.fakechat.ui.messengernewchat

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
import java.util.Collections

class NewMessengerChatActivity : AppCompatActivity() {
    /**
     * Stays empty until the picker returns RESULT_OK, so a conversation saved without picking a
     * picture gets an empty path for its user.
     */
    var filePath = ""
    var online = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_messenger_chat)

        val image = findViewById<ImageView>(R.id.image)
        val name = findViewById<TextInputEditText>(R.id.name)
        val save = findViewById<View>(R.id.save)
        val onlineStatusSwitch = findViewById<SwitchMaterial>(R.id.online)
        val status = findViewById<TextInputEditText>(R.id.status_text)
        val statusLayout = findViewById<TextInputLayout>(R.id.status_layout)

        val adView = findViewById<AdView>(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)

        onlineStatusSwitch.setOnCheckedChangeListener { _, isChecked ->
            online = isChecked
            // Switching online on only hides the status field: its text is still read on save, so
            // text typed earlier is kept.
            if (isChecked) {
                statusLayout.visibility = View.GONE
            } else {
                statusLayout.visibility = View.VISIBLE
            }
        }
        image.setOnClickListener {
            ImagePicker.with(this)
                .start { resultCode, data ->
                    if (resultCode == Activity.RESULT_OK) {
                        val file = ImagePicker.getFile(data)
                        // Only the path is stored for saving; the File is used just to show the
                        // picked picture in the preview.
                        filePath = ImagePicker.getFilePath(data)!!
                        image.setLocalImage(file, false)
                    }
                }
        }
        save.setOnClickListener {
            val dao = ApplicationDB.getInstance().dao()
            dao.insertMessengerConversation(
                MessengerConversation(
                    0,
                    User(null, name.text.toString(), filePath, 1, null),
                    online,
                    status.text.toString(),
                    Collections.emptyList()
                )
            )
            // Called after the insert call returns, taking the user back to the previous screen.
            onBackPressed()
        }
    }
}
