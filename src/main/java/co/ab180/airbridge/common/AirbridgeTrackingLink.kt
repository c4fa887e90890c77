/*
 * Value holder for two nullable Uri links, compared field by field.
 */
package co.ab180.airbridge.common

import android.net.Uri

data class AirbridgeTrackingLink(val shortURL: Uri?, val qrcodeURL: Uri?)
