/*
 * Pairs each analytics custom dimension with its numeric slot, and fromIndex turns a slot number
 * back into the matching constant.
 */
package br.tv.horizonte.android.premierefc.commons.analytics

enum class CustomDimensions(val index: Int) {
    User(61),
    Profile(62),
    LoginStatus(63),
    Provider(64),
    DeviceID(65),
    DeviceModel(66),
    NetworkInfo(67),
    Rooted(68),
    ProviderGloboIDSession(96),
    GloboIDSession(97),
    ProviderGloboID(98),
    GloboID(99);

    companion object {
        /**
         * The when repeats every constant's index by hand, so a new or renumbered constant must be
         * added here too; for example, 97 returns GloboIDSession.
         */
        fun fromIndex(index: Int): CustomDimensions? {
            return when (index) {
                61 -> User
                62 -> Profile
                63 -> LoginStatus
                64 -> Provider
                65 -> DeviceID
                66 -> DeviceModel
                67 -> NetworkInfo
                68 -> Rooted
                96 -> ProviderGloboIDSession
                97 -> GloboIDSession
                98 -> ProviderGloboID
                99 -> GloboID
                else -> {
                    null
                }
            }
        }
    }
}
