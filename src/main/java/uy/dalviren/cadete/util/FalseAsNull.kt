package uy.dalviren.cadete.util

import com.squareup.moshi.JsonQualifier

/**
 * Anotacion de qualifier de Moshi: marca un campo `String?` donde puede
 * llegar el booleano `false` en vez de `null`.
 */
@JsonQualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class FalseAsNull
