/*
 * Serializable dialog content, carried as an Intent extra and a fragment argument; its actions are
 * listed before the fragment's back action.
 */
package br.tv.horizonte.android.premierefc.commons.screens.dialog

import java.io.Serializable

class TvDialogViewModel(
    val title: String? = null,
    val description: String? = null,
    val breadcrumb: String? = null,
    val actions: List<TvDialogActionViewModel>,
    val guidanceStylistResourceId: Int
) : Serializable
