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
    private val nameDelegate: MutableState<String>,
    private val bioDelegate: MutableState<String>,
    private val savingDelegate: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val noteDelegate: MutableState<String?>,
    private val errDelegate: MutableState<String?>,
    private val ctx: android.content.Context,
    private val profileDelegate: MutableState<Profile?>,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        // Keyed on the state object, so the same change handler is reused across recompositions
        // until another state is passed in.
        Field("Name", nameDelegate.value, onChange = remember(nameDelegate) { profileNameChanged(nameDelegate) })
        Spacer(Modifier.height(10.dp))
        Field("Bio", bioDelegate.value, lines = 2, onChange = remember(bioDelegate) { profileBioChanged(bioDelegate) })
        Spacer(Modifier.height(12.dp))
        // A new click handler is built on each recomposition; it reads all state when clicked, so
        // every instance acts the same.
        Button(
            onClick = ProfileSaveClick(scope, nameDelegate, savingDelegate, noteDelegate, errDelegate, ctx, bioDelegate, profileDelegate),
            modifier = Modifier.fillMaxWidth().height(46.dp),
            enabled = !savingDelegate.value, shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = cyan, contentColor = cyanInk),
            content = { ProfileSaveButtonContent(savingDelegate)(this) },
        )
    }
}
