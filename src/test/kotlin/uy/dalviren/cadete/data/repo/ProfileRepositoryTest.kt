package uy.dalviren.cadete.data.repo

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import uy.dalviren.cadete.ServiceLocator
import uy.dalviren.cadete.data.api.dto.ProfileUpdateBody
import uy.dalviren.cadete.testing.AppTestBase

/** A profile edit that the server refuses with a 400 comes back with its message and per-field errors. */
class ProfileRepositoryTest : AppTestBase() {

    @Test
    fun refusedUpdateCarriesFieldErrors() = runBlocking {
        signInAsCourier()
        val e = ServiceLocator.profileRepository.update(ProfileUpdateBody(phone = "12", vehicle = "avion")).exceptionOrNull()
        assertEquals(mapOf("vehicle" to "Vehículo inválido", "phone" to "Teléfono inválido"), (e as ApiValidationException).errors)
        assertEquals("099123456", (backend.couriers.first()["profile"] as Map<*, *>)["phone"])
    }
}
