/*
 * Runs the leanback guided-step registration form of the sales flow. The interactor supplies the
 * input fields and buttons and checks each edited value. It reports back through RegisterUserView
 * to recolor and relabel fields, enable the subscribe button or show errors. Subscribe gathers
 * every field's current text into a Person for the SalesActivity host, and the other buttons ask
 * the host to open a sales document. CPF, phone and password masks are attached to the field
 * editors after a fixed delay.
 */
package br.tv.horizonte.android.premierefc.usecases.sales.registerUser

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.leanback.widget.GuidanceStylist
import androidx.leanback.widget.GuidedAction
import br.tv.horizonte.android.premierefc.R
import br.tv.horizonte.android.premierefc.commons.screens.dialog.TvDialogGuidanceStylist
import br.tv.horizonte.android.premierefc.commons.utils.Mask
import br.tv.horizonte.android.premierefc.usecases.sales.SalesActivity
import br.tv.horizonte.android.premierefc.usecases.sales.document.SalesDocumentType
import br.tv.horizonte.android.premierefc.usecases.sales.registerUser.model.ActionButtonFieldType
import br.tv.horizonte.android.premierefc.usecases.sales.registerUser.model.ActionInputFieldType
import com.selvoro.globovendassdk.Person

open class RegisterUserFragment: GuidedStepSupportFragment(), RegisterUserView {
    private val interactor: RegisterUserInteractor = RegisterUserInteractor()

    /**
     * interactor.setup runs before super.onCreate because the leanback onCreate builds the action
     * lists through onCreateActions and onCreateButtonActions, which read from the interactor; the
     * subscribe state is set afterwards, once the button actions exist.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setupViewModel()
        super.onCreate(savedInstanceState)
        updateUserValidationStatus(interactor.isValid)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Masks are attached 2000 ms later, when the action item views are expected to be laid
        // out; a field whose item view is still missing then gets no mask.
        Handler(Looper.getMainLooper()).postDelayed({
            setupFieldMasks()
        }, 2000)
    }

    override fun onCreateGuidanceStylist(): GuidanceStylist = TvDialogGuidanceStylist(R.layout.guidancestylist_register_user)

    override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
        interactor.getInputActions().forEach {
            val action = it.toGuidedAction(context!!).build()
            actions.add(action)
        }
    }

    override fun onCreateButtonActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
        interactor.getFlowActions().forEach {
            val action = it.toGuidedAction(context!!).build()
            actions.add(action)
        }
    }

    /**
     * A null action or an id with no matching ActionInputFieldType yields -2L, moving on without
     * validation; otherwise the edited title text, or an empty string, is validated and mapped by
     * actionFromBoolean.
     */
    private fun validateRegisterAction(action: GuidedAction?): Long =
        ActionInputFieldType.fromId(action?.id ?: 0L)?.let {
            actionFromBoolean(interactor.validateField(it, action?.editTitle?.toString() ?: "", activity as Context))
        } ?: -2L

    override fun onGuidedActionEditedAndProceed(action: GuidedAction?): Long = validateRegisterAction(action)

    /**
     * The returned action id is discarded; only the validation call runs.
     */
    override fun onGuidedActionEditCanceled(action: GuidedAction?) {
        validateRegisterAction(action)
    }

    override fun onGuidedActionClicked(action: GuidedAction?) {
        ActionButtonFieldType.fromId(action?.id ?: 0L)?.let {
            when (it) {
                // Each field is read through fieldValue, so a missing field becomes an empty
                // string rather than null; nothing happens if the host is not a SalesActivity.
                ActionButtonFieldType.SUBSCRIBE -> {
                    (activity as? SalesActivity)?.subscribe(Person().apply {
                        email = fieldValue(ActionInputFieldType.EMAIL)
                        password = fieldValue(ActionInputFieldType.PASSWORD)
                        name = fieldValue(ActionInputFieldType.NAME)
                        cpf = fieldValue(ActionInputFieldType.CPF)
                        cellphone = fieldValue(ActionInputFieldType.PHONE)
                    })
                }
                ActionButtonFieldType.CONTRACT_TERMS -> {
                    (activity as? SalesActivity)?.showDocument(SalesDocumentType.CONTRACT)
                }
                ActionButtonFieldType.PRIVACY_POLITICS -> {
                    (activity as? SalesActivity)?.showDocument(SalesDocumentType.PRIVACY_POLITICS)
                }
                ActionButtonFieldType.USE_TERMS -> {
                    (activity as? SalesActivity)?.showDocument(SalesDocumentType.USE_TERMS)
                }
            }
        }
    }

    /**
     * Pairs the matching action with its position in the list, which callers need for
     * getActionItemView and notifyActionChanged; null when actions is null or no id matches.
     */
    private fun actionOfType(type: ActionInputFieldType): IndexedValue<GuidedAction>? =
        this@RegisterUserFragment.actions?.withIndex()?.firstOrNull { fieldIt ->
            fieldIt.value.id == type.id
        }

    private fun fieldValue(type: ActionInputFieldType): String = actionOfType(type)?.value?.editTitle?.toString() ?: ""

    private fun setMaskToField(fragment: RegisterUserFragment, s: String, type: ActionInputFieldType) {
        fragment.actionOfType(type)?.let {
            // Any field, not only the phone, is reached through its title EditText; with no item
            // view yet the let block returns and no watcher is added.
            val cellphone = fragment.getActionItemView(it.index)?.findViewById<EditText>(R.id.guidedactions_item_title) ?: return@let
            cellphone.addTextChangedListener(setTextWatcher(s, cellphone))
        }
    }

    private fun setupFieldMasks() {
        setMaskToField(this@RegisterUserFragment, Mask.CPF_MASK, ActionInputFieldType.CPF)
        setMaskToField(this@RegisterUserFragment, Mask.PHONE_MASK, ActionInputFieldType.PHONE)
        setMaskToField(this@RegisterUserFragment, "", ActionInputFieldType.PASSWORD)
    }

    /**
     * The watcher is picked by comparing the string with the mask constants; any other value, such
     * as the empty string passed for PASSWORD, gets the password watcher.
     */
    private fun setTextWatcher(mask: String, editText: EditText): TextWatcher {
        return if (mask == Mask.CPF_MASK) {
            Mask.maskCPF(editText)
        } else if (mask == Mask.PHONE_MASK) {
            Mask.maskCellphone(editText)
        } else {
            Mask.watchPassword(editText)
        }
    }

    override fun displayServiceError() {
        context?.run {
            Toast.makeText(this, "Serviço indisponível no momento, tente novamente mais tarde.", Toast.LENGTH_LONG).show()
        }
        // The activity is finished even when there is no context to show the toast.
        activity?.finish()
    }

    override fun displayEmailAlreadyExistWarning(email: String) {
        (activity as? SalesActivity)?.run {
            showAlreadyExistedEmailAlert(email)
        }
    }

    override fun updateUserValidationStatus(isValid: Boolean) {
        // Looks up the SUBSCRIBE button by id in the button actions and refreshes only that row;
        // with no button actions or no match nothing changes.
        buttonActions?.withIndex()?.firstOrNull { fieldIt ->
            fieldIt.value.id == ActionButtonFieldType.SUBSCRIBE.id
        }?.let {
            it.value.isEnabled = isValid
            notifyButtonActionChanged(it.index)
        }
    }

    private fun getEditText(index: Int): EditText? {
        val container = getActionItemView(index)
        // Returns the description view of the item, not the title, so changeRegisterActionColor
        // recolors the description text.
        return container?.findViewById(R.id.guidedactions_item_description)
    }

    fun changeRegisterActionColor(isValid: Boolean, index: Int) {
        val editText = getEditText(index)
        if (!isValid) {
            context?.run {
                editText?.setTextColor(ContextCompat.getColor(this, R.color.wrong_subscription_form_color))
            }
        } else {
            context?.run {
                editText?.setTextColor(ContextCompat.getColor(this, R.color.correct_subscription_form_color))
            }
        }
    }

    override fun updateInputFieldView(field: ActionInputFieldType, description: String, title: String?, isValid: Boolean) {
        // The first notify follows the color change; the second publishes the new description and,
        // when title is non-null, the new title, which stays as it was on null.
        actionOfType(field)?.run {
            changeRegisterActionColor(isValid, index)
            notifyActionChanged(index)
            value.description = description
            title?.run {
                value.title = title
            }
            notifyActionChanged(index)
        }
    }

    private fun setupViewModel() {
        interactor.setup(this, requireContext())
    }

    // Valid input moves on to the next action, invalid input keeps focus on the current one
    private fun actionFromBoolean(value: Boolean): Long = if (value) -2L else -3L

    companion object {
        const val PERSON_ARGUMENT_ID = "person_argument_id"
    }
}
