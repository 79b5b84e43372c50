package com.teldaza.hxb.mobile.rest

import androidx.lifecycle.LiveData
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * The sign-in service. Its base URL is the setting hxb.rest.url (a Java system property), by
 * default a server on this machine.
 */
interface RestEndpoint {

    /** Asks the server to send a verification code to this phone number. */
    @FormUrlEncoded
    @POST("login/sms-code")
    fun loginSendSmsCode(@Field("phoneNumber") phoneNumber: String): LiveData<ApiResponse<Any>>

    /** Checks the code the server sent; on a match it answers the login token and user id. */
    @FormUrlEncoded
    @POST("login/verify")
    fun loginVerifySmsCode(
        @Field("code") code: String,
        @Field("phoneNumber") phoneNumber: String
    ): LiveData<ApiResponse<LoginToken>>

    data class LoginToken(val token: String, val id: String)

    companion object {
        val publicAPI: RestEndpoint by lazy {
            Retrofit.Builder()
                .baseUrl(System.getProperty("hxb.rest.url", "http://localhost:18080/"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(LiveDataCallAdapterFactory())
                .build()
                .create(RestEndpoint::class.java)
        }
    }
}
