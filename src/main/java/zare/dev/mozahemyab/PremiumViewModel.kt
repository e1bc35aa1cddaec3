/*
 * Loads VIP plans and starts payments through ApiClient.apiService, then posts each outcome as an
 * ApiResponse to LiveData that the UI observes. Both methods run in viewModelScope, so a request
 * still in flight is cancelled when the ViewModel is cleared. Failures reach observers as values,
 * not thrown exceptions. For HTTP errors, the status code and message come from the server's error
 * body, falling back to the HTTP code and message; other exceptions are posted with status -1.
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
import zare.dev.mozahemyab.network.InitiatePaymentPayload
import zare.dev.mozahemyab.network.PaymentInitiationResponse
import zare.dev.mozahemyab.network.VipPlansResponse

class PremiumViewModel(application: Application) : AndroidViewModel(application) {

    internal val apiService: ApiService = ApiClient.apiService

    /**
     * The private mutable fields are written only inside this class; observers see them through
     * the read-only LiveData below.
     */
    private val _vipPlans = MutableLiveData<ApiResponse<VipPlansResponse>>()
    val vipPlans: LiveData<ApiResponse<VipPlansResponse>> = _vipPlans

    private val _paymentInitiation = MutableLiveData<ApiResponse<PaymentInitiationResponse>>()
    val paymentInitiation: LiveData<ApiResponse<PaymentInitiationResponse>> = _paymentInitiation

    fun getVipPlans() {
        viewModelScope.launch {
            try {
                val response = apiService.getVipPlans()
                // postValue can be called off the main thread; if several posts happen before the
                // main thread dispatches, observers receive only the last one.
                _vipPlans.postValue(response)
            } catch (e: HttpException) {
                // string() reads the whole error body and consumes it, so it can be read only once
                // here.
                val errorBody = e.response()?.errorBody()?.string()
                if (errorBody != null) {
                    try {
                        // If the body parses, its statusCode and message are reused with null
                        // data. An empty body makes Gson return null, so the property access
                        // throws and the fallback below runs.
                        val errorResponse = Gson().fromJson<ApiResponse<Any>>(errorBody, object : TypeToken<ApiResponse<Any>>() {}.type)
                        _vipPlans.postValue(ApiResponse(errorResponse.statusCode, errorResponse.message, null))
                    } catch (parseException: Exception) {
                        _vipPlans.postValue(ApiResponse(e.code(), e.message(), null))
                    }
                } else {
                    _vipPlans.postValue(ApiResponse(e.code(), e.message(), null))
                }
            } catch (e: Exception) {
                // -1 marks a failure that has no HTTP status, such as a connection error or a
                // success body that fails to parse. "Network Error" is used when the exception has
                // no message.
                _vipPlans.postValue(ApiResponse(-1, e.message ?: "Network Error", null))
            }
        }
    }

    // ===================================================================
    // 💳 بخش مدیریت پرداخت
    // ===================================================================

    fun initiatePayment(planKey: String) {
        // Follows the same error mapping as getVipPlans but writes to paymentInitiation, so the
        // plan list and the payment results never overwrite each other.
        viewModelScope.launch {
            try {
                // Call the API with the planKey in the request body
                val response = apiService.initiatePayment(
                    payload = InitiatePaymentPayload(planKey = planKey)
                )
                _paymentInitiation.postValue(response)
            } catch (e: HttpException) {
                val errorBody = e.response()?.errorBody()?.string()
                if (errorBody != null) {
                    try {
                        val errorResponse = Gson().fromJson<ApiResponse<Any>>(errorBody, object : TypeToken<ApiResponse<Any>>() {}.type)
                        _paymentInitiation.postValue(ApiResponse(errorResponse.statusCode, errorResponse.message, null))
                    } catch (parseException: Exception) {
                        _paymentInitiation.postValue(ApiResponse(e.code(), e.message(), null))
                    }
                } else {
                    _paymentInitiation.postValue(ApiResponse(e.code(), e.message(), null))
                }
            } catch (e: Exception) {
                _paymentInitiation.postValue(ApiResponse(-1, e.message ?: "Network Error", null))
            }
        }
    }
}
