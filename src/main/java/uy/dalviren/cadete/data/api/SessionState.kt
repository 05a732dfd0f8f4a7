package uy.dalviren.cadete.data.api

/** Estados posibles de la sesión de la app. */
enum class SessionState { LOGGED_OUT, LOGGED_IN, APPLICANT, UPDATE_REQUIRED }
