package com.bribetec.fakechat

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.bribetec.fakechat.data.db.ApplicationDB
import com.bribetec.fakechat.data.entities.Message
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import java.io.File

fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun dao() = ApplicationDB.getInstance().dao()

/** A small PNG such as a gallery holds. */
fun imageFile(name: String): File {
    val file = File(RuntimeEnvironment.getApplication().cacheDir, name)
    file.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    return file
}

/** Answers the image pick that [activity] started last with [file], or cancels it when null. */
fun answerPick(activity: Activity, file: File?) {
    val pick = shadowOf(activity).nextStartedActivityForResult
    assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
    val data = file?.let { Intent().setData(Uri.fromFile(it)) }
    shadowOf(activity).receiveResult(pick.intent, if (file == null) Activity.RESULT_CANCELED else Activity.RESULT_OK, data)
}

/** Long-presses [row] and chooses the context menu item titled [title]. */
fun chooseFromContextMenu(row: View, title: String) {
    row.performLongClick()
    idle()
    val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
    val index = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == title }
    list.performItemClick(null, index, 0)
    idle()
}

/** Chooses item [id] in the popup menu shown last. */
fun choosePopupItem(id: Int) {
    ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(id, 0)
    idle()
}

fun RecyclerView.row(position: Int): View {
    idle()
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/** Hands [editor]'s result back to [chat], which started it. */
fun returnResult(chat: Activity, editor: Activity) {
    assertTrue(editor.isFinishing)
    shadowOf(chat).receiveResult(editor.intent, shadowOf(editor).resultCode, shadowOf(editor).resultIntent)
    idle()
}

/**
 * Fills a contact form as a user would (name, a picked image, the online switch flipped, status
 * text) and saves it; returns the picked file.
 */
fun fillContactForm(form: Activity, name: String, status: String): File {
    form.findViewById<EditText>(R.id.name).setText(name)
    form.findViewById<View>(R.id.image).performClick()
    val picked = imageFile("$name.png")
    answerPick(form, picked)
    val online = form.findViewById<CompoundButton>(R.id.online)
    online.performClick()
    assertEquals(if (online.isChecked) View.GONE else View.VISIBLE, form.findViewById<View>(R.id.status_layout).visibility)
    form.findViewById<EditText>(R.id.status_text).setText(status)
    form.findViewById<View>(R.id.save).performClick()
    assertTrue(form.isFinishing)
    return picked
}

/** Taps the message at [position] of [chat] and opens the editor it asks for with request code 100. */
fun openMessageEditor(chat: Activity, position: Int, editor: Class<out Activity>): Activity {
    chat.findViewById<RecyclerView>(R.id.recycler).row(position).findViewById<View>(R.id.parent).performClick()
    val request = shadowOf(chat).nextStartedActivityForResult
    assertEquals(100, request.requestCode)
    return Robolectric.buildActivity(editor, request.intent).setup().get()
}

/** Taps the delivery status of a message at status 1 four times, then saves. */
fun checkDeliveryCycle(editor: Activity) {
    val icons = listOf(R.id.delivery_1, R.id.delivery_2, R.id.delivery_3).map { editor.findViewById<View>(it) }
    for (status in listOf(2, 3, 1, 2)) {
        editor.findViewById<View>(R.id.delivery_status).performClick()
        assertEquals(listOf(1, 2, 3).map { if (it == status) View.VISIBLE else View.GONE }, icons.map { it.visibility })
    }
    editor.findViewById<View>(R.id.save).performClick()
    assertEquals(2, shadowOf(editor).resultIntent.getParcelableExtra<Message>("message")!!.deliveryStatus)
}
