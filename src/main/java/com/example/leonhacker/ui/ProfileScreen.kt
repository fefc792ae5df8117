/*
 * Shows and edits a profile on a single scrolling Compose screen. One effect loads the profile on
 * IO and then its avatar, and stores both in remembered state. Until the profile arrives, the
 * screen shows only a spinner and any load error. Once it is loaded, the header, the status
 * messages and three bordered sections are drawn from that state. The edit and password sections
 * each get their own state holders plus the shared coroutine scope and context. Tapping the avatar
 * or the Change photo link starts an upload that reports through the same note and error states.
 */
package com.example.leonhacker.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.leonhacker.data.Profile
import com.example.leonhacker.tap
import com.example.leonhacker.ui.theme.bg
import com.example.leonhacker.ui.theme.borderDim
import com.example.leonhacker.ui.theme.cyan
import com.example.leonhacker.ui.theme.surfaceDark
import com.example.leonhacker.ui.theme.surfaceVariantDark
import com.example.leonhacker.ui.theme.textMuted
import com.example.leonhacker.ui.theme.textPrimary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Profile: photo, name, username, email, bio and panels; edit name and bio, change photo and password. */
@Composable
fun ProfileScreen(onBack: () -> Unit) {
    // Taken once and passed to the loaders, the avatar upload and both form sections.
    val ctx = LocalContext.current
    // This scope is tied to this composition, so uploads and saves started from it are cancelled
    // when the screen leaves.
    val scope = rememberCoroutineScope()
    // It stays null while loading and after a failed load, which keeps the spinner branch on
    // screen.
    val profile = remember { mutableStateOf<Profile?>(null) }
    // These editable copies are filled from the loaded profile. The header keeps showing the
    // loaded values, not these.
    val name = remember { mutableStateOf("") }
    val bio = remember { mutableStateOf("") }
    val saving = remember { mutableStateOf(false) }
    // note carries success messages, shown in cyan, and err carries failures, shown in red. Both
    // are shared by the load, the upload and the edit section.
    val note = remember { mutableStateOf<String?>(null) }
    val err = remember { mutableStateOf<String?>(null) }
    // It is null until a photo loads or is uploaded. While it is null, the circle shows the name's
    // first letter instead.
    val avatar = remember { mutableStateOf<BitmapPainter?>(null) }
    // The password form keeps its own message and busy flag, so its progress and results stay
    // apart from the profile edit's.
    val current = remember { mutableStateOf("") }
    val newPassword = remember { mutableStateOf("") }
    val confirmPassword = remember { mutableStateOf("") }
    val passwordNote = remember { mutableStateOf<String?>(null) }
    val savingPassword = remember { mutableStateOf(false) }
    // GetContent returns a null uri when the user backs out of the picker, and in that case
    // nothing is uploaded.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) scope.launch { ctx.uploadPickedAvatar(uri, err, note, avatar) }
    }

    // It is keyed on Unit, so the load runs once each time the screen enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) {
        try {
            // The load runs on IO, and its results are written to state back on the effect's own
            // context.
            val p = withContext(Dispatchers.IO) { profileScreenLoad(ctx) }
            profile.value = p
            name.value = p.name
            // A null bio becomes an empty field.
            bio.value = p.bio ?: ""
            // The avatar is fetched only after the profile is stored, so the text appears first. A
            // null bitmap keeps the letter fallback. A failure here goes to err while the profile
            // stays on screen.
            p.avatar?.let { url -> withContext(Dispatchers.IO) { loadRemoteBitmap(ctx, url) }?.let { avatar.value = BitmapPainter(it) } }
        } catch (e: Exception) { err.value = e.message ?: "Failed" }
    }

    // The whole page scrolls, so all three sections can be reached on short screens.
    Column(Modifier.fillMaxSize().background(bg).padding(horizontal = 16.dp).verticalScroll(rememberScrollState())) {
        Spacer(Modifier.height(24.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            ArrowButton(Icons.Default.KeyboardArrowLeft, "Back", onBack)
            Spacer(Modifier.width(12.dp))
            Text("Profile", color = textPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.height(16.dp))
        val p = profile.value
        // This branch covers both a load still running and a failed load. After a failure, the
        // error shows above a spinner that keeps turning.
        if (p == null) {
            err.value?.let { Text(it, color = Color(0xFFF87171), fontSize = 12.sp) }
            Box(Modifier.fillMaxWidth().height(180.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = cyan) }
        } else {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // One modifier serves both the photo and its fallback, so either one is a round
                // 72dp target that opens the picker.
                val photo = Modifier.size(72.dp).clip(CircleShape).tap(onClick = profileImageAction(picker))
                val photoImage = avatar.value
                // Crop fills the circle without stretching photos that are not square.
                if (photoImage != null) Image(photoImage, "Profile photo", photo, contentScale = ContentScale.Crop)
                else Box(photo.background(surfaceVariantDark), contentAlignment = Alignment.Center) {
                    // take(1) on an empty name gives an empty string, which leaves the circle
                    // blank.
                    Text(p.name.take(1).uppercase(), color = textPrimary, fontSize = 28.sp, fontWeight = FontWeight.Bold)
                }
                Spacer(Modifier.width(14.dp))
                Column {
                    Text(p.name, color = textPrimary, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
                    Text("@${p.username}", color = cyan, fontSize = 12.sp)
                    Text(p.email, color = textMuted, fontSize = 12.sp)
                    Text("Change photo", color = cyan, fontSize = 12.sp, modifier = Modifier.padding(top = 4.dp).tap(onClick = profileImageAction(picker)))
                }
            }
            // This shows the loaded bio, so it changes only when profile is replaced.
            p.bio?.let { Text(it, color = textMuted, fontSize = 13.sp, modifier = Modifier.padding(top = 10.dp)) }
            note.value?.let { Text(it, color = cyan, fontSize = 12.sp, modifier = Modifier.padding(top = 10.dp)) }
            err.value?.let { Text(it, color = Color(0xFFF87171), fontSize = 12.sp, modifier = Modifier.padding(top = 10.dp)) }
            // Each section body is built by a helper and then invoked with the Section's
            // ColumnScope as its receiver.
            Section("Edit profile") { ProfileEditFields(name, bio, saving, scope, note, err, ctx, profile)(this) }
            Section("Change password") { PasswordFormContent(current, newPassword, confirmPassword, passwordNote, savingPassword, scope, ctx)(this) }
            Section("Panels") { ProfilePanelsContent(p)(this) }
        }
        Spacer(Modifier.height(40.dp))
    }
}

/**
 * Draws a 16dp gap and then a rounded, bordered card. clip comes before background so the fill
 * follows the rounded corners.
 */
@Composable
private fun Section(title: String, content: @Composable ColumnScope.() -> Unit) {
    Spacer(Modifier.height(16.dp))
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(surfaceDark)
            .border(1.dp, borderDim, RoundedCornerShape(12.dp)).padding(12.dp),
    ) {
        Text(title, color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(bottom = 10.dp))
        content()
    }
}

/** A labelled text field; [lines] above 1 makes it multi-line, [isPassword] hides what is typed. */
@Composable
internal fun Field(label: String, value: String, isPassword: Boolean = false, lines: Int = 1, onChange: (String) -> Unit) {
    // singleLine is true only when lines is 1, and minLines sets a multi-line field's starting
    // height. For example, lines = 4 opens four rows high. Password mode also asks for a password
    // keyboard as well as masking the text.
    OutlinedTextField(
        value = value, onValueChange = onChange, modifier = Modifier.fillMaxWidth(),
        label = { Text(label) },
        singleLine = lines == 1, minLines = lines,
        visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = if (isPassword) KeyboardType.Password else KeyboardType.Text),
        shape = RoundedCornerShape(12.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = textPrimary, unfocusedTextColor = textPrimary,
            cursorColor = cyan,
            focusedBorderColor = cyan, unfocusedBorderColor = borderDim,
            focusedLabelColor = cyan, unfocusedLabelColor = textMuted
        )
    )
}

@Composable
internal fun Body(text: String) {
    Text(text, color = textMuted, fontSize = 13.sp)
}
