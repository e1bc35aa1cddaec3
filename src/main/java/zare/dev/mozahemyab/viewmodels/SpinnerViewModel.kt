package zare.dev.mozahemyab.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import zare.dev.mozahemyab.network.ApiClient
import zare.dev.mozahemyab.network.ApiResponse
import zare.dev.mozahemyab.network.ApiService
import zare.dev.mozahemyab.network.SpinResult
import zare.dev.mozahemyab.network.SpinnerData
import zare.dev.mozahemyab.network.postAnswer

class SpinnerViewModel(application: Application) : AndroidViewModel(application) {

    private val apiService: ApiService = ApiClient.apiService

    private val _spinnerData = MutableLiveData<ApiResponse<SpinnerData>>()
    val spinnerData: LiveData<ApiResponse<SpinnerData>> = _spinnerData

    // A refused spin arrives here with null data, so no prize is shown for it.
    private val _spinResult = MutableLiveData<ApiResponse<SpinResult>>()
    val spinResult: LiveData<ApiResponse<SpinResult>> = _spinResult

    fun getSpinnerItems() {
        viewModelScope.postAnswer(_spinnerData) { apiService.getSpinnerItems() }
    }

    fun spinWheel() {
        viewModelScope.postAnswer(_spinResult) { apiService.spin() }
    }
}
