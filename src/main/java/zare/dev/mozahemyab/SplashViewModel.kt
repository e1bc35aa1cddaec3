/*
 * Sends the app's version code, with the platform tag "android", to the public API's version check
 * and publishes the reply through versionCheckResult. Failures become an ApiResponse with null
 * data. It uses the server's own status and message when the error body parses, the HTTP status
 * when it does not, and -1 for non-HTTP errors. Unlike the search flow, no loading state is
 * tracked.
 */
package zare.dev.mozahemyab

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import kotlinx.coroutines.launch

import retrofit2.HttpException

import zare.dev.mozahemyab.network.ApiClient
import zare.dev.mozahemyab.network.ApiResponse
import zare.dev.mozahemyab.network.CheckVersionPayload
import zare.dev.mozahemyab.network.PublicApiService
import zare.dev.mozahemyab.network.VersionCheckData

class SplashViewModel(application: Application) : AndroidViewModel(application) {
    private val _versionCheckResult = MutableLiveData<ApiResponse<VersionCheckData?>>()
    val versionCheckResult: LiveData<ApiResponse<VersionCheckData?>> = _versionCheckResult
    /**
     * Built on first use inside checkVersion, not when the ViewModel is constructed, so
     * ApiClient.getPublicApiService is not called until a check runs.
     */
    private val publicApiService: PublicApiService by lazy { ApiClient.getPublicApiService() }

    fun checkVersion(versionCode: Int) {
        viewModelScope.launch {
            try {
                val payload = CheckVersionPayload(versionCode, "android")
                val response = publicApiService.checkVersion(payload = payload)
                _versionCheckResult.postValue(response)
            } catch (e: HttpException) {
                // Prefer the server's error message from the body; fall back to the HTTP status
                val errorBody = e.response()?.errorBody()?.string()
                if (errorBody != null) {
                    try {
                        // If the body is not valid JSON for ApiResponse, Gson throws, and the
                        // catch below falls back to the HTTP status.
                        val errorResponse = Gson().fromJson<ApiResponse<Any>>(errorBody, object : TypeToken<ApiResponse<Any>>() {}.type)
                        _versionCheckResult.postValue(ApiResponse(errorResponse.statusCode, errorResponse.message, data = null))
                    } catch (parseException: Exception) {
                        _versionCheckResult.postValue(ApiResponse(e.code(), e.message(), data = null))
                    }
                } else {
                    _versionCheckResult.postValue(ApiResponse(e.code(), e.message(), data = null))
                }
            } catch (e: Exception) {
                _versionCheckResult.postValue(ApiResponse(-1, e.message ?: "Network Error", data = null))
            }
        }
    }
}
