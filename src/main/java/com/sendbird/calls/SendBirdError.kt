/*
 * Defines the integer error codes the calling SDK reports and turns each code into a readable
 * English message. All codes are Int constants on one object, so callers compare and pass them as
 * plain numbers. getErrorString is the single lookup, and the factory methods of SendBirdException
 * call it to fill an exception's message while keeping the code. Codes grouped under the
 * "exceptions" heading of the lookup, and any code the lookup does not list, resolve to an empty
 * message, so the caller's own text has to carry the meaning.
 */
package com.sendbird.calls

/**
 * A Kotlin object has exactly one instance, so nothing is constructed before use. Each const val
 * is a compile-time constant that Kotlin copies into the code that reads it.
 */
object SendBirdError {
    /**
     * These two dialing codes fall under the "dialing" branch of getErrorString: one for a caller
     * dialing their own user ID, the other for a dial canceled before its callback ran.
     */
    const val MY_USER_ID_NOT_ALLOWED = 1800101
    const val DIAL_CANCELED = 1800100

    /**
     * getErrorString maps the codes from here down to ERR_INVALID_ROOM to an empty message.
     * ERR_NOT_ALLOWED is not listed there and reaches the else branch, which is also empty. An
     * exception built for any of these codes therefore shows only the text the caller passes to
     * getSendBirdExceptionWithMessage.
     */
    const val ERR_INVALID_PARAMS = 400100
    const val ERR_NOT_FOUND = 400200
    const val ERR_UNIQUE_CONSTRAINT = 400201
    const val ERR_FREE_PLAN_ENDED = 400800
    const val ERR_MISSING_PARAMS = 400111
    const val ERR_SERVER_INTERNAL_ERROR = 1400999
    const val ERR_UNKNOWN_ERROR = 500999
    const val ERR_NOT_ALLOWED = 401120
    const val ERR_NOT_AUTHORIZED = 401121
    const val ERR_INVALID_CALL_STATUS = 1400101
    const val ERR_CALL_DOES_NOT_EXIST = 1400102
    const val ERR_CALLEE_DOES_NOT_EXIST = 1400103
    const val ERR_DIAL_MYSELF = 1400104
    const val ERR_NO_PERMISSION = 1400105
    const val ERR_CALLEE_NEVER_AUTHENTICATE = 1400106
    const val ERR_PARTICIPANTS_LIMIT_EXCEEDED_IN_ROOM = 1400120
    const val ERR_INVALID_PARTICIPANT_ID = 1400121
    const val ERR_CLIENT_ID_ALREADY_EXISTS = 1400122
    const val ERR_INVALID_REQUEST = 1400123
    const val ERR_ENDPOINT_TO_SEND_STREAM_ALREADY_EXISTS = 1400124
    const val ERR_INVALID_ROOM = 1400126

    // Errors requesting and receiving data from server
    const val ERR_REQUEST_FAILED = 1800200
    /**
     * Each code in this group has a fixed sentence in getErrorString.
     * getSendBirdExceptionWithMessage appends extra detail in parentheses after that sentence
     * instead of replacing it.
     */
    const val ERR_NO_RESPONSE_DUE_TO_TIMEOUT = 1800203
    const val ERR_REQUEST_FAILED_DUE_TO_WEBSOCKET_CONNECTION_LOST = 1800204
    const val ERR_WRONG_RESPONSE = 1800205
    const val ERR_QUERY_IN_PROGRESS = 1800206
    const val INTERNAL_SERVER_ERROR = 1800207
    const val ERR_MALFORMED_DATA = 1800208

    // Errors authenticating
    const val INVALID_PARAMETER_VALUE = 1800300
    /**
     * These two codes are the only ones whose message uses the invalidParameter argument.
     * getErrorString interpolates the parameter name into the text, and every other branch ignores
     * it.
     */
    const val INVALID_PARAMETER_TYPE = 1800301
    const val INSTANCE_NOT_INITIALIZED = 1800302
    const val USER_NOT_AUTHENTICATED = 1800303

    // Errors accessing local video view
    const val ERR_VIDEO_VIEW_NOT_READY = 1800601
    /**
     * These capture errors cover four cases: a video view snapshot requested on an audio call,
     * before the view is ready, or before the video call connects, and a failure to read the frame
     * from the stream.
     */
    const val ERR_CAPTURE_NOT_ALLOWED_ON_AUDIO_CALL = 1800600
    const val ERR_VIDEO_CALL_NOT_CONNECTED_YET = 1800602
    const val FAILED_TO_GET_IMAGE_FROM_THE_MEDIA_STREAM = 1800603

    // Errors to enter room
    const val ERR_PARTICIPANT_ALREADY_IN_ROOM = 1800700
    const val ERR_ENTERING_ROOM_STILL_IN_PROGRESS = 1800701
    const val ERR_PARTICIPANT_NOT_IN_ROOM = 1800702
    const val ERR_FAILED_TO_ESTABLISH_CONNECTION_TO_SEND_STREAM = 1800704
    const val ERR_FAILED_TO_ESTABLISH_CONNECTION_TO_RECEIVE_STREAM = 1800705
    const val ERR_LOCAL_PARTICIPANT_LOST_CONNECTION = 1800706

    // Camera/Audio device Errors
    const val ERR_CAMERA_SWITCH = 1800401
    /**
     * CAMERA_ALREADY_SWITCHING is declared after this pair. Declaration order has no effect,
     * because the lookup matches by value.
     */
    const val ERR_CHANGING_AUDIO_DEVICE = 1800402
    const val CAMERA_ALREADY_SWITCHING = 1800400

    // Media Recording Errors
    const val ERR_CALL_NOT_CONNECTED_YET = 1800610
    const val ERR_WRONG_RECORDING_TYPE_FOR_AUDIO_CALL = 1800611
    const val ERR_RECORDING_ALREADY_IN_PROGRESS = 1800612
    const val ERR_FAILED_TO_OPEN_FILE = 1800613
    const val ERR_FAILED_TO_START_RECORDING = 1800614
    const val ERR_FAILED_TO_STOP_RECORDING = 1800615
    const val ERR_NOT_SUPPORTED_OS_VERSION_FOR_RECORDING = 1800616
    /**
     * This code is declared among the recording codes, but it covers any media-streaming or
     * screen-capture action attempted while the call is on hold, as its message states.
     */
    const val ERR_MEDIA_STREAM_NOT_ALLOWED_ON_HOLD = 1800631

    // Screen share Errors
    const val ERR_SCREEN_SHARE_RESTRICTED_FROM_AUDIO_CALL = 1800620
    const val ERR_SCREEN_SHARE_REQUEST_BEFORE_CALL_IS_CONNECTED = 1800621
    const val ERR_SCREEN_SHARE_ALREADY_IN_PROGRESS = 1800622
    const val ERR_NO_SCREEN_SHARE_EXISTS = 1800623
    const val ERR_NOT_SUPPORTED_OS_VERSION_FOR_SCREEN_SHARE = 1800624

    // Hold Errors
    const val ERR_CALL_ALREADY_ON_HOLD = 1800801
    const val ERR_CALL_NOT_PUT_ON_HOLD_BY_LOCAL_USER = 1800802
    const val ERR_ANOTHER_CALL_IN_PROGRESS = 1800803

    @JvmOverloads
    internal fun getErrorString(errorCode: Int, invalidParameter: String = ""): String =
        when (errorCode) {
            /* exceptions */
            ERR_INVALID_PARAMS -> ""
            ERR_NOT_FOUND -> ""
            ERR_UNIQUE_CONSTRAINT -> ""
            ERR_FREE_PLAN_ENDED -> ""
            ERR_MISSING_PARAMS -> ""
            ERR_SERVER_INTERNAL_ERROR -> ""
            ERR_UNKNOWN_ERROR -> ""
            ERR_NOT_AUTHORIZED -> ""
            ERR_INVALID_CALL_STATUS -> ""
            ERR_CALL_DOES_NOT_EXIST -> ""
            ERR_CALLEE_DOES_NOT_EXIST -> ""
            ERR_DIAL_MYSELF -> ""
            ERR_NO_PERMISSION -> ""
            ERR_CALLEE_NEVER_AUTHENTICATE -> ""
            ERR_PARTICIPANTS_LIMIT_EXCEEDED_IN_ROOM -> ""
            ERR_INVALID_PARTICIPANT_ID -> ""
            ERR_CLIENT_ID_ALREADY_EXISTS -> ""
            ERR_INVALID_REQUEST -> ""
            ERR_ENDPOINT_TO_SEND_STREAM_ALREADY_EXISTS -> ""
            ERR_INVALID_ROOM -> ""

            /* requests to server/responses from server */
            ERR_REQUEST_FAILED ->
                "The http request failed."
            ERR_NO_RESPONSE_DUE_TO_TIMEOUT ->
                "The request failed to receive a response due to timeout."
            ERR_REQUEST_FAILED_DUE_TO_WEBSOCKET_CONNECTION_LOST ->
                "The request failed because the websocket connection is lost."
            ERR_WRONG_RESPONSE ->
                "The response contains an unexpected object type of data."
            ERR_QUERY_IN_PROGRESS ->
                "The previous query is still in progress."
            INTERNAL_SERVER_ERROR ->
                "An internal server error has occurred."
            ERR_MALFORMED_DATA ->
                "The data format of the response is invalid."
            /* authenticating request data */
            INVALID_PARAMETER_VALUE ->
                "$invalidParameter is an invalid or empty value."
            // With invalidParameter "userId", the branch above gives "userId is an invalid or
            // empty value." This is the text getSendBirdException(paramName) places in its
            // exception.
            INVALID_PARAMETER_TYPE ->
                "The data type of $invalidParameter is invalid."
            // getInitRuntimeException uses this same text, but it returns a plain RuntimeException
            // that does not carry the code.
            INSTANCE_NOT_INITIALIZED ->
                "SendBirdCall instance not initialized."
            USER_NOT_AUTHENTICATED ->
                "The user is not authenticated."

            /* camera/audio devices */
            CAMERA_ALREADY_SWITCHING ->
                "Camera is already switching."
            ERR_CAMERA_SWITCH ->
                "A camera switch error has occurred."
            ERR_CHANGING_AUDIO_DEVICE ->
                "An error occurred while changing audio device."

            /* accessing local video view */
            ERR_CAPTURE_NOT_ALLOWED_ON_AUDIO_CALL ->
                "Capturing a video view isn't allowed while on an audio call."
            ERR_VIDEO_VIEW_NOT_READY ->
                "A video view isn't ready to be captured."
            ERR_VIDEO_CALL_NOT_CONNECTED_YET ->
                "A video call isn't connected yet therefore can't capture a video view."
            FAILED_TO_GET_IMAGE_FROM_THE_MEDIA_STREAM ->
                "An error occurred while getting an image form the video stream."

            /* dialing */
            MY_USER_ID_NOT_ALLOWED ->
                "The caller can't dial their own user ID."

            // Here a dial was canceled before its callback ran, which is separate from the
            // server-side ERR_DIAL_MYSELF listed among the empty-message codes.
            DIAL_CANCELED ->
                "Call canceled before receiving a callback."

            /* to enter room */
            ERR_PARTICIPANT_ALREADY_IN_ROOM ->
                "The participant is trying to enter the same room they're already in."
            ERR_ENTERING_ROOM_STILL_IN_PROGRESS ->
                "The participant is trying to enter the room while the previous request is still in progress."
            ERR_PARTICIPANT_NOT_IN_ROOM ->
                "The participant is not in the room and the request can't be processed."

            // This code and the next differ only in stream direction: one for the outgoing media
            // connection, one for the incoming.
            ERR_FAILED_TO_ESTABLISH_CONNECTION_TO_SEND_STREAM ->
                "Couldn't establish a connection to send media streaming."
            ERR_FAILED_TO_ESTABLISH_CONNECTION_TO_RECEIVE_STREAM ->
                "Couldn't establish a connection to receive media streaming."
            ERR_LOCAL_PARTICIPANT_LOST_CONNECTION ->
                "The local participant exited the room due to lost connection."

            /* MediaRecorder */
            ERR_CALL_NOT_CONNECTED_YET ->
                "A call isn’t connected yet therefore can’t start media recording."
            ERR_WRONG_RECORDING_TYPE_FOR_AUDIO_CALL ->
                "A wrong recording type is selected in an audio call."
            ERR_RECORDING_ALREADY_IN_PROGRESS ->
                "An ongoing recording session is already in progress."
            ERR_FAILED_TO_OPEN_FILE ->
                "Couldn't open a recording file due to an error."
            ERR_FAILED_TO_START_RECORDING ->
                "Couldn't start a recording session due to an error."
            ERR_FAILED_TO_STOP_RECORDING ->
                "Coudln't stop a recording session due to an error."
            ERR_NOT_SUPPORTED_OS_VERSION_FOR_RECORDING ->
                "The operating system version doesn't support media recording."
            // This message applies to every on-hold media restriction, not only recording.
            ERR_MEDIA_STREAM_NOT_ALLOWED_ON_HOLD ->
                "Screen sharing or any other actions that need media streaming as well as capturing screen aren't allowed while a call is on hold."

            /* screen share */
            ERR_SCREEN_SHARE_RESTRICTED_FROM_AUDIO_CALL ->
                "Screen share is restricted from audio calls."
            ERR_SCREEN_SHARE_REQUEST_BEFORE_CALL_IS_CONNECTED ->
                "A call isn't connected yet, but the request for screen share has been made."
            ERR_SCREEN_SHARE_ALREADY_IN_PROGRESS ->
                "The user is trying to share the screen while the previous request is still in progress."
            ERR_NO_SCREEN_SHARE_EXISTS ->
                "Screen share doesn't exist but the request to stop sharing the screen has beem made."
            ERR_NOT_SUPPORTED_OS_VERSION_FOR_SCREEN_SHARE ->
                "The operating system version doesn't support screen share."

            /* hold */
            ERR_CALL_ALREADY_ON_HOLD ->
                "The call is already on hold. "
            // This code and the next both arise when removing a hold. The first applies when the
            // local user did not place the hold, and the second applies while a different call is
            // active.
            ERR_CALL_NOT_PUT_ON_HOLD_BY_LOCAL_USER ->
                "A local user cannot remove a hold from a call that the user had not put on hold. "
            ERR_ANOTHER_CALL_IN_PROGRESS ->
                "The active call is in progress. Cannot remove a hold from another call while there is an active call."

            else ->
                ""
        }
}
