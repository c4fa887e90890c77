package zendesk.messaging.android.internal.permissions.compose

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import kotlinx.collections.immutable.ImmutableList

@Composable
internal fun RuntimePermissionsHandler(
    permissionsList: ImmutableList<RuntimePermission>,
    onResult: (Set<Map.Entry<String, Boolean>>) -> Unit
) {
    val permissionsLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
        onResult = {
            onResult(it.entries)
        }
    )
    // The effect is keyed on the list, which compares by content, so recomposing with the same
    // permissions does not relaunch the request.
    LaunchedEffect(permissionsList) {
        val permissionsArray = permissionsList.map { it.permission }.toTypedArray()
        // Launching with an empty array is skipped, so onResult is not called when no permissions
        // are requested.
        if (permissionsArray.isNotEmpty()) {
            permissionsLauncher.launch(permissionsArray)
        }
    }
}
