package uy.dalviren.cadete.prefs

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import java.util.UUID

/**
 * Almacenamiento cifrado de valores sensibles (token de sesión, datos del cadete,
 * configuración). Usa EncryptedSharedPreferences sobre un MasterKey AES256-GCM.
 */
class SecurePrefs(context: Context) {

    /**
     * The key scheme, FILE_NAME and every KEY_ string together decide where stored values live;
     * changing any of them makes values saved earlier unreachable.
     */
    private val masterKey = MasterKey.Builder(context)
        .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
        .build()

    /**
     * Key names use AES256_SIV, which encrypts the same name the same way every time, so a name
     * can still be looked up. Values use AES256_GCM.
     */
    private val prefs = EncryptedSharedPreferences.create(
        context,
        FILE_NAME,
        masterKey,
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
    )

    // --- Sesión ---
    var token: String?
        get() = prefs.getString(KEY_TOKEN, null)
        set(v) = prefs.edit().putString(KEY_TOKEN, v).apply()

    /**
     * -1 means no courier is stored. Every setter uses apply(), so later reads in this process see
     * the new value right away while the disk write happens in the background.
     */
    var courierId: Long
        get() = prefs.getLong(KEY_COURIER_ID, -1L)
        set(v) = prefs.edit().putLong(KEY_COURIER_ID, v).apply()

    var courierName: String?
        get() = prefs.getString(KEY_COURIER_NAME, null)
        set(v) = prefs.edit().putString(KEY_COURIER_NAME, v).apply()

    /**
     * false until it is first set.
     */
    var isOnDuty: Boolean
        get() = prefs.getBoolean(KEY_ON_DUTY, false)
        set(v) = prefs.edit().putBoolean(KEY_ON_DUTY, v).apply()

    // --- Configuración ---
    var gpsIntervalS: Int
        get() = prefs.getInt(KEY_GPS_INTERVAL, 30)
        set(v) = prefs.edit().putInt(KEY_GPS_INTERVAL, v).apply()

    /**
     * Defaults to 10 s while in transit, against 30 s for gpsIntervalS.
     */
    var gpsIntervalTransitS: Int
        get() = prefs.getInt(KEY_GPS_INTERVAL_TRANSIT, 10)
        set(v) = prefs.edit().putInt(KEY_GPS_INTERVAL_TRANSIT, v).apply()

    /**
     * 0 until it is first set.
     */
    var minAppVersion: Int
        get() = prefs.getInt(KEY_MIN_APP_VERSION, 0)
        set(v) = prefs.edit().putInt(KEY_MIN_APP_VERSION, v).apply()

    /**
     * 60 s until it is first set.
     */
    var pollIntervalS: Int
        get() = prefs.getInt(KEY_POLL_INTERVAL, 60)
        set(v) = prefs.edit().putInt(KEY_POLL_INTERVAL, v).apply()

    /**
     * Enabled unless it was explicitly set to false.
     */
    var navigationEnabled: Boolean
        get() = prefs.getBoolean(KEY_NAVIGATION_ENABLED, true)
        set(v) = prefs.edit().putBoolean(KEY_NAVIGATION_ENABLED, v).apply()

    var tileUrlTemplate: String?
        get() = prefs.getString(KEY_TILE_URL_TEMPLATE, null)
        set(v) = prefs.edit().putString(KEY_TILE_URL_TEMPLATE, v).apply()

    /**
     * Kept as the string it was given, with no parsing. null until the first value is stored.
     */
    var lastSyncServerTime: String?
        get() = prefs.getString(KEY_LAST_SYNC_SERVER_TIME, null)
        set(v) = prefs.edit().putString(KEY_LAST_SYNC_SERVER_TIME, v).apply()

    /**
     * -1 means no shift is stored.
     */
    var currentShiftId: Long
        get() = prefs.getLong(KEY_CURRENT_SHIFT_ID, -1L)
        set(v) = prefs.edit().putLong(KEY_CURRENT_SHIFT_ID, v).apply()

    // --- Aspirante ---
    // Sesión de aspirante, guardada aparte de la del cadete.
    var applicantToken: String?
        get() = prefs.getString(KEY_APPLICANT_TOKEN, null)
        set(v) = prefs.edit().putString(KEY_APPLICANT_TOKEN, v).apply()

    var applicantName: String?
        get() = prefs.getString(KEY_APPLICANT_NAME, null)
        set(v) = prefs.edit().putString(KEY_APPLICANT_NAME, v).apply()

    var applicantEmail: String?
        get() = prefs.getString(KEY_APPLICANT_EMAIL, null)
        set(v) = prefs.edit().putString(KEY_APPLICANT_EMAIL, v).apply()

    // Último estado conocido de la solicitud del aspirante.
    var lastApplicationState: String?
        get() = prefs.getString(KEY_LAST_APPLICATION_STATE, null)
        set(v) = prefs.edit().putString(KEY_LAST_APPLICATION_STATE, v).apply()

    // Último token FCM ya registrado y la versión de app con la que se registró.
    // Comparar las dos cosas juntas permite detectar tanto un token nuevo como
    // una app actualizada, y volver a registrar en esos casos.
    var lastRegisteredPushToken: String?
        get() = prefs.getString(KEY_LAST_REGISTERED_PUSH_TOKEN, null)
        set(v) = prefs.edit().putString(KEY_LAST_REGISTERED_PUSH_TOKEN, v).apply()

    /**
     * 0 until the first registration, so any non-zero current version counts as a change.
     */
    var lastRegisteredPushAppVersion: Int
        get() = prefs.getInt(KEY_LAST_REGISTERED_PUSH_APP_VERSION, 0)
        set(v) = prefs.edit().putInt(KEY_LAST_REGISTERED_PUSH_APP_VERSION, v).apply()

    // Descartar el token registrado previamente, para forzar un nuevo registro.
    fun clearPushRegistration() {
        // Both keys go in one edit. With the stored token null, shouldRegister returns true even
        // for the same token.
        prefs.edit()
            .remove(KEY_LAST_REGISTERED_PUSH_TOKEN)
            .remove(KEY_LAST_REGISTERED_PUSH_APP_VERSION)
            .apply()
    }

    // ID anónimo y estable de esta instalación de la app, generado la primera
    // vez que se pide.
    fun getDeviceId(): String {
        // Once stored, the same ID is returned until the prefs file is wiped.
        var id = prefs.getString(KEY_DEVICE_ID, null)
        if (id == null) {
            id = UUID.randomUUID().toString()
            prefs.edit().putString(KEY_DEVICE_ID, id).apply()
        }
        return id
    }

    // Último estado conocido del registro de notificaciones. Es un código corto
    // como "ok", "sin_permiso" o "error_registro: 503", con el momento de la
    // última actualización, y el último estado reportado junto con el momento
    // del reporte.
    var pushStatus: String?
        get() = prefs.getString(KEY_PUSH_STATUS, null)
        set(v) = prefs.edit().putString(KEY_PUSH_STATUS, v).apply()

    /**
     * 0 means no status has been recorded.
     */
    var pushStatusAt: Long
        get() = prefs.getLong(KEY_PUSH_STATUS_AT, 0L)
        set(v) = prefs.edit().putLong(KEY_PUSH_STATUS_AT, v).apply()

    var lastReportedPushStatus: String?
        get() = prefs.getString(KEY_LAST_REPORTED_PUSH_STATUS, null)
        set(v) = prefs.edit().putString(KEY_LAST_REPORTED_PUSH_STATUS, v).apply()

    /**
     * 0 means never reported, so the first check passes the 30-minute throttle.
     */
    var lastReportedPushStatusAt: Long
        get() = prefs.getLong(KEY_LAST_REPORTED_PUSH_STATUS_AT, 0L)
        set(v) = prefs.edit().putLong(KEY_LAST_REPORTED_PUSH_STATUS_AT, v).apply()

    // El último perfil visto del cadete, serializado.
    var cachedProfileJson: String?
        get() = prefs.getString(KEY_CACHED_PROFILE_JSON, null)
        set(v) = prefs.edit().putString(KEY_CACHED_PROFILE_JSON, v).apply()

    // El envío de la parada activa, o -1 si no hay ninguna.
    var activeStopShipmentId: Long
        get() = prefs.getLong(KEY_ACTIVE_STOP_SHIPMENT_ID, -1L)
        set(v) = prefs.edit().putLong(KEY_ACTIVE_STOP_SHIPMENT_ID, v).apply()

    /**
     * Removes only the session token. Courier ID and name, duty flag, shift, device ID and push
     * data stay.
     */
    fun clearSession() {
        prefs.edit().remove(KEY_TOKEN).apply()
    }

    /**
     * Clears only applicant data. The courier session and push registration are untouched.
     */
    fun clearApplicant() {
        prefs.edit()
            .remove(KEY_APPLICANT_TOKEN)
            .remove(KEY_APPLICANT_NAME)
            .remove(KEY_APPLICANT_EMAIL)
            .remove(KEY_LAST_APPLICATION_STATE)
            .apply()
    }

    companion object {
        private const val FILE_NAME = "ds_cadete_secure_prefs"

        /**
         * These strings are the stored key names. Renaming one orphans the value saved under it.
         */
        private const val KEY_TOKEN = "token"
        private const val KEY_COURIER_ID = "courier_id"
        private const val KEY_COURIER_NAME = "courier_name"
        private const val KEY_ON_DUTY = "is_on_duty"

        private const val KEY_GPS_INTERVAL = "gps_interval_s"
        private const val KEY_GPS_INTERVAL_TRANSIT = "gps_interval_transit_s"
        private const val KEY_MIN_APP_VERSION = "min_app_version"
        private const val KEY_POLL_INTERVAL = "poll_interval_s"
        private const val KEY_NAVIGATION_ENABLED = "navigation_enabled"
        private const val KEY_TILE_URL_TEMPLATE = "tile_url_template"
        private const val KEY_LAST_SYNC_SERVER_TIME = "last_sync_server_time"
        private const val KEY_CURRENT_SHIFT_ID = "current_shift_id"

        private const val KEY_APPLICANT_TOKEN = "applicant_token"
        private const val KEY_APPLICANT_NAME = "applicant_name"
        private const val KEY_APPLICANT_EMAIL = "applicant_email"
        private const val KEY_LAST_APPLICATION_STATE = "last_application_state"
        private const val KEY_LAST_REGISTERED_PUSH_TOKEN = "last_registered_push_token"
        private const val KEY_LAST_REGISTERED_PUSH_APP_VERSION = "last_registered_push_app_version"
        private const val KEY_DEVICE_ID = "device_id"
        private const val KEY_PUSH_STATUS = "push_status"
        private const val KEY_PUSH_STATUS_AT = "push_status_at"
        private const val KEY_LAST_REPORTED_PUSH_STATUS = "last_reported_push_status"
        private const val KEY_LAST_REPORTED_PUSH_STATUS_AT = "last_reported_push_status_at"
        private const val KEY_CACHED_PROFILE_JSON = "cached_profile_json"
        private const val KEY_ACTIVE_STOP_SHIPMENT_ID = "active_stop_shipment_id"
    }
}
