/*
 * Stores the Application in a static field at startup so the database builder can reach a Context,
 * then builds the database.
 */
package com.bribetec.fakechat

import android.app.Application

import com.bribetec.fakechat.data.db.ApplicationDB

class App : Application() {

   companion object {
      lateinit var instance: Application
   }

   override fun onCreate() {
      super.onCreate()
      // Must run before ApplicationDB.getInstance, which reads App.instance.
      instance = this
      ApplicationDB.getInstance() // Initialize database
   }
}
