package zare.dev.mozahemyab.network

import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Calls that need no device identity.
 */
interface PublicApiService {
    @POST("app/check-version")
    suspend fun checkVersion(@Body payload: CheckVersionPayload): ApiResponse<VersionCheckData?>
}
