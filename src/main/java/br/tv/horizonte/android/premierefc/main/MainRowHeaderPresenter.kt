/*
 * Styles the browse screen's row headers. When a holder is created, it finds the header's text
 * view and sets a gray color, a condensed sans-serif typeface and a 28sp size.
 */
package br.tv.horizonte.android.premierefc.main

import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.leanback.widget.Presenter
import androidx.leanback.widget.RowHeaderPresenter

class MainRowHeaderPresenter : RowHeaderPresenter() {
    override fun onCreateViewHolder(parent: ViewGroup?): Presenter.ViewHolder {
        val vh = super.onCreateViewHolder(parent)
        val view = vh.view
        val tv = getTextViewFrom(view)
        if(tv != null) {
            tv.setTextColor(Color.parseColor("#444444"))
            tv.typeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL)
            tv.textSize = 28.0f
        }

        return vh
    }

    /**
     * Searches depth-first, checking each child subtree in order before the view itself, and
     * returns the first TextView found, or null if there is none.
     */
    private fun getTextViewFrom(view: View): TextView? {
        if(view is ViewGroup) {
            for (i in 0..view.childCount) {
                val v = view.getChildAt(i)

                // getChildAt gives null for an index with no child, and such an index is skipped.
                if(v != null) {
                    val tv = getTextViewFrom(v)
                    if(tv != null) {
                        return tv
                    }
                }
            }
        }
        if(view is TextView) {
            return view
        }

        return null
    }
}
