package com.moengage.core.internal.model.meta

import android.net.Uri
import android.os.Bundle

/**
 * This is a wrapper class to hold all required information from intent.
 */
internal data class IntentMetaData(val intentUri: Uri?, val intentExtras: Bundle?)
