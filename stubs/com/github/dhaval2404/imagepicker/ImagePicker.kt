// Stand-in for the image picker library, which no registry here serves: it starts the system's
// image pick for a result, copies the picked image into a file of the app's own and hands that
// file's path to the caller's handler.
package com.github.dhaval2404.imagepicker

import android.app.Activity
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import java.io.File
import java.util.UUID

class ImagePicker private constructor(private val activity: ComponentActivity) {

    /** Calls [completionHandler] with the pick's result code and, on success, the copied file's data. */
    fun start(completionHandler: (resultCode: Int, data: Intent?) -> Unit) {
        lateinit var launcher: ActivityResultLauncher<Intent>
        launcher = activity.activityResultRegistry.register(
            "ImagePicker#" + UUID.randomUUID(), ActivityResultContracts.StartActivityForResult()
        ) { result ->
            launcher.unregister()
            val data = result.data
            val picked = data?.data
            if (result.resultCode == Activity.RESULT_OK && picked != null) {
                val file = File(activity.filesDir, "image_" + UUID.randomUUID())
                activity.contentResolver.openInputStream(picked)!!.use { input ->
                    file.outputStream().use { input.copyTo(it) }
                }
                data.putExtra(EXTRA_FILE_PATH, file.path)
            }
            completionHandler(result.resultCode, data)
        }
        launcher.launch(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"))
    }

    companion object {
        private const val EXTRA_FILE_PATH = "image_picker.file_path"

        fun with(activity: ComponentActivity) = ImagePicker(activity)

        fun getFile(data: Intent?): File? = getFilePath(data)?.let { File(it) }

        fun getFilePath(data: Intent?): String? = data?.getStringExtra(EXTRA_FILE_PATH)
    }
}
