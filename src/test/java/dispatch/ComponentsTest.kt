package dispatch

import apps.AppRegistry
import com.google.android.gms.tasks.TaskCompletionSource
import components.LazyCollection
import components.OptionalSlot
import firebase.AppHandle
import futures.CompletionHandle
import mediautil.ValueConsumer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import plugin.CorePlugin
import providers.ValueSource
import threads.PendingFuture
import java.io.IOException
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException

@RunWith(RobolectricTestRunner::class)
class ComponentsTest {
    @Test
    fun resetRemovesAppsAndPlugins() {
        AppHandle("first")
        CorePlugin.registry["core"] = Any()
        val task = TaskCompletionSource<Any?>()
        DispatchTask(15, CorePlugin(), task).run()
        assertTrue(AppRegistry.instances.isEmpty())
        assertTrue(CorePlugin.registry.isEmpty())
        assertTrue(task.task.isSuccessful)
    }

    @Test
    fun removingAnAppByName() {
        AppHandle("second")
        val task = TaskCompletionSource<Any?>()
        DispatchTask(16, "second", task).run()
        assertTrue(task.task.isSuccessful)
        assertNull(AppRegistry.instances["second"])

        val unknown = TaskCompletionSource<Any?>()
        DispatchTask(16, "second", unknown).run()
        assertTrue(unknown.task.exception is IllegalStateException)
    }

    @Test
    fun optionalSlotTakesOneProvider() {
        var handed: ValueSource<Any?>? = null
        val slot = OptionalSlot<Any?>(ValueConsumer { handed = it }, OptionalSlot.EMPTY)
        DispatchTask(20, slot, ValueSource { "value" }).run()
        assertEquals("value", slot.get())
        assertEquals("value", handed!!.get())
        assertNull(slot.handler)
        val second = assertThrows(IllegalStateException::class.java) { DispatchTask(20, slot, ValueSource { "other" }).run() }
        assertEquals("provide() can be called only once.", second.message)
    }

    @Test
    fun lazyCollectionReadsSourcesOnFirstRead() {
        val reads = mutableListOf<Int>()
        val lazy = LazyCollection<Any?>()
        DispatchTask(21, lazy, ValueSource { reads += 1; 1 }).run()
        assertEquals(listOf<Int>(), reads)
        assertEquals(setOf(1), lazy.get())
        DispatchTask(21, lazy, ValueSource { reads += 2; 2 }).run()
        assertEquals(listOf(1, 2), reads)
        assertEquals(setOf(1, 2), lazy.get())
    }

    @Test
    fun callableCompletesTheFuture() {
        val handle = CompletionHandle(PendingFuture())
        DispatchTask(23, Callable { "first" }, handle).run()
        DispatchTask(23, Callable { "second" }, handle).run()
        assertEquals("first", handle.future.get())

        val nullHandle = CompletionHandle(PendingFuture())
        DispatchTask(23, Callable { null }, nullHandle).run()
        assertTrue(nullHandle.future.isDone)
        assertNull(nullHandle.future.get())

        val failed = CompletionHandle(PendingFuture())
        DispatchTask(23, Callable { throw IOException("no data") }, failed).run()
        assertTrue(assertThrows(ExecutionException::class.java) { failed.future.get() }.cause is IOException)
    }
}
