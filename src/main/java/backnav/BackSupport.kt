package backnav

import android.os.Build

object BackSupport {
    val level = Build.VERSION.SDK_INT
}
