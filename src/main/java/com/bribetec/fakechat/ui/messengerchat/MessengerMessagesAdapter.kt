/*
 * Shows a list of Message items as Messenger-style chat rows in a RecyclerView, using one of three
 * row layouts picked from each message's type and isMe flag. getItemViewType picks the view type,
 * and onCreateViewHolder inflates the matching layout and holder. Each holder's onBind then reads
 * items[position] from the base adapter to set the text or image, the alignment, the margins and
 * the delivery icons. Every holder shares the userImage path and draws it as the third delivery
 * icon. Tapping a row or an image starts EditMessengerMessageActivity for a result with request
 * code 100, passing the message under the "message" extra, so context must be an Activity.
 */
package com.bribetec.fakechat.ui.messengerchat

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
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
import com.bribetec.fakechat.ui.editmessengermessage.EditMessengerMessageActivity
import com.bribetec.fakechat.utility.setLocalImage

import java.io.File

/**
 * context is used to inflate rows, to read dimensions and, cast to Activity, to start the editor.
 * userImage is a local file path, and an empty string skips loading it.
 */
class MessengerMessagesAdapter(var context: Context, var userImage: String) :
    BaseRecyclerViewAdapter<Message>() {

    // View types: 1 = text, 2 = sent image, 3 = received image
    override fun getItemViewType(position: Int): Int {
        // Only type 2 is split by sender. Type 1 and any other value fall back to the text layout,
        // so a type 2 message with isMe false maps to 3 and a type 5 maps to 1.
        return when (items[position].type) {
            1 -> 1
            2 -> {
                if (items[position].isMe) {
                    2
                } else {
                    3
                }
            }
            else -> 1;


        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // These cases must match the values from getItemViewType. An unknown value inflates the
        // text layout, as type 1 does, so every call returns a holder.
        when (viewType) {
            1 -> {
                val v = LayoutInflater.from(context)
                    .inflate(R.layout.item_messenger_text, parent, false)
                return ViewHolder(v);
            }
            2 -> {
                val v = LayoutInflater.from(context)
                    .inflate(R.layout.item_messenger_image_send, parent, false)
                return SendImageViewHolder(v);
            }
            3 -> {
                val v = LayoutInflater.from(context)
                    .inflate(R.layout.item_messenger_image_receive, parent, false)
                return ReceiveImageViewHolder(v);
            }
            else -> {
                val v = LayoutInflater.from(context)
                    .inflate(R.layout.item_messenger_text, parent, false)
                return ViewHolder(v);

            }

        }
    }

    /**
     * Holder for text rows of both sides. Its views are found once when the holder is created and
     * reused across binds, so onBind sets gravity, margins, background and text color for both the
     * sent and the received case.
     */
    inner class ViewHolder(view: View) : BaseViewHolder(view) {
        var chatTV: TextView
        val container: LinearLayout
        val parent: LinearLayout
        val deliveryStatus: RelativeLayout
        val delivery1: ImageView
        val delivery2: ImageView
        val delivery3: ImageView

        init {
            chatTV = view.findViewById(R.id.chatTV)
            container = view.findViewById(R.id.container)

            this.parent = view.findViewById(R.id.parent)
            this.deliveryStatus = view.findViewById(R.id.delivery_status)

            this.delivery1 = view.findViewById(R.id.delivery_1)
            this.delivery2 = view.findViewById(R.id.delivery_2)
            this.delivery3 = view.findViewById(R.id.delivery_3)
        }

        override fun onBind(position: Int) {

            val m = items[position]
            chatTV.text = m.body
            // The margins are written into the container's existing LayoutParams, so the
            // container's parent in item_messenger_text must be a LinearLayout for this cast to
            // succeed.
            val lp = container.layoutParams as LinearLayout.LayoutParams
            // Sent messages align to the end with a wide start margin, and received ones align to
            // the start with a wide end margin. For example, isMe true gives a start margin of
            // _50sdp and an end margin of _5sdp, which pushes the bubble to the right.
            if (m.isMe) {
                this.parent.gravity = Gravity.END
                this.deliveryStatus.visibility = View.VISIBLE
                lp.marginStart =
                    context.resources.getDimension(R.dimen._50sdp).toInt()
                lp.marginEnd =
                    context.resources.getDimension(R.dimen._5sdp).toInt()
            } else {
                this.parent.gravity = Gravity.START
                this.deliveryStatus.visibility = View.GONE
                lp.marginEnd =
                    context.resources.getDimension(R.dimen._50sdp).toInt()
                lp.marginStart =
                    context.resources.getDimension(R.dimen._5sdp).toInt()
            }


            // Sent bubbles get the dark shape with white text, and received ones get the light
            // shape with black text.
            if (m.isMe) {
                container.setBackgroundResource(R.drawable.messenger_shape)
                chatTV.setTextColor(Color.WHITE)
            } else if (!m.isMe) {
                container.setBackgroundResource(R.drawable.messenger_shape_light)
                chatTV.setTextColor(Color.BLACK)
            }

            // For status 1, 2 or 3, exactly one of the three delivery icons is shown. Status 3
            // draws the userImage file as the icon and loads it only when the path is non-empty.
            when (m.deliveryStatus) {
                1 -> {
                    delivery1.visibility = View.VISIBLE
                    delivery2.visibility = View.GONE
                    delivery3.visibility = View.GONE

                }

                2 -> {
                    delivery1.visibility = View.GONE
                    delivery2.visibility = View.VISIBLE
                    delivery3.visibility = View.GONE
                }

                3 -> {
                    delivery1.visibility = View.GONE
                    delivery2.visibility = View.GONE
                    if (userImage.isNotEmpty()) {
                        delivery3.setLocalImage(File(userImage))
                    }
                    delivery3.visibility = View.VISIBLE
                }
            }

            // The listener captures the m of this bind, and rebinding replaces it. The calling
            // Activity receives the edit result with request code 100.
            parent.setOnClickListener {

                (context as Activity).startActivityForResult(
                    Intent(context, EditMessengerMessageActivity::class.java).putExtra(
                        "message",
                        m
                    ), 100
                )

            }


        }

    }


    /**
     * Holder for images received from the other side. Its layout has no delivery icons.
     */
    inner class ReceiveImageViewHolder(view: View) : BaseViewHolder(view) {
        var image: ImageView
        val container: LinearLayout


        init {
            this.image = view.findViewById(R.id.image)
            this.container = view.findViewById(R.id.container)
        }

        override fun onBind(position: Int) {
            // The container must sit in a RelativeLayout in item_messenger_image_receive for this
            // cast to succeed.
            val lp = container.layoutParams as RelativeLayout.LayoutParams
            val m = items[position]
            // An empty body skips loading, so the ImageView keeps its current drawable.
            if (m.body.isNotEmpty()) {
                image.setLocalImage(File(m.body))
            }


            image.setOnClickListener {

                (context as Activity).startActivityForResult(
                    Intent(context, EditMessengerMessageActivity::class.java).putExtra(
                        "message",
                        m
                    ), 100
                )

            }

            // The top margin depends on who sent the previous message: a previous isMe message
            // gives _5sdp, otherwise _10sdp. Positions 0 and 1 fail the position > 1 test, so
            // their margin is not set here.
            if (position > 1) {
                if (items[position - 1].isMe) {
                    lp.topMargin =
                        context.resources.getDimension(R.dimen._5sdp).toInt()
                } else if (!items[position - 1].isMe) {
                    lp.topMargin =
                        context.resources.getDimension(R.dimen._10sdp).toInt()
                }

            }

        }

    }


    inner class SendImageViewHolder(view: View) : BaseViewHolder(view) {
        var image: ImageView
        val delivery1: ImageView
        val delivery2: ImageView
        val delivery3: ImageView
        val container: LinearLayout


        override fun onBind(position: Int) {
            val m = items[position]
            if (m.body.isNotEmpty()) {
                image.setLocalImage(File(m.body))
            }

            // The container must sit in a RelativeLayout in item_messenger_image_send for this
            // cast to succeed.
            val lp = container.layoutParams as RelativeLayout.LayoutParams

            image.setOnClickListener {

                (context as Activity).startActivityForResult(
                    Intent(context, EditMessengerMessageActivity::class.java).putExtra(
                        "message",
                        m
                    ), 100
                )

            }
            // This uses the same spacing rule as received images: _5sdp after a message of mine
            // and _10sdp after one from the other side, applied only from position 2 on.
            if (position > 1) {
                if (items[position - 1].isMe) {
                    lp.topMargin =
                        context.resources.getDimension(R.dimen._5sdp).toInt()
                } else if (!items[position - 1].isMe) {
                    lp.topMargin =
                        context.resources.getDimension(R.dimen._10sdp).toInt()
                }

            }

            // Delivery status works as in the text row: status 1 or 2 shows the matching icon, and
            // status 3 shows the userImage file when its path is non-empty.
            when (m.deliveryStatus) {
                1 -> {
                    delivery1.visibility = View.VISIBLE
                    delivery2.visibility = View.GONE
                    delivery3.visibility = View.GONE

                }

                2 -> {
                    delivery1.visibility = View.GONE
                    delivery2.visibility = View.VISIBLE
                    delivery3.visibility = View.GONE
                }

                3 -> {
                    delivery1.visibility = View.GONE
                    delivery2.visibility = View.GONE
                    if (userImage.isNotEmpty()) {
                        delivery3.setLocalImage(File(userImage))
                    }
                    delivery3.visibility = View.VISIBLE
                }
            }

        }

        /**
         * This init block runs during construction even though it appears after onBind in the
         * source, so every view is assigned before any bind.
         */
        init {
            this.image = view.findViewById(R.id.image)
            this.delivery1 = view.findViewById(R.id.delivery_1)
            this.delivery2 = view.findViewById(R.id.delivery_2)
            this.delivery3 = view.findViewById(R.id.delivery_3)
            this.container = view.findViewById(R.id.container)
        }
    }

}
