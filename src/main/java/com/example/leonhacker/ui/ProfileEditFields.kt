/*
 * Renders the profile edit form inside a column: name and bio inputs bound to shared Compose
 * state, then a full-width save button. The button passes all the shared states to
 * ProfileSaveClick. It disables itself while the saving flag is set, and ProfileSaveButtonContent
 * swaps its label for a spinner during that time.
 */
package com.example.leonhacker.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.leonhacker.data.Profile
import com.example.leonhacker.ui.theme.cyan
import com.example.leonhacker.ui.theme.cyanInk

import kotlinx.coroutines.CoroutineScope

internal class ProfileEditFields(
    private val name: MutableState<String>,
    private val bio: MutableState<String>,
    private val saving: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val note: MutableState<String?>,
    private val err: MutableState<String?>,
    private val ctx: android.content.Context,
    private val profile: MutableState<Profile?>,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        // remember is keyed on the state object, so the same change handler survives
        // recompositions and is rebuilt only when a different name state is passed in.
        Field("Name", name.value, onChange = remember(name) { profileNameChanged(name) })
        Spacer(Modifier.height(10.dp))
        Field("Bio", bio.value, lines = 2, onChange = remember(bio) { profileBioChanged(bio) })
        Spacer(Modifier.height(12.dp))
        // enabled mirrors the saving flag, and ProfileSaveClick checks the same flag again, so a
        // click that lands during a save starts nothing.
        Button(
            onClick = ProfileSaveClick(scope, name, saving, note, err, ctx, bio, profile),
            modifier = Modifier.fillMaxWidth().height(46.dp),
            enabled = !saving.value, shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = cyan, contentColor = cyanInk),
            content = { ProfileSaveButtonContent(saving)(this) },
        )
    }
}
