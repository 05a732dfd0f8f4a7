/*
 * Holds an applicant's form input and checks it, returning field keys mapped to Spanish error
 * messages, where an empty map means the form passed.
 */
package uy.dalviren.cadete.ui.applicant

data class ApplicationForm(
    val name: String = "",
    val documentNumber: String = "",
    val phone: String = "",
    val city: String = "",
    val zoneIds: List<Long> = emptyList(),
    val vehicle: String? = null,
    val hasOwnVehicle: Boolean = false,
    val hasLicense: Boolean = false,
    val availability: String? = null,
    val notes: String = "",
) {
    /** Construye el mapa de errores campo → mensaje. Vacío si todo válido. */
    fun validate(validVehicles: Set<String>): Map<String, String> {
        val errors = mutableMapOf<String, String>()
        if (name.isBlank()) errors.put("name", "Falta el nombre completo.")
        if (documentNumber.isBlank()) errors.put("document_number", "Falta la cédula.")
        // Only digits count, so "099 123 456" gives nine digits and passes.
        val digits = phone.filter { it.isDigit() }
        if (digits.length < 8) errors.put("phone", "El teléfono tiene que tener al menos 8 dígitos.")
        // A null vehicle, or one outside validVehicles, fails; an empty set rejects every choice.
        if (vehicle == null || vehicle !in validVehicles) errors.put("vehicle", "Elegí un vehículo.")
        return errors
    }
}
