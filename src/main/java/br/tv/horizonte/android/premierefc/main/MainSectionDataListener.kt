/*
 * Lets a section tell the presenter its rows are ready to show.
 */
package br.tv.horizonte.android.premierefc.main

interface MainSectionDataListener{

    fun readyToDisplayData(section : MainSectionDataController)

}
