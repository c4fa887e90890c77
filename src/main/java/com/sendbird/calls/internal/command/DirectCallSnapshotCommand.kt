/*
 * Pairs a call id with its snapshot, which may be null, as an internal command.
 */
package com.sendbird.calls.internal.command

import com.sendbird.calls.internal.model.DirectCallSnapshot

internal class DirectCallSnapshotCommand(
    internal val callId: String,
    internal val snapshot: DirectCallSnapshot?
) : InternalCommand
