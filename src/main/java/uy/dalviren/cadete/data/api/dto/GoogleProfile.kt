package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonClass

/** Nombre y email de la cuenta de Google; cualquiera puede faltar. */
@JsonClass(generateAdapter = true)
data class GoogleProfile(
    val name: String? = null,
    val email: String? = null,
)
