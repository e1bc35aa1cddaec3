/*
 * Runs a mobile-number search against the API and exposes the outcome as LiveData. searchByMobile
 * turns the loading flag on and sends the request in the ViewModel's coroutine scope. It then
 * publishes either the server's response or a built ApiResponse with a status code, a message and
 * null data. The loading flag is cleared in every case.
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
import zare.dev.mozahemyab.network.ApiService
import zare.dev.mozahemyab.network.SearchByMobilePayload
import zare.dev.mozahemyab.network.SearchResultResponse

class SearchViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Holds the latest outcome. Failures carry null data, and onSearchComplete resets the value to
     * null, so observers must accept null.
     */
    private val _searchResults = MutableLiveData<ApiResponse<SearchResultResponse?>>()
    val searchResults: LiveData<ApiResponse<SearchResultResponse?>> = _searchResults

    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = _isLoading

    private val apiService: ApiService = ApiClient.apiService

    fun searchByMobile(mobile: String) {
        // This uses value rather than postValue, so callers must be on the main thread. Observers
        // see loading right away, before the coroutine runs.
        _isLoading.value = true
        viewModelScope.launch {
            try {
                val payload = SearchByMobilePayload(mobile)
                val response = apiService.searchByMobile(payload = payload)
                _searchResults.postValue(response)
            } catch (e: HttpException) {
                // Prefer the server's error message from the body; fall back to the HTTP status
                val errorBody = e.response()?.errorBody()?.string()
                if (errorBody != null) {
                    try {
                        val errorResponse = Gson().fromJson<ApiResponse<Any>>(errorBody, object : TypeToken<ApiResponse<Any>>() {}.type)
                        _searchResults.postValue(ApiResponse(errorResponse.statusCode, errorResponse.message, data = null))
                    } catch (parseException: Exception) {
                        _searchResults.postValue(ApiResponse(e.code(), e.message(), data = null))
                    }
                } else {
                    _searchResults.postValue(ApiResponse(e.code(), e.message(), data = null))
                }
            } catch (e: Exception) {
                // This catches failures that are not HTTP errors, such as I/O errors, and -1 marks
                // that no HTTP status exists. It must stay after the HttpException catch, or it
                // would take those errors too.
                _searchResults.postValue(ApiResponse(-1, e.message ?: "Network Error", data = null))
            } finally {
                _isLoading.postValue(false)
            }
        }
    }

    fun onSearchComplete() {
        _searchResults.value = null
    }
}
