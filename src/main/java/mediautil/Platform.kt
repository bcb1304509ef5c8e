package mediautil

import android.os.Build

object Platform {
    val apiLevel = Build.VERSION.SDK_INT
}
