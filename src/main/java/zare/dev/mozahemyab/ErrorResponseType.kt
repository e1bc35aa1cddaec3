package zare.dev.mozahemyab

import com.google.gson.reflect.TypeToken
import zare.dev.mozahemyab.network.ApiResponse

// A helper class to correctly parse the generic error ApiResponse
class ErrorResponseType : TypeToken<ApiResponse<Any>>()
