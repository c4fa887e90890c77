/*
 * Enums the in-app models use for layout direction, nudge size, widget kinds, rating type, text
 * alignment, visibility, SDK control images and evaluation status codes.
 */
package com.moengage.inapp.internal.model.enums

import android.view.View

internal enum class Orientation { HORIZONTAL, VERTICAL }

/** A resizeable nudge's size: fullscreen or minimised. */
internal enum class DisplaySize { FULLSCREEN, MINIMISED }

internal enum class ViewType { TEXT, FEEDBACK_TEXT, BUTTON, IMAGE, VIDEO, RATING, CUSTOM_RATING, CLOSE_BUTTON }

internal enum class RatingType { STAR }

/** The SDK's own media controls, for their accessibility texts. */
internal enum class InAppStaticImageType { PLAY, PAUSE, MUTE, UNMUTE, FULLSCREEN, MINIMISE }

internal enum class EvaluationStatusCode { SUCCESS, GLOBAL_DELAY, CAMPAIGN_DELAY, MAX_COUNT, EXPIRY }

internal enum class TextAlignment { START, CENTER, END }

internal enum class Visibility {
    VISIBLE, INVISIBLE, GONE;

    /**
     * The when covers every constant with no else branch, so a new constant won't compile until it
     * is mapped to an Android View visibility value here.
     */
    fun toViewVisibility(): Int = when (this) {
        VISIBLE -> View.VISIBLE
        INVISIBLE -> View.INVISIBLE
        GONE -> View.GONE
    }
}
