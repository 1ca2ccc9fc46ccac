/*
 * Guidance stylist whose layout can be chosen per instance, falling back to the base dialog layout
 * when the id is null.
 */
package br.tv.horizonte.android.premierefc.commons.screens.dialog

import androidx.leanback.widget.GuidanceStylist
import br.tv.horizonte.android.premierefc.R

class TvDialogGuidanceStylist(var guidanceStylistId: Int? = null) : GuidanceStylist() {

    override fun onProvideLayoutId(): Int {
        return guidanceStylistId ?: R.layout.dialog_base_guidancestylist
    }
}
