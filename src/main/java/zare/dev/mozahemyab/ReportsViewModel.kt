/*
 * Runs name searches against the API service in viewModelScope and publishes the outcome as
 * LiveData for the UI to observe. Each searchByName call turns the loading flag on, then posts
 * either the server response or an ApiResponse built from the failure, so observers receive an
 * ApiResponse instead of an exception. onSearchComplete clears the posted result back to null
 * until the next search.
 */
package zare.dev.mozahemyab

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import kotlinx.coroutines.launch
import retrofit2.HttpException
import zare.dev.mozahemyab.network.ApiClient
import zare.dev.mozahemyab.network.ApiResponse
import zare.dev.mozahemyab.network.ApiService
import zare.dev.mozahemyab.network.SearchByNamePayload
import zare.dev.mozahemyab.network.SearchResultResponse

class ReportsViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Nullable so that onSearchComplete can reset it; null means there is no result waiting to be
     * handled.
     */
    private val _searchResults = MutableLiveData<ApiResponse<SearchResultResponse>?>()
    val searchResults: LiveData<ApiResponse<SearchResultResponse>?> = _searchResults

    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = _isLoading

    private val apiService: ApiService = ApiClient.apiService

    fun searchByName(name: String, offset: Int = 0, limit: Int = 10) {
        // Set synchronously with value before launch, so the flag is on before the request starts;
        // the coroutine's later updates use postValue.
        _isLoading.value = true
        viewModelScope.launch {
            try {
                val payload = SearchByNamePayload(name, offset, limit)
                val response = apiService.searchByName(payload = payload)
                _searchResults.postValue(response)
            } catch (e: HttpException) {
                // Error body of the failed HTTP response, read as text; it is null when there is
                // no response or no body.
                val errorBody = e.response()?.errorBody()?.string()
                if (errorBody != null) {
                    try {
                        // ErrorResponseType supplies the full generic type ApiResponse<Any> to
                        // Gson; the server's own statusCode and message then replace the HTTP
                        // ones.
                        val errorResponse = Gson().fromJson<ApiResponse<Any>>(errorBody, ErrorResponseType().type)
                        _searchResults.postValue(ApiResponse(errorResponse.statusCode, errorResponse.message, null))
                    } catch (jsonException: Exception) {
                        // If the body doesn't parse as an ApiResponse, the result falls back to
                        // the HTTP status and reason, e.g. 500 with its reason text.
                        _searchResults.postValue(ApiResponse(e.code(), e.message(), null))
                    }
                } else {
                    _searchResults.postValue(ApiResponse(e.code(), e.message(), null))
                }
            } catch (e: Exception) {
                // Failures other than HTTP errors get status -1 and, when the exception has no
                // message, "Network Error".
                _searchResults.postValue(ApiResponse(-1, e.message ?: "Network Error", null))
            } finally {
                // Runs on every outcome, so the loading flag clears after errors as well as after
                // success.
                _isLoading.postValue(false)
            }
        }
    }

    fun onSearchComplete() {
        _searchResults.value = null
    }
}
