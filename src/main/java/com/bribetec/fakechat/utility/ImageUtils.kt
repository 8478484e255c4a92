package com.bribetec.fakechat.utility

import android.graphics.BitmapFactory
import android.widget.ImageView

import java.io.File

/**
 * Shows a local image file. With useCache the view keeps what it already shows for the same file;
 * without it, as right after a new pick, the file is always read again.
 */
fun ImageView.setLocalImage(file: File?, useCache: Boolean = true) {
    if (file == null) return
    val shown = tag as? Pair<*, *>
    if (useCache && shown?.first == file.path && shown.second === drawable) return
    setImageBitmap(BitmapFactory.decodeFile(file.path))
    tag = file.path to drawable
}
