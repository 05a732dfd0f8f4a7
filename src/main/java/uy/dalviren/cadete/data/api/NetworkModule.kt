package uy.dalviren.cadete.data.api

import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import uy.dalviren.cadete.prefs.SecurePrefs
import uy.dalviren.cadete.util.AppMoshi

/**
 * Construye OkHttpClient/Retrofit a mano (sin Hilt), con el JWT por header
 * y un interceptor que detecta sesión expirada (401) vía SessionManager.
 *
 * Importante: los interceptores no tocan la navegación: solo actualizan
 * SessionManager.
 */
object NetworkModule {

    // Moshi compartido a nivel de app → AppMoshi.
    private val moshi = AppMoshi.instance

    // Host del backend; la propiedad de sistema cadete.backend.url lo reemplaza (p. ej. por el servidor de prueba).
    private val host get() = System.getProperty("cadete.backend.url") ?: "https://www.courier.example/"

    @Volatile private var apiServiceInstance: ApiService? = null
    @Volatile private var versionApiServiceInstance: VersionApiService? = null
    @Volatile private var applicantApiServiceInstance: ApplicantApiService? = null

    /**
     * Inyecta los headers de versión y canal, y el header Authorization (sesión cliente)
     * con [SecurePrefs.token]. Si no hay token la petición viaja sin Authorization.
     */
    private fun authInterceptor(prefs: SecurePrefs) = Interceptor { chain ->
        val request = chain.request().newBuilder()
            .addHeader("X-App-Version", "61")
            .addHeader("X-App-Channel", "web")
            .apply {
                // The token is read on every request, so a later login or clearSession takes
                // effect without rebuilding the client.
                prefs.token?.let { addHeader("Authorization", "Bearer $it") }
            }
            .build()
        chain.proceed(request)
    }

    /**
     * Detecta sesión expirada y versión vetada: si el backend responde 401 (no
     * autorizado) limpia la sesión cliente y publica LOGGED_OUT; si responde 426
     * publica UPDATE_REQUIRED. No toca la navegación directamente.
     */
    private fun sessionInterceptor(prefs: SecurePrefs) = Interceptor { chain ->
        val response = chain.proceed(chain.request())
        // The response comes back unchanged, so callers still receive the 401 or 426 and must
        // handle it. Every other code passes through untouched.
        when (response.code) {
            401 -> {
                // Prefs are cleared before LOGGED_OUT is published, so anything reacting to the
                // new state already finds no token.
                prefs.clearSession()
                SessionManager.setLoggedOut()
            }
            426 -> SessionManager.setUpdateRequired() // versión vetada
        }
        response
    }

    /**
     * Interceptors run in the order they are added. The session interceptor sits inside the auth
     * one, so it sees the response to a request that already carries the headers.
     */
    private fun client(prefs: SecurePrefs): OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .writeTimeout(20, TimeUnit.SECONDS)
        .addInterceptor(authInterceptor(prefs))
        .addInterceptor(sessionInterceptor(prefs))
        .build()

    /**
     * Singleton perezoso de ApiService. La primera llamada (con prefs) crea la instancia y
     * la cachea; las siguientes devuelven la misma. `synchronized` evita carreras.
     */
    fun apiService(prefs: SecurePrefs): ApiService =
        apiServiceInstance ?: synchronized(this) {
            // The second null check runs under the lock, so a thread that waited returns the
            // instance the first thread built. The prefs from that first call stay captured, and
            // later prefs arguments are ignored.
            apiServiceInstance ?: Retrofit.Builder()
                .baseUrl("${host}api/logistics/v1/")
                .client(client(prefs))
                .addConverterFactory(MoshiConverterFactory.create(moshi))
                .build()
                .create(ApiService::class.java)
                .also { apiServiceInstance = it }
        }

    /**
     * Singleton de VersionApiService. El version.json vive en la raíz del host,
     * fuera del path /api/logistics/v1/ de ApiService, así que usa su propio Retrofit
     * con la base URL de la raíz. Usa el mismo tipo de cliente (auth + sessionInterceptor).
     */
    fun versionApiService(prefs: SecurePrefs): VersionApiService =
        versionApiServiceInstance ?: synchronized(this) {
            // This client includes sessionInterceptor, so a 401 on version.json also clears the
            // client session and publishes LOGGED_OUT.
            versionApiServiceInstance ?: Retrofit.Builder()
                .baseUrl(host)
                .client(client(prefs))
                .addConverterFactory(MoshiConverterFactory.create(moshi))
                .build()
                .create(VersionApiService::class.java)
                .also { versionApiServiceInstance = it }
        }

    /** Interceptor de auth del postulante: mismo patrón que [authInterceptor] pero con el
     *  token de [SecurePrefs.applicantToken]. La sesión cliente (token) y la de postulante
     *  (applicantToken) conviven en el mismo prefs sin pisarse. */
    private fun applicantAuthInterceptor(prefs: SecurePrefs) = Interceptor { chain ->
        val request = chain.request().newBuilder()
            .addHeader("X-App-Version", "61")
            .addHeader("X-App-Channel", "web")
            .apply {
                prefs.applicantToken?.let { addHeader("Authorization", "Bearer $it") }
            }
            .build()
        chain.proceed(request)
    }

    /** Sesión expirada acotada al postulante: un 401 en postulación limpia solo la sesión
     *  de postulante con [SecurePrefs.clearApplicant], sin tocar la de cliente. */
    private fun applicantSessionInterceptor(prefs: SecurePrefs) = Interceptor { chain ->
        val response = chain.proceed(chain.request())
        // Only 401 is acted on here, and SessionManager's state is left unchanged. A 426 passes
        // through.
        if (response.code == 401) {
            // Sesión de postulante vencida: limpia solo la sesión de postulante.
            prefs.clearApplicant()
        }
        response
    }

    private fun applicantClient(prefs: SecurePrefs): OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .writeTimeout(20, TimeUnit.SECONDS)
        .addInterceptor(applicantAuthInterceptor(prefs))
        .addInterceptor(applicantSessionInterceptor(prefs))
        .build()

    /**
     * Singleton de ApplicantApiService: mismas rutas /api/logistics/v1/ que ApiService pero
     * con el JWT de postulante. Usa la misma base URL y su propio cliente con el
     * interceptor de applicantToken y el interceptor de sesión de postulante.
     */
    fun applicantApiService(prefs: SecurePrefs): ApplicantApiService =
        applicantApiServiceInstance ?: synchronized(this) {
            applicantApiServiceInstance ?: Retrofit.Builder()
                .baseUrl("${host}api/logistics/v1/")
                .client(applicantClient(prefs))
                .addConverterFactory(MoshiConverterFactory.create(moshi))
                .build()
                .create(ApplicantApiService::class.java)
                .also { applicantApiServiceInstance = it }
        }
}
