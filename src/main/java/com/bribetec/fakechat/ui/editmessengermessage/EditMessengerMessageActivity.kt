/*
 * Edits one chat message and hands the result back to the screen that opened it, without touching
 * the database. The message comes from the "message" intent extra. Type 1 messages are edited as
 * text, and other types show an image whose path can be replaced through the image picker. Tapping
 * the delivery-status area changes the message object in place. Save or delete then returns that
 * object with result code 100 and an "action" extra of "edit" or "delete".
 */
package com.bribetec.fakechat.ui.editmessengermessage

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.github.dhaval2404.imagepicker.ImagePicker
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.material.button.MaterialButton
import com.bribetec.fakechat.R
import com.bribetec.fakechat.data.entities.Message
import com.bribetec.fakechat.utility.setLocalImage
import java.io.File

class EditMessengerMessageActivity : AppCompatActivity() {


    /**
     * Holds the image path returned on save for type 2 messages; it starts empty and is filled
     * from the message body or the picker.
     */
    var filePath: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_messanger_message)
        val imageView = findViewById<ImageView>(R.id.image)
        val msg = findViewById<EditText>(R.id.msg)
        val save = findViewById<MaterialButton>(R.id.save)
        val delete = findViewById<MaterialButton>(R.id.delete)
        val deliveryStatusLayout = findViewById<RelativeLayout>(R.id.delivery_status)
        val deliveryStatus1 = findViewById<ImageView>(R.id.delivery_1)
        val deliveryStatus2 = findViewById<ImageView>(R.id.delivery_2)
        val deliveryStatus3 = findViewById<ImageView>(R.id.delivery_3)

        val adView = findViewById<AdView>(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)

        // Throws if the extras or the "message" extra are missing.
        val message = intent.extras!!.getParcelable<Message>("message")!!

        if (message.type == 1) {
            msg.visibility = View.VISIBLE
            imageView.visibility = View.GONE
            msg.setText(message.body)
        } else {
            msg.visibility = View.GONE
            if (message.body.isNotEmpty())
                imageView.setLocalImage(File(message.body))


        }

        if (message.type == 2 && message.body.isNotEmpty())
            filePath = message.body

        // Shows exactly one of the three status icons; a status outside 1 to 3 leaves all three at
        // their layout visibility.
        when (message.deliveryStatus) {
            1 -> {
                deliveryStatus1.visibility = View.VISIBLE
                deliveryStatus2.visibility = View.GONE
                deliveryStatus3.visibility = View.GONE
            }
            2 -> {
                deliveryStatus1.visibility = View.GONE
                deliveryStatus2.visibility = View.VISIBLE
                deliveryStatus3.visibility = View.GONE

            }
            3 -> {
                deliveryStatus1.visibility = View.GONE
                deliveryStatus2.visibility = View.GONE
                deliveryStatus3.visibility = View.VISIBLE

            }
        }


        save.setOnClickListener {
            // A type 2 message takes filePath, which is never null here, so an image message with
            // no picked image is saved with an empty body; any other type keeps its body
            // unchanged.
            if (message.type == 1) message.body = msg.text.toString() else if (message.type == 2) {
                message.body = filePath!!
            }
            val intent = Intent()
            intent.putExtra("action", "edit")
            intent.putExtra("message", message)
            // The caller tells edit from delete only by the "action" extra, because both paths use
            // result code 100.
            setResult(100, intent)
            finish()

        }

        delete.setOnClickListener {
            val intent = Intent()
            intent.putExtra("action", "delete")
            // The returned message includes any delivery-status change made before delete was
            // pressed, since the cycling mutates this same object.
            intent.putExtra("message", message)
            setResult(100, intent)
            finish()
        }

        // Cycles the delivery status 1 -> 2 -> 3 -> 1
        deliveryStatusLayout.setOnClickListener {
            // Icons and the stored status change together, for example a tap at 3 shows the first
            // icon and stores 1; a status outside 1 to 3 matches no branch, so tapping does
            // nothing.
            when (message.deliveryStatus) {
                1 -> {
                    deliveryStatus1.visibility = View.GONE
                    deliveryStatus2.visibility = View.VISIBLE
                    deliveryStatus3.visibility = View.GONE
                    message.deliveryStatus = 2
                }
                2 -> {
                    deliveryStatus1.visibility = View.GONE
                    deliveryStatus2.visibility = View.GONE
                    deliveryStatus3.visibility = View.VISIBLE
                    message.deliveryStatus = 3
                }
                3 -> {
                    deliveryStatus1.visibility = View.VISIBLE
                    deliveryStatus2.visibility = View.GONE
                    deliveryStatus3.visibility = View.GONE
                    message.deliveryStatus = 1
                }
            }
        }

        imageView.setOnClickListener {
            ImagePicker.with(this)
                .start { resultCode, data ->
                    when (resultCode) {
                        Activity.RESULT_OK -> {
                            // Only a successful pick replaces the path; it takes effect on the
                            // message only when save is pressed.
                            filePath = ImagePicker.getFilePath(data)!!
                            imageView.setLocalImage(File(filePath))
                        }
                    }
                }
        }

    }
}
