package uy.dalviren.cadete.data.api

import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import uy.dalviren.cadete.data.api.dto.ApplicantLogoutEnvelope
import uy.dalviren.cadete.data.api.dto.ApplicantMeEnvelope
import uy.dalviren.cadete.data.api.dto.ApplicationEnvelope
import uy.dalviren.cadete.data.api.dto.ApplicationUpsertBody

/**
 * Endpoints del postulante, bajo el prefijo `applicant/`.
 */
interface ApplicantApiService {

    /** Datos del postulante. */
    @GET("applicant/me")
    suspend fun me(): Response<ApplicantMeEnvelope>

    /** Crea o actualiza la solicitud. */
    @PUT("applicant/application")
    suspend fun upsert(@Body body: ApplicationUpsertBody): Response<ApplicationEnvelope>

    /** Sube una foto de la solicitud; [kind] indica cuál. */
    @Multipart
    @POST("applicant/application/photos")
    suspend fun photo(
        @Part("kind") kind: RequestBody,
        @Part file: MultipartBody.Part,
    ): Response<ApplicationEnvelope>

    /** Cierra la sesión del postulante. */
    @POST("applicant/logout")
    suspend fun logout(): Response<ApplicantLogoutEnvelope>
}
