/*
 * Checks, under Robolectric, three rules the sales sign-up relies on: which store products are
 * offered for the device's locations, what each registration validator reports for typical input,
 * and how the CPF and phone masks add and strip punctuation. Availability runs through a helper
 * that gives the interactor repositories which answer at once, so the outcome can be read as soon
 * as the call returns.
 */
package br.tv.horizonte.android.premierefc.usecases.sales

import br.tv.horizonte.android.premierefc.commons.utils.Mask
import br.tv.horizonte.android.premierefc.usecases.sales.registerUser.validation.cpf.CpfValidationInfo
import br.tv.horizonte.android.premierefc.usecases.sales.registerUser.validation.cpf.CpfValidator
import br.tv.horizonte.android.premierefc.usecases.sales.registerUser.validation.email.EmailValidationInfo
import br.tv.horizonte.android.premierefc.usecases.sales.registerUser.validation.email.EmailValidator
import br.tv.horizonte.android.premierefc.usecases.sales.registerUser.validation.name.NameValidationInfo
import br.tv.horizonte.android.premierefc.usecases.sales.registerUser.validation.name.NameValidator
import br.tv.horizonte.android.premierefc.usecases.sales.registerUser.validation.password.PasswordValidationInfo
import br.tv.horizonte.android.premierefc.usecases.sales.registerUser.validation.password.PasswordValidator
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tv.com.selvoro.salesavailability.domain.SalesAvailabilityInteractor
import tv.com.selvoro.salesavailability.domain.contract.LocationsRepository
import tv.com.selvoro.salesavailability.domain.contract.SalesAvailabilityCallback
import tv.com.selvoro.salesavailability.domain.contract.StoreProductRepository
import tv.com.selvoro.salesavailability.domain.model.Product
import tv.com.selvoro.salesavailability.domain.model.SalesAvailabilityResult
import tv.com.selvoro.salesavailability.domain.model.error.SalesAvailabilityError

/** The rules the sales flow rests on: availability by currency and location, the validators, the masks. */
@RunWith(RobolectricTestRunner::class)
class SalesRulesTest {

    /**
     * Returns the ids of the available products on success or the error type on failure. The !!
     * assumes one of the two callbacks ran inside checkAvailabilityForProducts; an interactor that
     * answered later would make it throw.
     */
    private fun availability(locales: List<Locale>, products: List<Product>): Any {
        var answer: Any? = null
        SalesAvailabilityInteractor(object : StoreProductRepository {
            // Ignores the ids asked for and always hands back the given products, so the filtering
            // seen in the tests comes from the interactor.
            override fun getProductDetails(productIds: List<String>, callback: StoreProductRepository.Callback) = callback.onSuccess(products)
        }, object : LocationsRepository {
            override fun getLocations(callback: LocationsRepository.Callback) = callback.onSuccess(locales)
        }).checkAvailabilityForProducts(listOf("p"), object : SalesAvailabilityCallback {
            override fun onSuccess(result: SalesAvailabilityResult) { answer = result.availableProducts.map { it.id } }
            override fun onError(error: SalesAvailabilityError) { answer = error.type }
        })
        return answer!!
    }

    @Test
    fun availabilityByTheCurrencyOfTheLocations() {
        val brl = Product("p", "BRL", "R$ 59,90", "Mensal")
        val usd = Product("q", "USD", "$ 9.99", "Monthly")
        // A pt-BR location keeps only the BRL-priced product, so "q" priced in USD is dropped:
        // products are matched on currency.
        assertEquals(listOf("p"), availability(listOf(Locale("pt", "BR")), listOf(brl, usd)))
        // A location whose currency matches no product is still a success, with an empty list.
        assertEquals(listOf<String>(), availability(listOf(Locale("en", "GB")), listOf(brl)))
        // No locations at all is a LOCATION error rather than an empty list, and an empty product
        // list gives NO_PRODUCT_FOUND.
        assertEquals(SalesAvailabilityError.Type.LOCATION, availability(listOf(), listOf(brl)))
        assertEquals(SalesAvailabilityError.Type.NO_PRODUCT_FOUND, availability(listOf(Locale("pt", "BR")), listOf()))
    }

    @Test
    fun eachValidatorsBranches() {
        val email = mutableListOf<Int>()
        val validator = EmailValidator(RuntimeEnvironment.getApplication())
        // The callback's info values are collected in input order; null is reported like a
        // malformed address, and a well-formed address can still fail with INVALID_DOMAIN.
        listOf("", "ana", "ana@canal.example", null).forEach { validator.validate(it) { _, info -> email += info } }
        assertEquals(listOf(EmailValidationInfo.EMAIL_EMPTY, EmailValidationInfo.INVALID_EMAIL, EmailValidationInfo.INVALID_DOMAIN,
            EmailValidationInfo.INVALID_EMAIL).map { it.value }, email)
        // All four validators are compared by .value; an eleven-digit CPF can still be INVALID,
        // while ten digits is INCOMPLETE.
        assertEquals(listOf(CpfValidationInfo.VALID, CpfValidationInfo.INVALID, CpfValidationInfo.INCOMPLETE, CpfValidationInfo.EMPTY).map { it.value },
            listOf("52998224725", "12345678900", "5299822472", "").map { CpfValidator().validate(it).info })
        // A single word is INVALID_NAME, so these cases need at least two words for VALID.
        assertEquals(listOf(NameValidationInfo.VALID, NameValidationInfo.INVALID_NAME, NameValidationInfo.EMPTY_NAME).map { it.value },
            listOf("Carla Dias", "Carla", "").map { NameValidator().validate(it).info })
        // The hyphen gives INVALID_CHARACTERS even at an accepted length, and the five letters of
        // "curta" give INVALID_SIZE.
        assertEquals(listOf(PasswordValidationInfo.VALID, PasswordValidationInfo.INVALID_CHARACTERS, PasswordValidationInfo.INVALID_SIZE,
            PasswordValidationInfo.EMPTY_PASSWORD).map { it.value },
            listOf("senha1234", "senha-1234", "curta", "").map { PasswordValidator().validate(it).info })
    }

    @Test
    fun cpfAndPhoneMasks() {
        assertEquals("529.982.247-25", Mask.addCpfMask("52998224725"))
        // One digit short of a full CPF comes back unchanged rather than partly masked.
        assertEquals("5299822472", Mask.addCpfMask("5299822472"))
        assertEquals("(21) 98765-4321", Mask.addCellphoneMask("21987654321"))
        // The phone mask, likewise, leaves a short number as it is.
        assertEquals("2198765", Mask.addCellphoneMask("2198765"))
        // Unmasking removes the dots and dash the CPF mask added, giving back the original digits.
        assertEquals("52998224725", Mask.unmask("529.982.247-25"))
    }
}
