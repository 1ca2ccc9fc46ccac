/*
 * Strips and applies CPF and cellphone punctuation, and builds TextWatchers that freeze an
 * EditText's length once its digits are complete. After every edit, each masking watcher unmasks
 * the current text. With 11 digits left it calls forceFilter with the current length; otherwise it
 * calls removeFilter. It then moves the cursor to the end. mInputFilter is one object-wide field,
 * so it holds whatever filter any watched field set last.
 */
package br.tv.horizonte.android.premierefc.commons.utils

import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.widget.EditText

object Mask {
    var CPF_MASK = "###.###.###-##"
    val PHONE_MASK = "(##) #####-####"
    private var mInputFilter: InputFilter? = null

    /**
     * Removes only dots, hyphens, slashes, parentheses, spaces and commas, so "(11) 91234-5678"
     * becomes "11912345678". Letters and other symbols stay.
     */
    fun unmask(s: String): String {
        return s.replace("[.]".toRegex(), "").replace("[-]".toRegex(), "")
            .replace("[/]".toRegex(), "").replace("[(]".toRegex(), "").replace("[)]".toRegex(), "")
            .replace(" ".toRegex(), "").replace(",".toRegex(), "")
    }

    fun maskCPF(edtCpf: EditText): TextWatcher {
        return object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                val text = unmask(edtCpf.text.toString())

                // The cap is the masked text's length, not 11. With "123.456.789-01" the field
                // locks at 14 characters. Any edit that leaves fewer than 11 digits removes the
                // cap again.
                if (text.length == 11)
                    forceFilter(edtCpf, edtCpf.text.length)
                else
                    removeFilter(edtCpf)

                // Puts the cursor at the end after each change, so input always continues at the
                // tail.
                edtCpf.setSelection(edtCpf.text.length)

            }
        }
    }

    fun maskCellphone(edtCellphone: EditText): TextWatcher {
        return object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(editable: Editable) {
                val text = unmask(edtCellphone.text.toString())

                if (text.length == 11)
                    forceFilter(edtCellphone, edtCellphone.text.length)
                else
                    removeFilter(edtCellphone)
                edtCellphone.setSelection(edtCellphone.text.length)
            }
        }
    }

    fun watchPassword(edtPassword: EditText): TextWatcher {
        return object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(editable: Editable) {
                val text = unmask(edtPassword.text.toString())
                edtPassword.setSelection(edtPassword.text.length)
            }
        }
    }


    internal fun forceFilter(mEditText: EditText, charCount: Int) {
        mInputFilter = InputFilter.LengthFilter(charCount)
        mEditText.filters = arrayOf<InputFilter>(mInputFilter as InputFilter.LengthFilter)
    }

    internal fun removeFilter(mEditText: EditText?) {
        if (mEditText != null) {
            // An empty array clears every filter on the field, including one set by setMaxLength.
            mEditText.filters = arrayOfNulls<InputFilter>(0)
            mInputFilter = null
        }
    }

    /**
     * Only 11-character input is formatted: "11912345678" gives "(11) 91234-5678". Input of any
     * other length is returned unchanged.
     */
    fun addCellphoneMask(text: String): String {
        var newText = text
        if (newText.length == 11) {
            val DDD = newText.substring(0, 2)
            val prefix = newText.substring(2, 7)
            val suffix = newText.substring(7)
            newText = "($DDD) $prefix-$suffix"
        }
        return newText
    }

    /**
     * "12345678901" gives "123.456.789-01". Input of any other length passes through as is.
     */
    fun addCpfMask(text: String): String {
        var newText = text
        if (newText.length == 11) {
            val prefixCPF = newText.substring(0, 3)
            val middleCPF = newText.substring(3, 6)
            val sufixCPF = newText.substring(6, 9)
            val finalCPF = newText.substring(9)
            newText = "$prefixCPF.$middleCPF.$sufixCPF-$finalCPF"
        }
        return newText
    }
}
