package threads

import android.os.StrictMode
import dispatch.DispatchTask
import java.util.concurrent.ThreadFactory

class ThreadSettings(val priority: Int, val threadPolicy: StrictMode.ThreadPolicy?) : ThreadFactory {
    override fun newThread(r: Runnable) = Thread(DispatchTask(22, this, r))
}
