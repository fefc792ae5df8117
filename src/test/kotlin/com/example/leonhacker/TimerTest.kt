/*
 * Tests TimerService and TimerStore without waiting in real time. A ServiceController builds the
 * service, and deliver hands it each intent that TimerService's static calls asked Android to
 * start. timePasses shifts the stored timestamps backwards to simulate elapsed time. The tests
 * check the minutes logged on the stub server and how TimerStore.load treats a timer whose
 * heartbeat is stale.
 */
package com.example.leonhacker

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.example.leonhacker.data.Api
import com.example.leonhacker.data.NewHabit
import com.example.leonhacker.timer.TimerService
import com.example.leonhacker.timer.TimerStore
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

@RunWith(RobolectricTestRunner::class)
class TimerTest {
    private val ctx: Application = ApplicationProvider.getApplicationContext()
    private val svc: ServiceController<TimerService> = Robolectric.buildService(TimerService::class.java)
    /**
     * Incremented for each delivery, so every startCommand gets a new start id.
     */
    private var startId = 0

    @Before fun setUp() { Stub.reset(); Stub.signIn(ctx); svc.create() }

    /** Hands the intent that a TimerService call asked Android to start over to the service. */
    private fun deliver(call: () -> Unit) {
        call()
        // nextStartedService removes the intent from the shadow's queue, so each TimerService call
        // needs its own deliver.
        svc.withIntent(shadowOf(ctx).nextStartedService).startCommand(0, ++startId)
    }


    @Test fun startPauseResumeStopLogsTheRunningMinutes() {
        Api.createHabit(ctx, NewHabit("Study", "duration", target = 60.0))
        val id = Api.today(ctx).habits.single().id
        deliver { TimerService.start(ctx, id, "Study", null) }
        assertNotNull(shadowOf(svc.get()).lastForegroundNotification)
        // Ten minutes of running time.
        timePasses(ctx, Duration.ofMinutes(10))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))    // the heartbeat runs
        TimerStore.load(ctx)
        assertTrue(TimerStore.state.value!!.running)
        deliver { TimerService.pause(ctx) }
        timePasses(ctx, Duration.ofMinutes(30))                              // paused time does not count
        deliver { TimerService.resume(ctx) }
        timePasses(ctx, Duration.ofMinutes(5))
        deliver { TimerService.stop(ctx) }
        assertNull(TimerStore.state.value)
        // Waits up to 200 × 50 ms = 10 seconds for the service to stop itself.
        repeat(200) { if (!shadowOf(svc.get()).isStoppedBySelf) Thread.sleep(50) }
        assertTrue(shadowOf(svc.get()).isStoppedBySelf)
        // 10 running minutes + 5 running minutes = 15. The 30 paused minutes are excluded.
        assertEquals(15, Stub.server.day(Stub.EMAIL).getJSONArray("habits").getJSONObject(0).getInt("minutes"))
        TimerStore.load(ctx)
        assertNull(TimerStore.state.value)
    }

    @Test fun aRunningTimerWithAStaleHeartbeatLoadsAsInterrupted() {
        // Habit 42 is never created on the server. Only the store's handling of the timer is
        // tested.
        deliver { TimerService.start(ctx, 42, "Study", "2024-03-20") }
        deliver { TimerService.pause(ctx) }
        svc.destroy()                                          // the process dies: no more heartbeats
        timePasses(ctx, Duration.ofMinutes(5))
        TimerStore.load(ctx)                                   // a paused timer is kept
        assertEquals(42L, TimerStore.state.value!!.habitId)
        svc.create()
        deliver { TimerService.resume(ctx) }
        svc.destroy()
        // Running with a heartbeat 100 seconds old, the timer is treated as interrupted on load. A
        // paused timer with a 5-minute-old heartbeat was kept.
        timePasses(ctx, Duration.ofSeconds(100))
        TimerStore.load(ctx)
        assertNull(TimerStore.state.value)
        assertEquals("2024-03-20", TimerStore.interrupted.value!!.date)
        TimerStore.load(ctx)                                   // and it is gone from the store
        assertNull(TimerStore.state.value)
        // Clears the interrupted record that load set above.
        TimerStore.dismissInterrupted()
    }
}

/** Moves the stored timer back by [d], as if that much time had passed with no heartbeat. */
internal fun timePasses(ctx: Application, d: Duration) {
    // Requires a stored timer, since !! throws when there is none.
    val s = TimerStore.state.value!!
    // For a running timer, runningSinceMs moves back by d, so d counts as run time. For a paused
    // timer it is set to 0. The heartbeat moves back in both cases. Ten minutes, for example,
    // moves both 600000 ms earlier.
    TimerStore.save(ctx, s.copy(runningSinceMs = if (s.running) s.runningSinceMs - d.toMillis() else 0L, heartbeatMs = s.heartbeatMs - d.toMillis()))
}
