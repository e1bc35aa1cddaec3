package zare.dev.mozahemyab

import android.app.Application
import android.content.Context
import android.provider.ContactsContract

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import zare.dev.mozahemyab.network.ApiClient
import zare.dev.mozahemyab.network.ApiResponse
import zare.dev.mozahemyab.network.ApiService
import zare.dev.mozahemyab.network.InitiatePaymentPayload
import zare.dev.mozahemyab.network.PaymentInitiationResponse
import zare.dev.mozahemyab.network.UploadContactsPayload
import zare.dev.mozahemyab.network.UserData
import zare.dev.mozahemyab.network.postAnswer
import zare.dev.mozahemyab.network.toErrorResponse

class MainViewModel(application: Application) : AndroidViewModel(application) {

    private val apiService: ApiService = ApiClient.apiService

    private val _userData = MutableLiveData<ApiResponse<UserData>>()
    val userData: LiveData<ApiResponse<UserData>> = _userData

    // A message for the toast; null once shown.
    private val _syncStatus = MutableLiveData<String>()
    val syncStatus: LiveData<String> = _syncStatus

    private val _paymentInitiation = MutableLiveData<ApiResponse<PaymentInitiationResponse>>()
    val paymentInitiation: LiveData<ApiResponse<PaymentInitiationResponse>> = _paymentInitiation

    init {
        getUserData()
    }

    fun getUserData() {
        viewModelScope.postAnswer(_userData) { apiService.getUserData() }
    }

    /**
     * Uploads the phone numbers of the device's contacts, and no names. Unless silent, the outcome
     * is posted to syncStatus.
     */
    fun syncContacts(context: Context, silent: Boolean = false) {
        val resolver = context.applicationContext.contentResolver
        viewModelScope.launch {
            val status = try {
                val numbers = withContext(Dispatchers.IO) {
                    resolver.query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER), null, null, null
                    )?.use { cursor ->
                        generateSequence { if (cursor.moveToNext()) cursor.getString(0) else null }.toList()
                    }.orEmpty().distinct()
                }
                val response = apiService.uploadContacts(UploadContactsPayload(numbers))
                "${response.data ?: numbers.size} شماره همگام‌سازی شد"
            } catch (e: Exception) {
                e.toErrorResponse<Int>().message
            }
            if (!silent) _syncStatus.postValue(status)
        }
    }

    fun clearSyncStatus() {
        _syncStatus.value = null
    }

    fun initiatePayment(payload: InitiatePaymentPayload) {
        viewModelScope.postAnswer(_paymentInitiation) { apiService.initiatePayment(payload = payload) }
    }

    fun clearPaymentStatus() {
        _paymentInitiation.value = null
    }
}
