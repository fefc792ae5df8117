/*
 * Shows the user's feedback threads as a list, a form for starting a new thread, and a single
 * thread with its replies. FeedbackScreen owns the list state and a reloadKey counter. Bumping
 * that counter re-runs the load effect, which happens after a thread is closed or a new thread is
 * sent. Opening a row replaces the whole screen with FeedbackThread, which keeps its own copy of
 * the item and swaps in the matching entry from a fresh load after marking it seen or sending a
 * reply. Both the form and the thread pick images through the system content picker and hold the
 * result in remembered state until it is sent or cleared.
 */
package com.example.leonhacker.ui

import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.example.leonhacker.data.FeedbackItem
import com.example.leonhacker.data.FeedbackMessage
import com.example.leonhacker.tap
import com.example.leonhacker.ui.theme.bg
import com.example.leonhacker.ui.theme.borderDim
import com.example.leonhacker.ui.theme.cyan
import com.example.leonhacker.ui.theme.cyanInk
import com.example.leonhacker.ui.theme.surfaceDark
import com.example.leonhacker.ui.theme.surfaceVariantDark
import com.example.leonhacker.ui.theme.textMuted
import com.example.leonhacker.ui.theme.textPrimary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Pairs of kind key and display label. The first pair is the form's default kind, and the thread
 * header maps a thread's kind key back to its label, showing the raw key when no pair matches.
 */
private val feedbackKinds = listOf("bug" to "Bug", "idea" to "Idea", "question" to "Question", "other" to "Other")
/**
 * Error text color shared by the list, the compose form and the thread view.
 */
private val red = Color(0xFFF87171)

/**
 * Feedback: your threads with the team, a form for a new one, and one thread at a time with its
 * replies.
 */
@Composable
fun FeedbackScreen(onBack: () -> Unit) {
    val ctx = LocalContext.current
    // Null means not loaded yet, which the body shows as a spinner; an empty list means loaded
    // with no threads.
    var items by remember { mutableStateOf<List<FeedbackItem>?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    // When set, the whole screen shows this thread instead of the list.
    var open by remember { mutableStateOf<FeedbackItem?>(null) }
    var composing by remember { mutableStateOf(false) }
    // Only incremented, to make the LaunchedEffect below run again; its value is never read for
    // anything else.
    var reloadKey by remember { mutableStateOf(0) }

    // Runs on entry and again whenever reloadKey changes. A failure leaves items as it was, so a
    // failed refresh keeps the old list under the error. A failure on the first load keeps items
    // null, so the spinner stays up.
    LaunchedEffect(reloadKey) {
        try {
            items = withContext(Dispatchers.IO) { feedbackScreenLoad(ctx) }
            // Cleared only after a successful load, so a later success hides an earlier error.
            error = null
        } catch (e: Exception) { error = e.message ?: "Failed" }
    }

    // While a thread is open, the list Scaffold is not composed at all, because of the early
    // return below.
    open?.let { item ->
        val close: () -> Unit = { open = null; reloadKey++ }
        // The system back press closes the thread instead of leaving the screen. Closing also
        // bumps reloadKey, so the list picks up changes in read state and status.
        BackHandler(onBack = close)
        FeedbackThread(item, close)
        return
    }

    // The add button is hidden while the form is open, so only one form can be open at a time.
    Scaffold(
        containerColor = bg,
        floatingActionButton = {
            if (!composing) FloatingActionButton(
                onClick = { composing = true },
                shape = RoundedCornerShape(16.dp),
                containerColor = cyan, contentColor = cyanInk,
            ) { Icon(Icons.Default.Add, "New feedback") }
        },
    ) { pad ->
        Column(Modifier.fillMaxSize().padding(pad).padding(horizontal = 16.dp).verticalScroll(rememberScrollState())) {
            Spacer(Modifier.height(24.dp))
            BackHeader("Feedback", "Bugs, ideas and questions; replies show up here", onBack)
            error?.let { Text(it, color = red, fontSize = 12.sp, modifier = Modifier.padding(top = 10.dp)) }
            Spacer(Modifier.height(16.dp))
            if (composing) {
                // A successful send closes the form and reloads the list; Cancel only closes it.
                FeedbackCompose(onSent = { composing = false; reloadKey++ }, onCancel = { composing = false })
                Spacer(Modifier.height(16.dp))
            }
            // Copied to a local val so the when branches can smart-cast it; a delegated state
            // property cannot be smart-cast.
            val list = items
            when {
                list == null -> Box(Modifier.fillMaxWidth().height(180.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = cyan)
                }
                list.isEmpty() -> Text("No feedback yet. Tap + to write to us.", color = textMuted, fontSize = 14.sp,
                    modifier = Modifier.padding(top = 40.dp).fillMaxWidth())
                else -> Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Each row opens its own item. The thread view works on that snapshot until
                    // its first fresh load arrives.
                    list.forEach { item -> ThreadRow(item) { open = item } }
                }
            }
            // Trailing space that lets the last row scroll up past the floating action button.
            Spacer(Modifier.height(100.dp))
        }
    }
}

/**
 * One card per thread, and the whole card is the tap target. Unread threads get a cyan border and
 * a leading dot. The status is cyan only when it is exactly "answered", and the preview is cut to
 * two lines.
 */
@Composable
private fun ThreadRow(item: FeedbackItem, onOpen: () -> Unit) {
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(surfaceDark)
            .border(1.dp, if (item.unread) cyan else borderDim, RoundedCornerShape(12.dp))
            .tap(onClick = onOpen).padding(12.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            if (item.unread) {
                Box(Modifier.size(8.dp).clip(CircleShape).background(cyan))
                Spacer(Modifier.width(8.dp))
            }
            // weight(1f) gives the subject all the width that is left, which keeps the status
            // pinned at the right edge.
            Text(item.subject, color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
            Text(item.status, color = if (item.status == "answered") cyan else textMuted, fontSize = 11.sp)
        }
        Text(item.preview, color = textMuted, fontSize = 12.sp, maxLines = 2, modifier = Modifier.padding(top = 4.dp))
    }
}

/**
 * Form for a new thread, with each field in its own remembered MutableState. The handler objects
 * receive those states so they can read or write them outside this composable. FeedbackSendClick
 * gets every field plus sending, err and onSent. A picked image is handled by
 * feedbackComposePickImage on a coroutine from this composable's scope.
 */
@Composable
private fun FeedbackCompose(onSent: () -> Unit, onCancel: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val kind = remember { mutableStateOf(feedbackKinds.first().first) }
    val subject = remember { mutableStateOf("") }
    val body = remember { mutableStateOf("") }
    // The image is kept three ways: raw bytes and MIME type for the upload, and a decoded painter
    // for the thumbnail. FeedbackClearShot receives all three.
    val shotBytes = remember { mutableStateOf<ByteArray?>(null) }
    val shotMime = remember { mutableStateOf<String?>(null) }
    val shotPreview = remember { mutableStateOf<BitmapPainter?>(null) }
    val sending = remember { mutableStateOf(false) }
    val err = remember { mutableStateOf<String?>(null) }
    // GetContent delivers null when the user leaves the picker without choosing, and then nothing
    // changes.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) scope.launch { feedbackComposePickImage(ctx, uri, shotBytes, shotMime, shotPreview, err) }
    }
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(surfaceDark)
            .border(1.dp, borderDim, RoundedCornerShape(12.dp)).padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text("New feedback", color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // A chip counts as selected when its key equals the current kind.
            feedbackKinds.forEach { (k, label) -> Chip(label, kind.value == k, FeedbackKindSelected(k, kind)) }
        }
        Field("Subject", subject.value, onChange = FeedbackSubjectChange(subject))
        Field("Message", body.value, lines = 4, onChange = FeedbackBodyChange(body))
        ShotRow(shotPreview.value, FeedbackPickImage(picker), FeedbackClearShot(shotBytes, shotMime, shotPreview))
        err.value?.let { Text(it, color = red, fontSize = 12.sp) }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Spacer(Modifier.weight(1f))
            // While a send is running, Cancel gets a no-op handler, so the form cannot be closed
            // during a send even though the button stays enabled.
            TextButton(onClick = if (sending.value) feedbackScreenNoop else onCancel) { Text("Cancel", color = textMuted) }
            // Disabled while sending; feedbackSendButtonContent also receives sending, so the
            // label can reflect it.
            Button(
                onClick = FeedbackSendClick(scope, subject, body, sending, err, onSent, ctx, kind, shotBytes, shotMime),
                enabled = !sending.value, shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = cyan, contentColor = cyanInk),
                content = feedbackSendButtonContent(sending),
            )
        }
    }
}

/** The attached image's thumbnail with a remove action, or an attach action when there is none. */
@Composable
private fun ShotRow(preview: BitmapPainter?, onPick: () -> Unit, onClear: () -> Unit) {
    if (preview == null) {
        TextButton(onClick = onPick) { Text("Attach screenshot", color = cyan) }
        return
    }
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Crop fills the 64dp square and cuts off the edges of the image instead of leaving bars.
        Image(preview, "Attached image", Modifier.size(64.dp).clip(RoundedCornerShape(8.dp)), contentScale = ContentScale.Crop)
        TextButton(onClick = onClear) { Text("Remove image", color = textMuted) }
    }
}

/**
 * Shows one thread. item starts as the snapshot from the list and is replaced by the matching
 * entry of each fresh load. If the thread is missing from a load, the current copy stays. A reply
 * can carry text, an image, or both.
 */
@Composable
private fun FeedbackThread(start: FeedbackItem, onBack: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    var item by remember { mutableStateOf(start) }
    var text by remember { mutableStateOf("") }
    val shotBytes = remember { mutableStateOf<ByteArray?>(null) }
    val shotPreview = remember { mutableStateOf<BitmapPainter?>(null) }
    val sending = remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    val fullMsg = remember { mutableStateOf<FeedbackMessage?>(null) }
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) scope.launch { feedbackThreadPickImage(ctx, uri, shotBytes, shotPreview) }
    }
    // Opening the thread marks its replies seen; the fresh copy then drops the unread mark.
    LaunchedEffect(start.id) {
        // Any failure here is swallowed. The thread stays on the snapshot it was opened with, and
        // no error is shown.
        try {
            val fresh = withContext(Dispatchers.IO) { feedbackThreadMarkSeen(ctx, start); feedbackThreadLoadFresh(ctx) }
            // The match is by id; if no entry matches, item keeps its current value.
            fresh.firstOrNull { it.id == start.id }?.let { item = it }
        } catch (_: Exception) {}
    }
    // Returns early while a send is running, or when there is neither trimmed text nor an image.
    // For example, "   " with no image returns here, but "   " with an image attached sends an
    // empty body.
    fun send() {
        val t = text.trim()
        if (sending.value || (t.isEmpty() && shotBytes.value == null)) return
        // Raised before the coroutine starts, so a second tap in the same frame hits the early
        // return.
        sending.value = true
        error = null
        scope.launch {
            try {
                // The send and the reload share one IO block, so a failed send skips the reload
                // and goes to the catch.
                val fresh = withContext(Dispatchers.IO) { feedbackThreadSend(ctx, item, t, shotBytes); feedbackThreadLoadFresh(ctx) }
                fresh.firstOrNull { it.id == item.id }?.let { item = it }
                // The inputs are cleared only after success. On failure the text and image stay
                // for another try.
                text = ""
                shotBytes.value = null
                shotPreview.value = null
            } catch (e: Exception) { error = e.message ?: "Failed" } finally { sending.value = false }
        }
    }

    // From top to bottom: header, then the message list taking all remaining height through
    // weight(1f), then the error, the attachment row and the reply field.
    Column(Modifier.fillMaxSize().background(bg).padding(horizontal = 16.dp)) {
        Spacer(Modifier.height(24.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            ArrowButton(Icons.Default.KeyboardArrowLeft, "Back", onBack)
            Spacer(Modifier.width(12.dp))
            Column {
                Text(item.subject, color = textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold, maxLines = 2)
                // Kind label, status and created value on one line, for example "Bug · answered ·
                // " followed by item.created.
                Text("${feedbackKinds.firstOrNull { it.first == item.kind }?.second ?: item.kind} · ${item.status} · ${item.created}", color = textMuted, fontSize = 12.sp)
            }
        }
        Column(
            Modifier.weight(1f).fillMaxWidth().padding(vertical = 12.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Tapping a bubble's image stores that message in fullMsg, which opens the dialog at
            // the bottom.
            item.messages.forEach { m -> MessageBubble(m) { fullMsg.value = m } }
        }
        error?.let { Text(it, color = red, fontSize = 12.sp) }
        // Clearing resets the bytes and the preview together. send() checks shotBytes, not the
        // preview.
        ShotRow(shotPreview.value, FeedbackPickImage(picker)) { shotBytes.value = null; shotPreview.value = null }
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(bottom = 12.dp)) {
            // The box takes the row's remaining width, leaving room for the Send button.
            Box(Modifier.weight(1f)) { Field("Reply", text) { text = it } }
            Spacer(Modifier.width(8.dp))
            Button(
                onClick = { send() }, enabled = !sending.value, shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = cyan, contentColor = cyanInk),
                content = feedbackSendButtonContent(sending),
            )
        }
    }
    // The full-size dialog appears only when the chosen message has an image. Dismissing the
    // dialog and tapping the image both use the handler from feedbackThreadClearFullMsg.
    fullMsg.value?.image?.let { url ->
        Dialog(onDismissRequest = feedbackThreadClearFullMsg(fullMsg)) {
            RemoteImage(url, "Full image", Modifier.fillMaxWidth().tap(onClick = feedbackThreadClearFullMsg(fullMsg)))
        }
    }
}

/**
 * The user's own messages align right with the avatar after the bubble; other messages align left
 * with the avatar before it. Admin messages get a tinted cyan background and a cyan header. An
 * empty body is skipped, so an image-only message shows just the header and the image.
 */
@Composable
private fun MessageBubble(m: FeedbackMessage, onImage: () -> Unit) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = if (m.mine) Arrangement.End else Arrangement.Start) {
        if (!m.mine) {
            Avatar(m)
            Spacer(Modifier.width(8.dp))
        }
        // Width capped at 280dp so long text wraps inside the bubble.
        Column(
            Modifier.widthIn(max = 280.dp).clip(RoundedCornerShape(12.dp))
                .background(if (m.admin) cyan.copy(alpha = 0.12f) else surfaceVariantDark).padding(10.dp),
        ) {
            Text("${m.from} · ${m.at}", color = if (m.admin) cyan else textMuted, fontSize = 11.sp)
            if (m.body.isNotEmpty()) Text(m.body, color = textPrimary, fontSize = 14.sp, modifier = Modifier.padding(top = 2.dp))
            m.image?.let {
                RemoteImage(it, "Image from ${m.from}", Modifier.padding(top = 6.dp).size(160.dp).clip(RoundedCornerShape(8.dp)).tap(onClick = onImage))
            }
        }
        if (m.mine) {
            Spacer(Modifier.width(8.dp))
            Avatar(m)
        }
    }
}

/**
 * Shows the remote image when the message has an avatar URL. Otherwise it draws a filled circle
 * with the sender's first character upper-cased, so "mira" shows "M". The circle is cyan for
 * admins.
 */
@Composable
private fun Avatar(m: FeedbackMessage) {
    val mod = Modifier.size(28.dp).clip(CircleShape)
    val url = m.avatar
    if (url != null) RemoteImage(url, null, mod)
    else Box(mod.background(if (m.admin) cyan else surfaceVariantDark), contentAlignment = Alignment.Center) {
        Text(m.from.take(1).uppercase(), color = if (m.admin) cyanInk else textPrimary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
}
