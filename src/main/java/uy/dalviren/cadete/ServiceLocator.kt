/*
 * Holds process-wide singletons: the API clients, database, secure prefs and repositories. init
 * builds them once, in dependency order: prefs, then the database, then the API clients that take
 * prefs, then the repositories that share those instances. Every lateinit field throws if it is
 * read before init. locationHub is created with the object and does not depend on init.
 */
package uy.dalviren.cadete

import android.content.Context
import uy.dalviren.cadete.data.api.ApiService
import uy.dalviren.cadete.data.api.ApplicantApiService
import uy.dalviren.cadete.data.api.NetworkModule
import uy.dalviren.cadete.data.api.VersionApiService
import uy.dalviren.cadete.data.local.AppDatabase
import uy.dalviren.cadete.data.repo.ActionRepository
import uy.dalviren.cadete.data.repo.ApplicantRepository
import uy.dalviren.cadete.data.repo.AuthRepository
import uy.dalviren.cadete.data.repo.CourierRepository
import uy.dalviren.cadete.data.repo.NavigationRepository
import uy.dalviren.cadete.data.repo.ProfileRepository
import uy.dalviren.cadete.data.repo.RouteRepository
import uy.dalviren.cadete.data.repo.ShipmentRepository
import uy.dalviren.cadete.data.repo.ZoneGeoRepository
import uy.dalviren.cadete.location.LocationBus
import uy.dalviren.cadete.prefs.SecurePrefs

/** Poor man's DI. */
object ServiceLocator {
    /**
     * Volatile so that a context set on one thread is seen by the guard and by requireContext on
     * others.
     */
    @Volatile private var appContext: Context? = null

    lateinit var api: ApiService
    lateinit var versionApi: VersionApiService
    lateinit var applicantApi: ApplicantApiService
    lateinit var authRepository: AuthRepository
    lateinit var shipmentRepository: ShipmentRepository
    lateinit var courierRepository: CourierRepository
    lateinit var actionRepository: ActionRepository
    lateinit var routeRepository: RouteRepository
    lateinit var applicantRepository: ApplicantRepository
    lateinit var profileRepository: ProfileRepository
    lateinit var zoneGeoRepository: ZoneGeoRepository
    lateinit var navigationRepository: NavigationRepository
    lateinit var db: AppDatabase
    lateinit var prefs: SecurePrefs

    /** Ritmo de ubicación de la navegación; no depende de init. */
    val locationHub = LocationHub()

    fun init(context: Context) {
        // A second call returns early, so every repository keeps the instances it was first given.
        if (appContext != null) return
        // Holds the application context, not the caller's, so the stored reference is not tied to
        // one Activity.
        val applicationContext = context.applicationContext
        appContext = applicationContext

        // Created first because all three API clients and several repositories take it.
        prefs = SecurePrefs(applicationContext)
        db = AppDatabase.getInstance(applicationContext)
        api = NetworkModule.apiService(prefs)
        versionApi = NetworkModule.versionApiService(prefs)
        applicantApi = NetworkModule.applicantApiService(prefs)

        authRepository = AuthRepository(api, prefs)
        shipmentRepository = ShipmentRepository(api, db.shipmentDao(), prefs, db.pendingAttachmentDao())
        courierRepository = CourierRepository(api, prefs)
        actionRepository = ActionRepository(applicationContext, db)
        routeRepository = RouteRepository(api, db.shipmentDao())
        applicantRepository = ApplicantRepository(applicantApi, prefs)
        profileRepository = ProfileRepository(api, prefs)
        zoneGeoRepository = ZoneGeoRepository(api, applicationContext)
        navigationRepository = NavigationRepository(api)
    }

    /**
     * Fails fast with a clear message when called before init.
     */
    fun requireContext(): Context = appContext ?: throw IllegalStateException("ServiceLocator no inicializado")
}

/**
 * Mientras se navega pide el ritmo alto de ubicación: LocationForegroundService lee
 * [LocationBus.highRate].
 */
class LocationHub {
    /**
     * Sets a single shared flag with no count, so one stopNavigation call ends the high rate even
     * after several startNavigation calls.
     */
    fun startNavigation() {
        LocationBus.highRate.value = true
    }

    /**
     * Sets the flag to false even if navigation was never started.
     */
    fun stopNavigation() {
        LocationBus.highRate.value = false
    }
}
