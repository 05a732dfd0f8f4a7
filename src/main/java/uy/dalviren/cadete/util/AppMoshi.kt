package uy.dalviren.cadete.util

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

/** Instancia Moshi unica de la app, con el `@FalseAsNull` global aplicado. */
object AppMoshi {
    val instance: Moshi = Moshi.Builder()
        .add(FalseAsNullAdapter())
        .add(KotlinJsonAdapterFactory())
        .build()
}
