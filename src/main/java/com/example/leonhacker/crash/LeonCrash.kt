/*
 * Records exceptions as JSON files in app storage and posts them in batches to a configured URL.
 * init must run first: it sets the context that dir() needs, reads version info, installs an
 * uncaught-exception handler that chains to the previous one, and starts an upload. saveCrash
 * writes one file per throwable, named by time and a fingerprint prefix. uploadPending reads every
 * file in name order, sends them in one POST, and deletes them only on a 2xx response.
 */
package com.example.leonhacker.crash

import android.content.Context
import android.os.Build
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import kotlin.concurrent.thread
import org.json.JSONArray
import org.json.JSONObject

object LeonCrash {
    private const val DIR = "leon_crashes"
    /**
     * Set only by init; reading it earlier throws, which log swallows and uploadPending avoids by
     * returning on a null endpoint.
     */
    private lateinit var appContext: Context
    private var endpoint: String? = null
    @Volatile private var versionName = ""
    @Volatile private var versionCode = 0

    fun init(context: Context, ingestUrl: String) {
        appContext = context.applicationContext
        endpoint = ingestUrl
        try {
            val pi = appContext.packageManager.getPackageInfo(appContext.packageName, 0)
            versionName = pi.versionName ?: ""
            // longVersionCode exists from SDK 28 on, and toInt keeps only its lower 32 bits.
            @Suppress("DEPRECATION")
            versionCode = if (Build.VERSION.SDK_INT >= 28) pi.longVersionCode.toInt() else pi.versionCode
        } catch (_: Exception) { }

        val prev = Thread.getDefaultUncaughtExceptionHandler()
        // The previous handler still runs after the file is written, so the default crash
        // behaviour is kept, and a failing save cannot stop it.
        Thread.setDefaultUncaughtExceptionHandler { t, e ->
            try { saveCrash(e) } catch (_: Throwable) { }
            prev?.uncaughtException(t, e)
        }

        uploadPending()
    }

    fun log(e: Throwable) {
        try {
            saveCrash(e)
            uploadPending()
        } catch (_: Throwable) { }
    }

    private fun dir(): File = File(appContext.filesDir, DIR).apply { mkdirs() }

    private fun saveCrash(e: Throwable) {
        val sw = StringWriter()
        e.printStackTrace(PrintWriter(sw))
        val stack = sw.toString()
        val excClass = e.javaClass.name
        // Hashing the class name with the first six stack lines gives one fingerprint per throw
        // site; take(40) equals the full SHA-1 hex length.
        val fp = sha1("$excClass|${stack.lineSequence().take(6).joinToString("\n")}").take(40)
        val rec = JSONObject().apply {
            put("platform", "android")
            put("fingerprint", fp)
            put("exception", excClass)
            put("message", e.message ?: "")
            put("stacktrace", stack)
            put("version_name", versionName)
            put("version_code", versionCode)
            put("os", "Android ${Build.VERSION.RELEASE} (SDK ${Build.VERSION.SDK_INT})")
            put("device", "${Build.MANUFACTURER} ${Build.MODEL}")
        }
        // The millisecond prefix makes name order follow write order, which the sort in
        // uploadPending relies on.
        val f = File(dir(), "${System.currentTimeMillis()}-${fp.take(8)}.json")
        f.writeText(rec.toString())
    }

    fun uploadPending() {
        val url = endpoint ?: return
        // A daemon thread, so a pending upload never keeps the process alive. One upload runs at a
        // time, so two never send the same files.
        thread(isDaemon = true) { synchronized(this) {
            val files = dir().listFiles { f -> f.extension == "json" }?.sortedBy { it.name } ?: return@thread
            if (files.isEmpty()) return@thread
            val arr = JSONArray()
            for (f in files) {
                try { arr.put(JSONObject(f.readText())) } catch (_: Exception) { /* skip bad file */ }
            }
            // Every file failed to parse, so all are removed rather than retried on each call.
            if (arr.length() == 0) {
                files.forEach { it.delete() }
                return@thread
            }
            val ok = try {
                val body = JSONObject().put("crashes", arr).toString().toByteArray(Charsets.UTF_8)
                val conn = (URL(url).openConnection() as HttpURLConnection).apply {
                    requestMethod = "POST"
                    connectTimeout = 12_000
                    readTimeout = 12_000
                    doOutput = true
                    setRequestProperty("Content-Type", "application/json")
                    setRequestProperty("Accept", "application/json")
                }
                conn.outputStream.use { it.write(body) }
                val code = conn.responseCode
                conn.disconnect()
                // A non-2xx code or any exception leaves the files for the next call.
                code in 200..299
            } catch (_: Exception) { false }

            if (ok) files.forEach { it.delete() }
        } }
    }

    private fun sha1(s: String): String {
        val md = MessageDigest.getInstance("SHA-1")
        val bytes = md.digest(s.toByteArray(Charsets.UTF_8))
        // The %02x format keeps leading zeros, giving two hex digits per byte.
        return bytes.joinToString("") { "%02x".format(it) }
    }
}
