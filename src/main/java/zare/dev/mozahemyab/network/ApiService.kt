package zare.dev.mozahemyab.network

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * The server's calls for this device; ApiClient adds the device's id to each request. A non-2xx
 * answer is thrown as retrofit2.HttpException, with an ApiResponse in its error body.
 */
interface ApiService {
    @GET("user/me")
    suspend fun getUserData(): ApiResponse<UserData>

    // Answers how many numbers the server now holds for this device.
    @POST("contacts/upload")
    suspend fun uploadContacts(@Body payload: UploadContactsPayload): ApiResponse<Int>

    @POST("search/mobile")
    suspend fun searchByMobile(@Body payload: SearchByMobilePayload): ApiResponse<SearchResultResponse?>

    @POST("search/name")
    suspend fun searchByName(@Body payload: SearchByNamePayload): ApiResponse<SearchResultResponse>

    @GET("spinner/items")
    suspend fun getSpinnerItems(): ApiResponse<SpinnerData>

    @POST("spinner/spin")
    suspend fun spin(): ApiResponse<SpinResult>

    @GET("vip/plans")
    suspend fun getVipPlans(): ApiResponse<VipPlansResponse>

    @POST("payment/initiate")
    suspend fun initiatePayment(@Body payload: InitiatePaymentPayload): ApiResponse<PaymentInitiationResponse>
}
