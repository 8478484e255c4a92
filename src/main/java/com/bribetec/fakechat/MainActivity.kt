/*
 * Home screen that opens the Messenger or the WhatsApp conversation list, depending on which view
 * is tapped, and loads a banner ad into the layout's AdView.
 */
package com.bribetec.fakechat

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.bribetec.fakechat.ui.messengerconversations.MessengerConversationsActivity
import com.bribetec.fakechat.ui.whatsappconverations.WhatsappConversationsActivity

class MainActivity : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Each button starts its list activity with an explicit Intent that carries no extras.
        findViewById<View>(R.id.messenger).setOnClickListener {
            startActivity(
                Intent(
                    this, MessengerConversationsActivity::class.java
                )
            )
        }
        findViewById<View>(R.id.whatsapp).setOnClickListener {
            startActivity(
                Intent(
                    this, WhatsappConversationsActivity::class.java
                )
            )
        }
        // The request is built with default settings; loading starts after both click handlers are
        // set.
        findViewById<AdView>(R.id.adView).loadAd(AdRequest.Builder().build())
    }


}
