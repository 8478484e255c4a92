package com.bribetec.fakechat

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bribetec.fakechat.data.db.ApplicationDB
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import java.io.File

fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun dao() = ApplicationDB.getInstance().appDatabase()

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
