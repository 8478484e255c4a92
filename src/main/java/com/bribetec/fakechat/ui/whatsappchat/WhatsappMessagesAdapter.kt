/*
 * Binds a list of Message items into a chat-style RecyclerView using three row layouts: text rows
 * shared by both sides, and separate sent and received image rows. getItemViewType picks the row
 * id from the message's type and isMe flags, onCreateViewHolder inflates the matching layout, and
 * each holder's onBind reads items[position] and items[position - 1] to choose the spacing and
 * bubble shape. Because each row depends on the row before it, changing one message's isMe can
 * change how the next row should look. Tapping a text row or an image starts EditMessageActivity
 * for a result with request code 100.
 */
package com.bribetec.fakechat.ui.whatsappchat

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bribetec.fakechat.R
import com.bribetec.fakechat.data.entities.Message
import com.bribetec.fakechat.ui.base.BaseRecyclerViewAdapter
import com.bribetec.fakechat.ui.base.BaseViewHolder
import com.bribetec.fakechat.ui.editmessage.EditMessageActivity
import com.bribetec.fakechat.utility.setLocalImage

import java.io.File

/**
 * The context is used for inflating rows, for every dimension lookup and, cast to Activity, for
 * starting the editor.
 */
class WhatsappMessagesAdapter constructor(var context : Context): BaseRecyclerViewAdapter<Message>() {

    /**
     * These ids only need to be distinct within this adapter. Text rows from both sides share
     * TYPE_TEXT.
     */
    private val TYPE_TEXT = 1
    private val TYPE_SEND_IMAGE = 2
    private val TYPE_RECEIVE_IMAGE = 3
    /**
     * Every type other than 2 falls through to TYPE_TEXT, so an unknown type shows its body as
     * text.
     */
    override fun getItemViewType(position: Int): Int {
        return when(items[position].type){
            // message type 2 is an image
            2 ->{
                when (items[position].isMe) {
                    true -> {
                        TYPE_SEND_IMAGE
                    }
                    else -> {
                        TYPE_RECEIVE_IMAGE
                    }
                }
            }
            else ->{
                TYPE_TEXT
            }
        }
    }
    /**
     * Any id other than the two image ids, TYPE_TEXT included, inflates the text layout. Passing
     * attachToRoot as false leaves it to the RecyclerView to attach the row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when(viewType){
            TYPE_SEND_IMAGE ->{
                SendImageViewHolder(LayoutInflater.from(context).inflate(R.layout.item_whatsapp_image_send, parent,false))
            }
            TYPE_RECEIVE_IMAGE ->{
                ReceiveImageViewHolder(LayoutInflater.from(context).inflate(R.layout.item_whatsapp_image_receive, parent,false))
            }
            else ->{
                ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_whatsapp_text, parent,false))
            }
        }
    }
    /**
     * The bubble is laid out in three passes: side defaults, then a shape override based on the
     * previous row, then orientation by line count. Later passes overwrite values set by earlier
     * ones.
     */
    inner class ViewHolder constructor(view: View): BaseViewHolder(view){
        /**
         * These views are looked up once per holder and reused on every bind.
         */
        var timeTV : TextView = view.findViewById(R.id.timeTV)
        var chatTV : TextView = view.findViewById(R.id.chatTV)
        val container: LinearLayout = view.findViewById(R.id.container)
        val parent: LinearLayout = view.findViewById(R.id.parent)
        val deliveryStatus : RelativeLayout = view.findViewById(R.id.delivery_status)
        val delivery1 : ImageView = view.findViewById(R.id.delivery_1)
        val delivery2 : ImageView = view.findViewById(R.id.delivery_2)
        val delivery3 : ImageView = view.findViewById(R.id.delivery_3)
        override fun onBind(position: Int) {
            val message = items[position]
            chatTV.text = message.body
            timeTV.text = message.date
            // This is the container's own LayoutParams object, and it is edited in place below
            // rather than replaced.
            val params = container.layoutParams as LinearLayout.LayoutParams
            // Both branches reset gravity, tick visibility, both side margins and padding, because
            // a recycled holder still carries the values of the row it last showed.
            if(message.isMe){
                parent.gravity = Gravity.END
                deliveryStatus.visibility = View.VISIBLE
                params.marginStart = context.resources.getDimension(R.dimen._30sdp).toInt()
                params.marginEnd = context.resources.getDimension(R.dimen._10sdp).toInt()
                container.setPaddingRelative(
                    context.resources.getDimension(R.dimen._7sdp).toInt(),
                    context.resources.getDimension(R.dimen._4sdp).toInt() ,
                    context.resources.getDimension(R.dimen._5sdp).toInt() ,
                    context.resources.getDimension(R.dimen._4sdp).toInt() )
            }
            else{
                parent.gravity = Gravity.START
                deliveryStatus.visibility = View.GONE
                params.marginEnd = context.resources.getDimension(R.dimen._30sdp).toInt()
                params.marginStart = context.resources.getDimension(R.dimen._10sdp).toInt()
                container.setPaddingRelative(
                    context.resources.getDimension(R.dimen._7sdp).toInt(),
                    context.resources.getDimension(R.dimen._4sdp).toInt() ,
                    context.resources.getDimension(R.dimen._5sdp).toInt() ,
                    context.resources.getDimension(R.dimen._4sdp).toInt() )
            }
            // Example: a sent message after another sent one changes only the background and sets
            // a 1sdp top gap, so it keeps the 30sdp start and 10sdp end margins and the 7,4,5,4
            // padding from above. After a received one it switches to test2, with an 8sdp top gap,
            // 30sdp start, 5sdp end and 5,4,12,4 padding. The four branches cover every pairing,
            // so a background is always set.
            if(position > 0) {
                if (items[position - 1].isMe && message.isMe) {
                    container.setBackgroundResource(R.drawable.whatsapp_dark_shape)
                    params.topMargin = context.resources.getDimension(R.dimen._1sdp).toInt()
                }
                else if (!items[position - 1].isMe && !message.isMe) {
                    container.setBackgroundResource(R.drawable.whatsapp_shape)
                    params.topMargin = context.resources.getDimension(R.dimen._1sdp).toInt()
                }
                else if (message.isMe) {
                    container.setBackgroundResource(R.drawable.test2)
                    params.topMargin = context.resources.getDimension(R.dimen._8sdp).toInt()
                    params.marginStart = context.resources.getDimension(R.dimen._30sdp).toInt()
                    params.marginEnd = context.resources.getDimension(R.dimen._5sdp).toInt()
                    container.setPaddingRelative(
                        context.resources.getDimension(R.dimen._5sdp).toInt(),
                        context.resources.getDimension(R.dimen._4sdp).toInt() ,
                        context.resources.getDimension(R.dimen._12sdp).toInt() ,
                        context.resources.getDimension(R.dimen._4sdp).toInt() )
                }
                else if (!message.isMe) {
                    container.setBackgroundResource(R.drawable.test)
                    params.topMargin = context.resources.getDimension(R.dimen._8sdp).toInt()
                    params.marginEnd = context.resources.getDimension(R.dimen._30sdp).toInt()
                    params.marginStart = context.resources.getDimension(R.dimen._5sdp).toInt()
                    container.setPaddingRelative(
                        context.resources.getDimension(R.dimen._12sdp).toInt(),
                        context.resources.getDimension(R.dimen._4sdp).toInt() ,
                        context.resources.getDimension(R.dimen._5sdp).toInt() ,
                        context.resources.getDimension(R.dimen._4sdp).toInt() )
                }

            }
            else{
                // The first row gets the same shape, margins and padding as a change of sender,
                // but only a 1sdp top gap, whereas image rows use 8sdp at index 0.
                if (message.isMe) {
                    container.setBackgroundResource(R.drawable.test2)
                    params.topMargin = context.resources.getDimension(R.dimen._1sdp).toInt()
                    params.marginStart = context.resources.getDimension(R.dimen._30sdp).toInt()
                    params.marginEnd = context.resources.getDimension(R.dimen._5sdp).toInt()
                    container.setPaddingRelative(
                        context.resources.getDimension(R.dimen._5sdp).toInt(),
                        context.resources.getDimension(R.dimen._4sdp).toInt() ,
                        context.resources.getDimension(R.dimen._12sdp).toInt() ,
                        context.resources.getDimension(R.dimen._4sdp).toInt() )
                }
                else if (!message.isMe) {
                    params.topMargin = context.resources.getDimension(R.dimen._1sdp).toInt()
                    container.setBackgroundResource(R.drawable.test)
                    params.marginEnd = context.resources.getDimension(R.dimen._30sdp).toInt()
                    params.marginStart = context.resources.getDimension(R.dimen._5sdp).toInt()
                    container.setPaddingRelative(
                        context.resources.getDimension(R.dimen._12sdp).toInt(),
                        context.resources.getDimension(R.dimen._4sdp).toInt() ,
                        context.resources.getDimension(R.dimen._5sdp).toInt() ,
                        context.resources.getDimension(R.dimen._4sdp).toInt() )
                }
            }
            // lineCount comes from chatTV's layout. With more than one line, the container's
            // children stack vertically and the text fills the width. Otherwise the text takes the
            // width left beside its siblings through weight 1.
            if(chatTV.lineCount > 1){
                container.orientation = LinearLayout.VERTICAL
                // Weight 0 here cancels the weight 1 that single-line mode sets.
                chatTV.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,0f)

            }else{
                container.orientation = LinearLayout.HORIZONTAL
                chatTV.layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,1f)

            }

            // each delivery status 1..3 shows its own tick icon
            when(message.deliveryStatus){
                // Values outside 1..3 change none of the three icons, so they keep whatever
                // visibility the recycled row last had.
                1 -> {
                    delivery1.visibility = View.VISIBLE
                    delivery2.visibility = View.GONE
                    delivery3 .visibility = View.GONE
                }
                2 -> {
                    delivery1.visibility = View.GONE
                    delivery2.visibility = View.VISIBLE
                    delivery3 .visibility = View.GONE
                }
                3 -> {
                    delivery1.visibility = View.GONE
                    delivery2.visibility = View.GONE
                    delivery3 .visibility = View.VISIBLE
                }
            }


            // The cast to Activity throws ClassCastException if the adapter was built with any
            // other Context. The tapped message travels as the "message" extra, so Message must
            // match one of Intent's putExtra overloads, and the result comes back to that Activity
            // with request code 100.
            parent.setOnClickListener {
                (context as Activity).startActivityForResult(Intent(context, EditMessageActivity::class.java).putExtra("message", message), 100)
            }
        }
    }
    /**
     * Sent image row. The body is used as a local file path, and a null or empty body skips
     * loading, so the ImageView keeps whatever it showed before.
     */
    inner class SendImageViewHolder constructor(view: View): BaseViewHolder(view){
        var timeTV : TextView = view.findViewById(R.id.timeTV)
        var image : ImageView = view.findViewById(R.id.image)
        val container : RelativeLayout = view.findViewById(R.id.container)
        override fun onBind(position: Int) {
            val message = items[position]
            if (!message.body.isNullOrEmpty())
                image.setLocalImage(File(message.body))
            timeTV.text = message.date
            // Unlike text rows, only the image itself opens the editor here.
            image.setOnClickListener {
                (context as Activity).startActivityForResult(Intent(context, EditMessageActivity::class.java).putExtra("message", message), 100)
            }
            // Only topMargin is changed, so the side margins come from the inflated layout.
            val params = container.layoutParams as RelativeLayout.LayoutParams
            // The row at index 0 takes the 8sdp gap. From index 1 on, the gap is 1sdp when the
            // sender matches the previous row and 8sdp when it changes.
            if(position > 0) {
                // The last two branches together cover every change of sender, so any position
                // above 0 sets topMargin.
                if (items[position - 1].isMe && message.isMe) {
                    params.topMargin = context.resources.getDimension(R.dimen._1sdp).toInt()
                }
                else if (!items[position - 1].isMe && !message.isMe) {
                    params.topMargin = context.resources.getDimension(R.dimen._1sdp).toInt()
                }
                else if (message.isMe) {
                    params.topMargin = context.resources.getDimension(R.dimen._8sdp).toInt()
                }
                else if (!message.isMe) {
                    params.topMargin = context.resources.getDimension(R.dimen._8sdp).toInt()
                }

            }
            else{
                params.topMargin = context.resources.getDimension(R.dimen._8sdp).toInt()
            }
        }
    }
    /**
     * Received image row. Its binding matches SendImageViewHolder and differs only in the inflated
     * layout and in fetching params before the message.
     */
    inner class ReceiveImageViewHolder constructor(view: View): BaseViewHolder(view){
        var timeTV : TextView = view.findViewById(R.id.timeTV)
        var image : ImageView = view.findViewById(R.id.image)
        val container : RelativeLayout = view.findViewById(R.id.container)
        override fun onBind(position: Int) {
            val params = container.layoutParams as RelativeLayout.LayoutParams
            val message = items[position]
            // setLocalImage gets a File built from body, so an image message's body must hold a
            // path rather than chat text.
            if (!message.body.isNullOrEmpty())
                image.setLocalImage(File(message.body))
            timeTV.text = message.date
            // The listener captures this bind's message, and rebinding a recycled holder replaces
            // it with the new row's listener.
            image.setOnClickListener {
                (context as Activity).startActivityForResult(Intent(context, EditMessageActivity::class.java).putExtra("message", message), 100)
            }
            // This uses the same spacing rule as sent images: 8sdp for the first row or a change
            // of sender, and 1sdp otherwise.
            if(position > 0) {
                if (items[position - 1].isMe && message.isMe) {
                    params.topMargin = context.resources.getDimension(R.dimen._1sdp).toInt()
                }
                else if (!items[position - 1].isMe && !message.isMe) {
                    params.topMargin = context.resources.getDimension(R.dimen._1sdp).toInt()
                }
                else if (message.isMe) {
                    params.topMargin = context.resources.getDimension(R.dimen._8sdp).toInt()
                }
                else if (!message.isMe) {
                    params.topMargin = context.resources.getDimension(R.dimen._8sdp).toInt()
                }
            }
            else{
                params.topMargin = context.resources.getDimension(R.dimen._8sdp).toInt()
            }
        }
    }
}
