package com.cymezo.baselib.state

/**
 * The state of one list request as a screen shows it. Codes: 1 loading, 2 error, 3 finished,
 * 4 no data, 5 data loaded. The view models set it under several names (status, state, code,
 * setState) and its data as result, data or setData; all of them are the one value here.
 *
 * "Finished" (3) is posted after the result on the same object, so it only marks the request as
 * done and keeps the result's code, which the screen shows.
 */
class UiState<T> {

    var statusType: Int = 1
        set(value) {
            // Code 3 never overwrites statusType. For example, setting 5 then 3 leaves statusType
            // at 5 with finished true.
            if (value == 3) finished = true else field = value
        }

    /** True once the request has ended (code 3 was set). */
    var finished: Boolean = false
        private set

    /**
     * Every alias reads and writes statusType, so all of them share the rule for code 3.
     */
    var status: Int
        get() = statusType
        set(value) { statusType = value }

    /**
     * Renamed on the JVM because this setter would otherwise clash with setState(Int) below.
     */
    @set:JvmName("assignState")
    var state: Int
        get() = statusType
        set(value) { statusType = value }

    var code: Int
        get() = statusType
        set(value) { statusType = value }

    var data: T? = null

    var result: T?
        get() = data
        set(value) { data = value }

    fun setState(value: Int) {
        statusType = value
    }

    /**
     * The JVM name keeps this apart from the setter of data, which also compiles to setData.
     */
    @JvmName("assignData")
    fun setData(value: T?) {
        data = value
    }

    /**
     * Runs the branch for the current code: success with the data (5), loading (1), empty (4),
     * error (2, with data from the server) and netError (2 without any reply).
     */
    fun parseState(
        success: (T) -> Unit,
        isRefresh: () -> Unit = {},
        comeback: () -> Unit = {},
        error: () -> Unit = {},
        netError: () -> Unit = error
    ) {
        when (statusType) {
            // Code 5 with null data runs comeback, the empty branch. statusType is never 3, so
            // there is no branch for it.
            5 -> data?.let(success) ?: comeback()
            1 -> isRefresh()
            4 -> comeback()
            2 -> if (data == null) netError() else error()
        }
    }
}

/** The name the screens take a list state under. */
typealias ResultState<T> = UiState<T>

/** [UiState.parseState] with the branch names of the import screens. */
fun <T> UiState<T>.parseState(
    onSuccess: (T) -> Unit,
    onLoading: () -> Unit = {},
    onEmpty: () -> Unit = {},
    onError: () -> Unit = {},
    onNetError: () -> Unit = onError
) = parseState(success = onSuccess, isRefresh = onLoading, comeback = onEmpty, error = onError, netError = onNetError)
