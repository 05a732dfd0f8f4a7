package uy.dalviren.cadete.ui.applicant

import androidx.compose.runtime.State

/** Actualiza el campo de texto correspondiente en el form del ViewModel. */
private class ApplicationFormTextUpdate(
    private val viewModel: ApplicationFormViewModel,
    private val formState: State<ApplicationForm>,
) : (String) -> Unit {
    /**
     * The form is read when invoked, so other fields keep their latest values; only phone is
     * replaced.
     */
    override fun invoke(value: String) = viewModel.update(formState.value.copy(phone = value))
}
