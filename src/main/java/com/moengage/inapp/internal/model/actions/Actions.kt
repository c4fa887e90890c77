package com.moengage.inapp.internal.model.actions

/**
 * What a widget does: dismiss the in-app, set a widget's text, or, on a rating change, run more
 * actions.
 */
internal sealed class Action {
    /**
     * Dismiss carries no data, so one instance serves every use.
     */
    object Dismiss : Action()

    /**
     * content is mutable and may start as null, so it can be filled in after creation.
     */
    class SetText(val widgetId: Int, var content: String? = null) : Action()

    /**
     * Holds the actions to run when the rating changes. They may be of any kind.
     */
    class RatingChange(val actions: List<Action>) : Action()
}
