package com.example.leonhacker

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.example.leonhacker.crash.LeonCrash
import com.example.leonhacker.data.Api
import com.example.leonhacker.data.NewHabit
import java.time.LocalDate
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApiTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()

    @Before fun setUp() { Stub.reset() }

    @Test fun offlineLogsWaitInTheOutboxAndARejectedOneIsDropped() {
        Stub.signIn(ctx)
        Api.createHabit(ctx, NewHabit("Read", "boolean"))
        val id = Api.today(ctx).habits.single().id
        Stub.server.stop()
        val offline = Api.log(ctx, id, "toggle")
        assertTrue(offline.offline)
        assertEquals(1, offline.pending)
        assertTrue(offline.habits.single().done)
        Api.log(ctx, 999, "toggle")                       // no such habit: the server will refuse it
        assertFalse(Api.flush(ctx))                       // still offline: both stay queued
        assertEquals(2, Api.pendingCount(ctx))
        Stub.server.start(Stub.port)
        assertTrue(Api.flush(ctx))
        assertEquals(0, Api.pendingCount(ctx))
        assertEquals(1, Stub.server.day(Stub.EMAIL).getInt("done"))
    }

    @Test fun aQueuedEditKeepsItsDayAndOutlivesARefusedToken() {
        Stub.signIn(ctx)
        Api.createHabit(ctx, NewHabit("Read", "boolean", activeFrom = "2020-01-01"))
        val id = Api.today(ctx).habits.single().id
        // The saved day is yesterday's: the phone went offline before midnight.
        val yesterday = LocalDate.now().minusDays(1)
        val prefs = ctx.getSharedPreferences("habit_tracker", Context.MODE_PRIVATE)
        val saved = JSONObject(prefs.getString("today_json", null)!!).put("date", yesterday.toString())
        prefs.edit().putString("today_json", saved.toString()).commit()
        Stub.server.stop()
        Api.log(ctx, id, "toggle")
        Stub.server.account(Stub.EMAIL).tokens.clear()      // the token was revoked meanwhile
        Stub.server.start(Stub.port)
        assertFalse(Api.flush(ctx))
        assertEquals(1, Api.pendingCount(ctx))
        Stub.signIn(ctx)
        assertTrue(Api.flush(ctx))
        assertEquals(1, Stub.server.day(Stub.EMAIL, yesterday).getInt("done"))
        assertEquals(0, Stub.server.day(Stub.EMAIL).getInt("done"))
    }

    @Test fun aCrashIsKeptUntilTheServerTakesIt() {
        Stub.server.stop()
        LeonCrash.log(IllegalStateException("boom"))
        Thread.sleep(500)
        Stub.server.start(Stub.port)
        LeonCrash.uploadPending()                        // what the next start does
        val deadline = System.currentTimeMillis() + 10_000
        while (Stub.server.crashes.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(50)
        val report = Stub.server.crashes.single().report
        assertEquals("java.lang.IllegalStateException", report.getString("exception"))
        assertEquals("boom", report.getString("message"))
        assertEquals("1.1.0", report.getString("version_name"))
    }
}
