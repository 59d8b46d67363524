/*
 * Declares Retrofit POST calls whose target URL is passed in for each call. Each call carries the
 * same signed fields (appId, appVersion, timestamp, data, sign), either form-encoded or as
 * multipart parts.
 */
package app.network

import com.lorrolia.app.network.model.RawApiResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Url

interface ApiService {
    @FormUrlEncoded
    @POST
    suspend fun postSigned(
        @Url url: String,
        @Field("appId") appId: String,
        @Field("appVersion") appVersion: String,
        @Field("timestamp") timestamp: String,
        @Field("data") data: String,
        @Field("sign") sign: String
    ): Response<RawApiResponse>

    /**
     * Sends the same signed fields as postSigned as multipart parts, plus one file part.
     */
    @Multipart
    @POST
    suspend fun uploadFile(
        @Url url: String,
        @Part("appId") appId: RequestBody,
        @Part("appVersion") appVersion: RequestBody,
        @Part("timestamp") timestamp: RequestBody,
        @Part("data") data: RequestBody,
        @Part("sign") sign: RequestBody,
        @Part file: MultipartBody.Part
    ): Response<RawApiResponse>
}
