/*
 * Supplies the content fragment for each page row; every row gets a new, empty Fragment.
 */
package br.tv.horizonte.android.premierefc.main

import androidx.fragment.app.Fragment
import androidx.leanback.app.BrowseSupportFragment
import androidx.leanback.widget.Row

class MainFragmentFactory : BrowseSupportFragment.FragmentFactory<Fragment>(){

    override fun createFragment(anyRow: Any?): Fragment {
        val row = anyRow as Row
        val id = row.id
        return Fragment()
    }

}
