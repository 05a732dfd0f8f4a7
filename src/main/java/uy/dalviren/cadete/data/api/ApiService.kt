package uy.dalviren.cadete.data.api

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming
import uy.dalviren.cadete.data.api.dto.AttachmentEnvelope
import uy.dalviren.cadete.data.api.dto.DutyEnvelope
import uy.dalviren.cadete.data.api.dto.DutyRequestBody
import uy.dalviren.cadete.data.api.dto.EventsEnvelope
import uy.dalviren.cadete.data.api.dto.EventsRequestBody
import uy.dalviren.cadete.data.api.dto.GoogleAuthEnvelope
import uy.dalviren.cadete.data.api.dto.GoogleAuthRequestBody
import uy.dalviren.cadete.data.api.dto.LoginEnvelope
import uy.dalviren.cadete.data.api.dto.LoginRequestBody
import uy.dalviren.cadete.data.api.dto.LogoutEnvelope
import uy.dalviren.cadete.data.api.dto.MeEnvelope
import uy.dalviren.cadete.data.api.dto.NavigationRouteEnvelope
import uy.dalviren.cadete.data.api.dto.NavigationRouteRequestBody
import uy.dalviren.cadete.data.api.dto.OptimizeRequestBody
import uy.dalviren.cadete.data.api.dto.PhoneOtpRequestBody
import uy.dalviren.cadete.data.api.dto.PhoneOtpSentEnvelope
import uy.dalviren.cadete.data.api.dto.PhoneOtpVerifyBody
import uy.dalviren.cadete.data.api.dto.PositionsEnvelope
import uy.dalviren.cadete.data.api.dto.PositionsRequestBody
import uy.dalviren.cadete.data.api.dto.ProfileEnvelope
import uy.dalviren.cadete.data.api.dto.ProfileUpdateBody
import uy.dalviren.cadete.data.api.dto.PushTokenEnvelope
import uy.dalviren.cadete.data.api.dto.PushTokenRequestBody
import uy.dalviren.cadete.data.api.dto.RecipientCheckEnvelope
import uy.dalviren.cadete.data.api.dto.RouteEnvelope
import uy.dalviren.cadete.data.api.dto.RouteOrderRequestBody
import uy.dalviren.cadete.data.api.dto.ShipmentDetailEnvelope
import uy.dalviren.cadete.data.api.dto.ShipmentsEnvelope
import uy.dalviren.cadete.data.api.dto.SummaryEnvelope
import uy.dalviren.cadete.data.api.dto.ZonesGeoEnvelope

/**
 * Endpoints del backend.
 */
interface ApiService {

    /**
     * Paths have no leading slash, so Retrofit resolves them under the base URL's path. Every call
     * returns Response<T>, so an HTTP error status comes back as a value with isSuccessful false
     * and a null body() rather than as an exception. Network failures still throw. A 304 from
     * zonesGeo after sending If-None-Match is also not successful and has no body, so callers keep
     * their cached zones. Kotlin default arguments, as in shipments and zonesGeo, apply only when
     * the call is made from Kotlin.
     */
    @POST("auth/login")
    suspend fun login(@Body body: LoginRequestBody): Response<LoginEnvelope>

    /** OTP por teléfono: pide el envío del código. */
    @POST("auth/phone/request")
    suspend fun phoneOtpRequest(@Body body: PhoneOtpRequestBody): Response<PhoneOtpSentEnvelope>

    /**
     * Returns the same LoginEnvelope as password login, so both sign-in paths end in the same
     * response type. googleAuth uses its own envelope.
     */
    @POST("auth/phone/verify")
    suspend fun phoneOtpVerify(@Body body: PhoneOtpVerifyBody): Response<LoginEnvelope>

    /** Inicia sesión con el id_token de Google Sign-In. */
    @POST("auth/google")
    suspend fun googleAuth(@Body body: GoogleAuthRequestBody): Response<GoogleAuthEnvelope>

    /**
     * Sends no body. Which session is ended depends only on what the HTTP client attaches to the
     * request.
     */
    @POST("auth/logout")
    suspend fun logout(): Response<LogoutEnvelope>

    /**
     * Returns MeEnvelope, which is separate from the profile under me/profile. Updating the
     * profile does not change what this call returned earlier.
     */
    @GET("me")
    suspend fun me(): Response<MeEnvelope>

    /** Perfil del cadete. */
    @GET("me/profile")
    suspend fun profile(): Response<ProfileEnvelope>

    /** Actualiza los datos del perfil. */
    @POST("me/profile")
    suspend fun updateProfile(@Body body: ProfileUpdateBody): Response<ProfileEnvelope>

    /**
     * Verifica en el servidor que [ci] coincida con el del destinatario del envío.
     */
    @GET("shipments/{id}/recipient_check")
    suspend fun recipientCheck(
        @Path("id") id: Long,
        @Query("ci") ci: String
    ): Response<RecipientCheckEnvelope>

    /**
     * Resumen del cadete en el rango [from]–[to].
     */
    @GET("me/summary")
    suspend fun summary(
        @Query("from") from: String,
        @Query("to") to: String
    ): Response<SummaryEnvelope>

    /**
     * Lista de envíos; [since] es opcional.
     */
    @GET("shipments")
    suspend fun shipments(
        @Query("include_done_hours") includeDoneHours: Int = 24,
        @Query("since") since: String? = null
    ): Response<ShipmentsEnvelope>

    /** Pide la ruta de navegación hacia un destino. */
    @POST("navigation/route")
    suspend fun navigationRoute(@Body body: NavigationRouteRequestBody): Response<NavigationRouteEnvelope>

    /** Guarda el orden de las paradas del cadete. */
    @PUT("route/order")
    suspend fun setRouteOrder(@Body body: RouteOrderRequestBody): Response<RouteEnvelope>

    /** Registra eventos de un envío. */
    @POST("shipments/{id}/events")
    suspend fun postEvents(
        @Path("id") id: Long,
        @Body body: EventsRequestBody
    ): Response<EventsEnvelope>

    /** Sube un archivo adjunto a un envío. */
    @Multipart
    @POST("shipments/{id}/attachments")
    suspend fun postAttachment(
        @Path("id") id: Long,
        @Part file: MultipartBody.Part,
        @Part("kind") kind: RequestBody,
        @Part("client_uuid") clientUuid: RequestBody,
        @Part("event_client_uuid") eventClientUuid: RequestBody,
        @Part("occurred_at") occurredAt: RequestBody
    ): Response<AttachmentEnvelope>

    /** Descarga la etiqueta PDF del envío. */
    @GET("shipments/{id}/label.pdf")
    @Streaming
    suspend fun labelPdf(@Path("id") id: Long): Response<ResponseBody>

    /** Detalle de un envío. */
    @GET("shipments/{id}")
    suspend fun shipmentDetail(@Path("id") id: Long): Response<ShipmentDetailEnvelope>

    /**
     * Posts a DutyRequestBody and returns DutyEnvelope. Unlike most writes here, it is not scoped
     * to a shipment id.
     */
    @POST("duty")
    suspend fun duty(@Body body: DutyRequestBody): Response<DutyEnvelope>

    /** Descarga las zonas geográficas; [etag] va en If-None-Match. */
    @GET("zones/geo")
    suspend fun zonesGeo(
        @Header("If-None-Match") etag: String? = null
    ): Response<ZonesGeoEnvelope>

    /** Optimiza el orden de las paradas. */
    @POST("route/optimize")
    suspend fun optimizeRoute(@Body body: OptimizeRequestBody): Response<RouteEnvelope>

    /** Ruta actual del cadete. */
    @GET("route")
    suspend fun route(): Response<RouteEnvelope>

    /** Registra el token de push del dispositivo. */
    @POST("me/push_token")
    suspend fun registerPushToken(@Body body: PushTokenRequestBody): Response<PushTokenEnvelope>

    /** Da de baja el token de push. */
    @DELETE("me/push_token")
    suspend fun deletePushToken(): Response<PushTokenEnvelope>

    /** Envía posiciones GPS. */
    @POST("positions")
    suspend fun postPositions(@Body body: PositionsRequestBody): Response<PositionsEnvelope>
}
