/*
 * Validates the registration form one field at a time and reports the results to a
 * RegisterUserView, keeping one validity flag for each required field. setup must run first,
 * because it creates the email validator and stores the view weakly. The screen gets its input and
 * button actions from getInputActions and getFlowActions, then passes each edited value to
 * validateField, which sends it to a per-field validator. Each validator records its flag, sends
 * the field's title, description and validity to the view, then pushes the combined email,
 * password, name and CPF status. Email is checked asynchronously through a callback.
 */
package br.tv.horizonte.android.premierefc.usecases.sales.registerUser

import android.content.Context

import br.tv.horizonte.android.premierefc.R
import br.tv.horizonte.android.premierefc.commons.screens.dialog.TvDialogActionViewModel
import br.tv.horizonte.android.premierefc.commons.utils.Mask
import br.tv.horizonte.android.premierefc.commons.utils.lenghtIsBetween
import br.tv.horizonte.android.premierefc.usecases.sales.registerUser.model.ActionInputFieldType
import br.tv.horizonte.android.premierefc.usecases.sales.registerUser.model.ActionInputModel
import br.tv.horizonte.android.premierefc.usecases.sales.registerUser.model.RegisterUserActionFactory
import br.tv.horizonte.android.premierefc.usecases.sales.registerUser.validation.FieldValidationProcessorInterface
import br.tv.horizonte.android.premierefc.usecases.sales.registerUser.validation.cpf.CpfValidationProcessor
import br.tv.horizonte.android.premierefc.usecases.sales.registerUser.validation.cpf.CpfValidator
import br.tv.horizonte.android.premierefc.usecases.sales.registerUser.validation.email.EmailValidationInfo
import br.tv.horizonte.android.premierefc.usecases.sales.registerUser.validation.email.EmailValidationProcessor
import br.tv.horizonte.android.premierefc.usecases.sales.registerUser.validation.email.EmailValidator
import br.tv.horizonte.android.premierefc.usecases.sales.registerUser.validation.name.NameValidationProcessor
import br.tv.horizonte.android.premierefc.usecases.sales.registerUser.validation.name.NameValidator
import br.tv.horizonte.android.premierefc.usecases.sales.registerUser.validation.password.PasswordValidationProcessor
import br.tv.horizonte.android.premierefc.usecases.sales.registerUser.validation.password.PasswordValidator

import java.lang.ref.WeakReference

import tv.com.selvoro.commons.utils.string

class RegisterUserInteractor {

    companion object {
        const val MIN_PASSWORD_LENGHT = 8
        const val MAX_PASSWORD_LENGHT = 15
    }

    /**
     * Created in setup, so calling validateField with EMAIL before setup throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var emailValidator: EmailValidator

    /**
     * Held weakly so the interactor does not keep the screen alive; every view call goes through
     * get() and is skipped before setup or once the view is gone.
     */
    private var view: WeakReference<RegisterUserView>? = null

    /**
     * Starts false and is set only inside the email callback, so the form stays invalid until the
     * email service has answered.
     */
    private var emailValid = false

    private var passwordValid = false

    private var cpfValid = false

    private var nameValid = false

    /**
     * The same conjunction that updateRegisterValidationStatus sends to the view; the phone field
     * is not part of it.
     */
    val isValid: Boolean
        get() = emailValid && passwordValid && cpfValid && nameValid

    /**
     * Must be called before validateField; calling it again replaces both the email validator and
     * the view.
     */
    fun setup(view: RegisterUserView, context: Context) {
        this.emailValidator = EmailValidator(context = context)
        this.view = WeakReference(view)
    }

    /**
     * Builds a new factory on each call, so titles and descriptions are read from resources again;
     * the list comes back in the order email, password, name, CPF, phone.
     */
    fun getInputActions(): List<ActionInputModel> {
        val factory = RegisterUserActionFactory()

        return listOfNotNull(
                factory.emailAction(),
                factory.passwordAction(),
                factory.nameAction(),
                factory.cpfAction(),
                factory.phoneAction()
        )
    }

    /**
     * Button actions whose ids come from ActionButtonFieldType, with the continue button first.
     */
    fun getFlowActions(): List<TvDialogActionViewModel> {
        val factory = RegisterUserActionFactory()

        return listOf(
                factory.continueAction(),
                factory.contractAction(),
                factory.politicsAction(),
                factory.useTermsAction()
        )
    }

    /**
     * Returns the validator's verdict for password, name and CPF, and true for phone. Email falls
     * through to return false because its result arrives later in the callback, which updates the
     * view itself, so a false here does not mean the email is invalid.
     */
    fun validateField(field: ActionInputFieldType, fieldValue: String, context: Context): Boolean {
        when(field) {
            ActionInputFieldType.EMAIL -> validateEmail(fieldValue)
            ActionInputFieldType.PASSWORD -> return validatePassword(fieldValue)
            ActionInputFieldType.NAME -> return validateName(name = fieldValue)
            ActionInputFieldType.CPF -> return validateCpf(cpf = fieldValue)
            ActionInputFieldType.PHONE -> return validatePhone(phone = fieldValue)
        }

        return false
    }

    private fun validateEmail(email: String) {

        // Maps the service response code to an alert: ALREADY_EXIST shows the duplicate-email
        // warning and SERVICE_UNAVAIBLE shows the service error, while other codes show nothing.
        // The !! requires fromValue to recognise every code the service returns.
        fun displayAlertIfNeeded(interactor: RegisterUserInteractor, email: String, validationInfo: Int) {
            EmailValidationInfo.fromValue(validationInfo)!!.let {
                when(it) {
                    EmailValidationInfo.ALREADY_EXIST -> {
                        interactor.view?.get()?.displayEmailAlreadyExistWarning(email)
                    }
                    EmailValidationInfo.SERVICE_UNAVAIBLE -> {
                        interactor.view?.get()?.displayServiceError()
                    }
                    else -> Unit
                }
            }
        }

        // The flag is set before updateValidationField runs, so the combined status it pushes
        // already includes this email result; the alert is shown only after the field has been
        // updated.
        emailValidator.validate(email) { isValid, serviceResponse ->
            emailValid = isValid
            val processor = EmailValidationProcessor(infoValue = serviceResponse)
            updateValidationField(field = ActionInputFieldType.EMAIL, fieldValue = email, processor = processor, isValid = emailValid)
            displayAlertIfNeeded(
                    interactor = this,
                    email = email,
                    validationInfo = serviceResponse
            )
        }
    }

    private fun validatePassword(password: String): Boolean {
        // A new validator is used for each call, and its info code selects the title and
        // description text that the processor produces; name and CPF follow the same steps.
        val validatorResponse = PasswordValidator().validate(password)

        val processor = PasswordValidationProcessor(infoValue = validatorResponse.info)
        passwordValid = validatorResponse.isValid
        updateValidationField(field = ActionInputFieldType.PASSWORD, fieldValue = password, processor = processor, isValid = passwordValid)

        return passwordValid
    }

    private fun validateName(name: String): Boolean {
        val validatorResponse = NameValidator().validate(name)

        val processor = NameValidationProcessor(infoValue = validatorResponse.info)
        nameValid = validatorResponse.isValid
        updateValidationField(field = ActionInputFieldType.NAME, fieldValue = name, processor = processor, isValid = nameValid)

        return nameValid
    }

    private fun validateCpf(cpf: String): Boolean {
        val validatorResponse = CpfValidator().validate(cpf)

        val processor = CpfValidationProcessor(infoValue = validatorResponse.info)
        cpfValid = validatorResponse.isValid
        // Only the displayed title is masked; the validator above received the raw digits.
        val maskedCpf = Mask.addCpfMask(cpf)
        updateValidationField(field = ActionInputFieldType.CPF, fieldValue = maskedCpf , processor = processor, isValid = cpfValid)

        return cpfValid
    }

    /**
     * Phone is optional: it always reports isValid = true to the view and returns true, and no
     * flag is kept for it.
     */
    private fun validatePhone(phone: String): Boolean {

        view?.get()?.let {
            // Example: "" shows the default description resource, an 11-character value shows
            // "Telefone completo" and a 10-character value shows "Telefone incompleto".
            val description = when {
                phone.isEmpty() -> string(R.string.register_user_phone_description)
                phone.length == 11 -> "Telefone completo"
                else -> "Telefone incompleto"
            }

            // An empty value restores the default title; any other value shows the masked number
            // in the title.
            val hint = when {
                phone.isEmpty() -> string(R.string.register_user_phone_title)
                else -> Mask.addCellphoneMask(phone)
            }

            it.updateInputFieldView(field = ActionInputFieldType.PHONE, description = description, title = hint, isValid = true)
        }
        phone.lenghtIsBetween(8, 11)
        // Sends the combined status again even though the phone field does not change it.
        updateRegisterValidationStatus()
        return true
    }

    /**
     * Shared by email, password, name and CPF. The processor turns the validator's info code into
     * the field's title and description, the view is updated, and then the overall status is
     * recomputed.
     */
    private fun updateValidationField(field: ActionInputFieldType, fieldValue: String, processor: FieldValidationProcessorInterface, isValid: Boolean) {

        val title: String = processor.getTitle(value = fieldValue)

        val hint: String = processor.getDescription()

        view?.get()?.let {
            it.updateInputFieldView(field = field, description = hint , title = title, isValid = isValid)
        }

        updateRegisterValidationStatus()
    }

    private fun updateRegisterValidationStatus() {
        // Recomputed from all four flags after each field update, so the view receives the status
        // that reflects the latest change.
        val isValid = emailValid && passwordValid && nameValid && cpfValid

        view?.get()?.let {
            it.updateUserValidationStatus(isValid = isValid)
        }
    }
}
