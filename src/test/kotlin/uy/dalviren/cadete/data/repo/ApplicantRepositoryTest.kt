/*
 * Signs in with a Google token for the applicant e-mail and reads the applicant profile. It then
 * saves the form twice. The first save has a short document number and phone, which the server
 * refuses with a 422 carrying a message and field errors. The second save has valid values and
 * succeeds. After the successful save, the returned application state is also in preferences.
 */
package uy.dalviren.cadete.data.repo

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.BackendStub
import uy.dalviren.cadete.ServiceLocator
import uy.dalviren.cadete.data.api.dto.ApplicationUpsertBody
import uy.dalviren.cadete.testing.AppTestBase

/** Applicant me/save, with the server's 422 field errors. */
class ApplicantRepositoryTest : AppTestBase() {

    @Test
    fun meAndSaveWithFieldErrors() = runBlocking {
        val email = BackendStub.APPLICANT_EMAIL
        assertEquals("applicant", ServiceLocator.authRepository.loginWithGoogle(BackendStub.googleIdToken(email, "Ana Suárez")).getOrThrow().kind)
        val repo = ServiceLocator.applicantRepository
        assertEquals(email, repo.me().getOrThrow().google.email)

        val form = ApplicationUpsertBody("Ana Suárez", "123", "099", null, emptyList(), null, false, false, null, null)
        val error = repo.save(form).exceptionOrNull() as ApiValidationException
        assertEquals("Revisá los datos del formulario", error.message)
        // containsAll lets the server add more keys; only these two must be present.
        assertTrue(error.errors.keys.containsAll(listOf("document_number", "phone")))

        val saved = repo.save(form.copy(documentNumber = "1.234.567-2", phone = "099123456")).getOrThrow()
        assertEquals(saved.state, ServiceLocator.prefs.lastApplicationState)
    }
}
