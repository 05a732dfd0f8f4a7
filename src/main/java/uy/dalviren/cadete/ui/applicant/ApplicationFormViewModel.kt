/*
 * Holds an applicant's application form as observable state, fills it once when created, and
 * submits it. On creation, the repository's me() call supplies the form options and fills the
 * fields from a stored application, or from the Google profile name when there is none. Each
 * setter and zone toggle replaces the whole form with an edited copy. submit checks the form
 * locally, saves a trimmed body, then uploads the optional document and license photos in that
 * order. The loading, fieldErrors, submitError and saved flows report progress and the outcome.
 */
package uy.dalviren.cadete.ui.applicant

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import uy.dalviren.cadete.ServiceLocator
import uy.dalviren.cadete.data.api.dto.FormOptions
import uy.dalviren.cadete.data.api.dto.ApplicationUpsertBody
import uy.dalviren.cadete.data.api.dto.ZoneGroup
import uy.dalviren.cadete.data.repo.ApiNotEditableException
import uy.dalviren.cadete.data.repo.ApiValidationException
import uy.dalviren.cadete.util.ImageUtil
import uy.dalviren.cadete.util.ZoneSelection

class ApplicationFormViewModel : ViewModel() {

    /**
     * The single source of truth for the form; every change swaps in a new ApplicationForm value,
     * so collectors see each edit.
     */
    private val _form = MutableStateFlow(ApplicationForm())
    val form: StateFlow<ApplicationForm> = _form

    private val _options = MutableStateFlow<FormOptions?>(null)
    val options: StateFlow<FormOptions?> = _options

    private val _fieldErrors = MutableStateFlow<Map<String, String>>(emptyMap())
    val fieldErrors: StateFlow<Map<String, String>> = _fieldErrors

    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading

    private val _submitError = MutableStateFlow<String?>(null)
    val submitError: StateFlow<String?> = _submitError

    private val _saved = MutableStateFlow(false)
    val saved: StateFlow<Boolean> = _saved

    /**
     * Falls back to an empty string when no applicant email is stored in prefs.
     */
    val email: String
        get() = ServiceLocator.prefs.applicantEmail ?: ""

    init {
        viewModelScope.launch {
            // Only success is handled: if me() fails, options stay null and the form keeps its
            // default values.
            ServiceLocator.applicantRepository.me()
                .onSuccess { data ->
                    _options.value = data.options
                    // A null application means nothing is stored yet, so name falls back to the
                    // Google name and the other fields to empty or false.
                    val a = data.application
                    _form.value = ApplicationForm(
                        name = a?.name ?: data.google.name ?: "",
                        documentNumber = a?.documentNumber ?: "",
                        phone = a?.phone ?: "",
                        city = a?.city ?: "",
                        zoneIds = a?.zoneIds ?: emptyList(),
                        vehicle = a?.vehicle,
                        hasOwnVehicle = a?.hasOwnVehicle ?: false,
                        hasLicense = a?.hasLicense ?: false,
                        availability = a?.availability,
                        notes = a?.notes ?: "",
                    )
                }
        }
    }

    fun update(form: ApplicationForm) {
        _form.value = form
    }

    fun setName(value: String) = update(_form.value.copy(name = value))
    fun setDocumentNumber(value: String) = update(_form.value.copy(documentNumber = value))
    fun setPhone(value: String) = update(_form.value.copy(phone = value))
    fun setCity(value: String) = update(_form.value.copy(city = value))
    fun setVehicle(value: String) = update(_form.value.copy(vehicle = value))
    fun setHasOwnVehicle(value: Boolean) = update(_form.value.copy(hasOwnVehicle = value))
    fun setHasLicense(value: Boolean) = update(_form.value.copy(hasLicense = value))
    fun setAvailability(value: String) = update(_form.value.copy(availability = value))
    fun setNotes(value: String) = update(_form.value.copy(notes = value))

    /** Todo-o-nada por departamento (util/ZoneSelection). */
    fun toggleDepartment(group: ZoneGroup) =
        update(_form.value.copy(zoneIds = ZoneSelection.toggleGroup(_form.value.zoneIds, group.zones.map { it.id })))

    /**
     * Checking appends the id to the end of the list; unchecking removes it.
     */
    fun toggleZone(id: Long, checked: Boolean) =
        update(_form.value.copy(zoneIds = if (checked) _form.value.zoneIds + id else _form.value.zoneIds - id))

    fun submit(documentPhoto: File?, licensePhoto: File?) {
        // Each vehicle option's first element is collected as an allowed value; empty entries are
        // dropped, and before options load the set is empty.
        val vehicles = _options.value?.vehicles?.mapNotNull { it.firstOrNull() }?.toSet() ?: emptySet()
        val errors = _form.value.validate(vehicles)
        if (errors.isNotEmpty()) {
            _fieldErrors.value = errors
            return
        }
        // Errors from an earlier attempt are cleared only after local validation passes, so a
        // failed check keeps the old submit error visible.
        _fieldErrors.value = emptyMap()
        _submitError.value = null
        _loading.value = true
        viewModelScope.launch {
            // The form is read inside the coroutine, so edits made between the tap and the
            // coroutine starting are included.
            val f = _form.value
            val body = ApplicationUpsertBody(
                name = f.name.trim(),
                documentNumber = f.documentNumber.trim(),
                phone = f.phone.trim(),
                city = f.city.trim().ifBlank { null },
                zoneIds = f.zoneIds,
                vehicle = f.vehicle,
                hasOwnVehicle = f.hasOwnVehicle,
                hasLicense = f.hasLicense,
                availability = f.availability,
                notes = f.notes.trim().ifBlank { null },
            )
            val repo = ServiceLocator.applicantRepository
            // A failed save returns early, so no photos are uploaded; validation errors from the
            // server replace the field error map.
            repo.save(body).onFailure { e ->
                _loading.value = false
                when (e) {
                    is ApiValidationException -> {
                        _fieldErrors.value = e.errors
                        _submitError.value = e.message
                    }
                    is ApiNotEditableException -> _submitError.value = e.message
                    else -> _submitError.value = e.message ?: "No se pudo guardar la postulación"
                }
                return@launch
            }
            // Upload photos right after saving the form; stop at the first failed upload.
            var ok = true
            if (documentPhoto != null) ok = uploadPhoto("document", documentPhoto)
            if (ok && licensePhoto != null) ok = uploadPhoto("license", licensePhoto)
            // Loading is cleared whether or not the uploads succeeded; a failed upload has already
            // set submitError.
            _loading.value = false
            if (ok) _saved.value = true
        }
    }

    /**
     * Compresses the source to JPEG, uploads the copy, and reports success as a Boolean; the copy
     * is deleted before any failure message is set.
     */
    private suspend fun uploadPhoto(kind: String, source: File): Boolean {
        // The compressed copy goes beside the source under a nanoTime-based name, so repeated
        // uploads of the same kind get distinct files; it is deleted once the upload ends.
        val compressed = File(source.parentFile, "${kind}_${System.nanoTime()}.jpg")
        ImageUtil.compressToJpeg(source, compressed)
        return ServiceLocator.applicantRepository.uploadPhoto(kind, compressed)
            .also { compressed.delete() }
            .onFailure { _submitError.value = it.message ?: "No se pudo subir la foto" }
            .isSuccess
    }
}
