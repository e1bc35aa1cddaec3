package zare.dev.mozahemyab.network

import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import retrofit2.HttpException

import zare.dev.mozahemyab.ErrorResponseType

/**
 * Maps a failed call the way the view models do: the server's status and message from an
 * ApiResponse error body, else the HTTP status, and -1 for failures with no HTTP status.
 */
fun <T> Exception.toErrorResponse(): ApiResponse<T> {
    if (this !is HttpException) return ApiResponse(-1, message ?: "Network Error", null)
    return try {
        // A missing or empty body parses to null, and the exception lands in the fallback.
        val errorResponse = Gson().fromJson<ApiResponse<Any>>(response()?.errorBody()?.string(), ErrorResponseType().type)
        ApiResponse(errorResponse.statusCode, errorResponse.message, null)
    } catch (parseException: Exception) {
        ApiResponse(code(), message(), null)
    }
}

/**
 * Runs the call and posts its answer to target, or its failure mapped by toErrorResponse.
 */
fun <T> CoroutineScope.postAnswer(target: MutableLiveData<ApiResponse<T>>, call: suspend () -> ApiResponse<T>) = launch {
    target.postValue(
        try {
            call()
        } catch (e: Exception) {
            e.toErrorResponse()
        }
    )
}
