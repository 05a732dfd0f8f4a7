package uy.dalviren.cadete.data.api

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query
import uy.dalviren.cadete.data.api.dto.VersionInfo

/**
 * Cliente Retrofit del JSON público de versión. La ruta vive en la raíz del host,
 * fuera del path /api/logistics/v1/ de `ApiService`, por eso se modela como una interfaz
 * separada que `NetworkModule` instancia con su propia base URL.
 */
interface VersionApiService {
    /**
     * The path has no leading slash and resolves against the root base URL. The default channel
     * matches the X-App-Channel header.
     */
    @GET("logistics/app/version.json")
    suspend fun version(@Query("channel") channel: String = "web"): Response<VersionInfo>
}
