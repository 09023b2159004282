package app.download

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation

/** A labelled text field of a form that grows with its text (a profile's 昵称, 邮箱, 简介). */
@Composable
fun DrawField(value: String, label: String, onValueChange: (String) -> Unit) =
    OutlinedTextField(value, onValueChange, Modifier.fillMaxWidth(), label = { Text(label) })

/** A labelled one-line text field. */
@Composable
fun ShowFieldEditor(value: String, label: String, onValueChange: (String) -> Unit) =
    OutlinedTextField(value, onValueChange, Modifier.fillMaxWidth(), label = { Text(label) }, singleLine = true)

/** A one-line field of a sign-in form: the keyboard of [keyboardType], a password's text hidden. */
@Composable
fun AuthInputField(
    value: String,
    label: String,
    modifier: Modifier = Modifier,
    keyboardType: KeyboardType = KeyboardType.Text,
    enabled: Boolean = true,
    onValueChange: (String) -> Unit,
) = OutlinedTextField(
    value, onValueChange, modifier.fillMaxWidth(), enabled, label = { Text(label) }, singleLine = true,
    visualTransformation = if (keyboardType == KeyboardType.Password) PasswordVisualTransformation() else VisualTransformation.None,
    keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
)
