package zare.dev.mozahemyab.network

import android.content.Context
import android.provider.Settings

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import zare.dev.mozahemyab.R

/**
 * Builds the Retrofit services once per process. The server's address is the string resource
 * api_base_url.
 */
object ApiClient {

    const val DEVICE_ID_HEADER = "X-Device-Id"

    lateinit var apiService: ApiService
        private set

    private lateinit var publicApiService: PublicApiService

    fun initialize(context: Context) {
        val appContext = context.applicationContext
        // The device's id goes with every ApiService call, so the server tells users apart.
        val deviceClient = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val deviceId = Settings.Secure.getString(appContext.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
                chain.proceed(chain.request().newBuilder().header(DEVICE_ID_HEADER, deviceId).build())
            }
            .build()
        val builder = Retrofit.Builder()
            .baseUrl(appContext.getString(R.string.api_base_url))
            .addConverterFactory(GsonConverterFactory.create())
        apiService = builder.client(deviceClient).build().create(ApiService::class.java)
        publicApiService = builder.client(OkHttpClient()).build().create(PublicApiService::class.java)
    }

    fun isInitialized(): Boolean = ::apiService.isInitialized

    fun getPublicApiService(): PublicApiService = publicApiService
}
