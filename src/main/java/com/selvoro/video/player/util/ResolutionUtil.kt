/*
 * Decides whether the device screen is HD, SDR 4K or HDR 4K and gives the matching player type
 * string. A process-wide manual setting overrides detection; otherwise screen height decides 4K
 * and HLG support decides HDR. Certain Sony and TCL TV models are treated as 4K from model and
 * system feature checks rather than from the current display mode.
 */
package com.selvoro.video.player.util

import android.content.Context
import android.graphics.Point
import android.os.Build
import android.view.WindowManager
import com.google.android.exoplayer2.util.Util

internal class ResolutionUtil(val context: Context) {

    /**
     * A value set through setDisplayCapacity wins over detection until it is cleared with null.
     */
    fun chooseDisplayCapacity(): DisplayCapacity {
        return manualDisplayCapacity ?: calculatedDisplayCapacity()
    }

    fun playerType(): String {
        return chooseDisplayCapacity().playerType
    }

    val manufacturer: String get() = Build.MANUFACTURER
    val model: String get() = Build.MODEL

    fun isDisplay4K() =
        physicalDisplaySize.y >= MIN_HEIGHT_FOR_4K_TV

    fun hasSystemFeature(name: String): Boolean =
        context.packageManager.hasSystemFeature(name)

    /**
     * Returns false below API 24 or when the display or its capabilities are null; only the HLG
     * type counts, so other HDR types alone give false.
     */
    fun isHDREnabled(): Boolean {
        @Suppress("ComplexCondition")
        if (Build.VERSION.SDK_INT >= HDR_MIN_SDK_VERSION) {
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = windowManager.defaultDisplay
            val hdrCapabilities = display?.hdrCapabilities
            return hdrCapabilities?.supportedHdrTypes?.contains(HDR_HLG_TYPE) ?: false
        }
        return false
    }

    /**
     * Listed Sony and TCL models report a fixed 3840x2160 whatever the current mode; other devices
     * use the current display mode size.
     */
    private val physicalDisplaySize: Point
        get() {
            return if (isSonyTvWith4KSupport() || isTCLTvWith4KSupport()) {
                RESOLUTION_4K
            } else {
                Util.getCurrentDisplayModeSize(context)
            }
        }

    private fun isSonyTvWith4KSupport() =
        manufacturer == MANUFACTURER_SONY &&
            model.startsWith(MODEL_BRAVIA_SONY) &&
            hasSystemFeature(FEATURE_SONY_4K)

    private fun isTCLTvWith4KSupport() =
        manufacturer == MANUFACTURER_TCL &&
            (model.startsWith(MODEL_PERCEE_TCL) || model.startsWith(MODEL_BEYOND_TCL)) &&
            hasSystemFeature(FEATURE_TCL_4K)

    /**
     * A 3840x2160 mode with HLG gives HDR_4K and without HLG gives SDR_4K; a 1920x1080 mode gives
     * HD without checking HDR.
     */
    private fun calculatedDisplayCapacity(): DisplayCapacity {
        val is4KDisplay = isDisplay4K()

        return when {
            is4KDisplay && isHDREnabled() -> DisplayCapacity.HDR_4K
            is4KDisplay -> DisplayCapacity.SDR_4K
            else -> DisplayCapacity.HD
        }
    }

    internal companion object {
        private const val MIN_HEIGHT_FOR_4K_TV = 2160
        private val RESOLUTION_4K = Point(3840, 2160)
        private const val HDR_MIN_SDK_VERSION = 24
        private const val HDR_HLG_TYPE = 3
        const val MANUFACTURER_TCL = "TCL"
        const val MODEL_PERCEE_TCL = "Percee TV"
        const val MODEL_BEYOND_TCL = "BeyondTV"
        const val MANUFACTURER_SONY = "Sony"
        const val MODEL_BRAVIA_SONY = "BRAVIA"

        /**
         * Held in the companion object, so it applies to every instance in the process.
         */
        private var manualDisplayCapacity: DisplayCapacity? = null

        // Hardware Feature for 4k Check
        const val FEATURE_SONY_4K = "com.sony.dtv.hardware.panel.qfhd"
        const val FEATURE_TCL_4K = "tcl.hardware.mtk.graphics4k"

        @JvmStatic
        fun setDisplayCapacity(displayCapacity: DisplayCapacity?) {
            manualDisplayCapacity = displayCapacity
        }

        @JvmStatic
        fun displayCapacity(context: Context) = ResolutionUtil(context).chooseDisplayCapacity()
    }
}
