/*
 * Edits one chat message received as a Parcelable extra and hands it back to the caller as an
 * activity result. Type 1 messages are edited as text; any other type hides the text field and
 * shows an image loaded from the file path stored in the body. Tapping the delivery area cycles
 * the status, and tapping the image opens ImagePicker, which writes the new path into filePath.
 * Save returns action "edit" and delete returns "delete", both with result code 100 and the
 * message under the "message" extra.
 */
package com.bribetec.fakechat.ui.editmessage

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

class EditMessageActivity : AppCompatActivity() {
    /**
     * Image path written into the body on save for type 2 messages; it is filled from the existing
     * body on load or from ImagePicker.
     */
    var filePath:String?=""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_message)
        val image=findViewById<ImageView>(R.id.image)
        val msg=findViewById<EditText>(R.id.msg)
        val save=findViewById<MaterialButton>(R.id.save)
        val delete=findViewById<MaterialButton>(R.id.delete)
        val time=findViewById<EditText>(R.id.time)
        val deliveryStatusLayout=findViewById<RelativeLayout>(R.id.delivery_status)
        val delivery1=findViewById<ImageView>(R.id.delivery_1)
        val delivery2=findViewById<ImageView>(R.id.delivery_2)
        val delivery3=findViewById<ImageView>(R.id.delivery_3)
        val adView = findViewById<AdView>(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
        // Both the extras bundle and the "message" extra must be present, or the !! throws and the
        // screen crashes on open.
        val message=intent.extras!!.getParcelable<Message>("message")!!
        if(message.type== 1){
            msg.visibility = View.VISIBLE;
            image.visibility = View.GONE;
            msg.setText(message.body)
        }else{
            msg.visibility = View.GONE;
            if(message.body.isNotEmpty()) {
                image.setLocalImage(File(message.body))
            }
        }
        // Only type 2 seeds filePath, so saving another non-text type leaves its body unchanged.
        if(message.type== 2 && message.body.isNotEmpty()){
            filePath=message.body
        }
        time.setText(message.date)
        // Only statuses 1 to 3 pick an icon; any other value leaves all three views as the layout
        // declares them.
        when(message.deliveryStatus){
            1->{
                delivery1.visibility= View.VISIBLE
                delivery2.visibility= View.GONE
                delivery3.visibility= View.GONE
            }
            2->{
                delivery1.visibility= View.GONE
                delivery2.visibility= View.VISIBLE
                delivery3.visibility= View.GONE
            }
            3->{
                delivery1.visibility= View.GONE
                delivery2.visibility= View.GONE
                delivery3.visibility= View.VISIBLE
            }
        }
        // Save mutates the received message object and returns it; the time field's text goes into
        // date without any format check.
        save.setOnClickListener {
            if(message.type== 1){
                message.body=msg.text.toString()
            }else if(message.type== 2){
                message.body=filePath!!
            }
            message.date=time.text.toString()
            val intent=Intent()
            intent.putExtra("action","edit")
            intent.putExtra("message",message)
            // Result code 100 is used instead of RESULT_OK, so the caller must test for 100 and
            // then read "action".
            setResult(100,intent)
            finish()

        }
        // Delete returns the message unchanged so the caller can tell which entry to remove.
        delete.setOnClickListener {
            val intent=Intent()
            intent.putExtra("action","delete")
            intent.putExtra("message",message)
            setResult(100,intent)
            finish()
        }

        // each tap cycles the delivery status 1 -> 2 -> 3 -> 1
        deliveryStatusLayout.setOnClickListener {
            when(message.deliveryStatus){
                1->{
                    delivery1.visibility= View.GONE
                    delivery2.visibility= View.VISIBLE
                    delivery3.visibility= View.GONE
                    message.deliveryStatus=2

                }
                2->{
                    delivery1.visibility= View.GONE
                    delivery2.visibility= View.GONE
                    delivery3.visibility= View.VISIBLE
                    message.deliveryStatus=3

                }
                3->{
                    delivery1.visibility= View.VISIBLE
                    delivery2.visibility= View.GONE
                    delivery3.visibility= View.GONE
                    message.deliveryStatus=1

                }

            }
        }
        image.setOnClickListener {
            ImagePicker.with(this)
                .start { resultCode, data ->
                if (resultCode == Activity.RESULT_OK) {
                    val filepath = ImagePicker.getFilePath(data)!!
                    filePath=filepath
                    image.setLocalImage(File(filepath))
                }
            }
        }
    }
}
