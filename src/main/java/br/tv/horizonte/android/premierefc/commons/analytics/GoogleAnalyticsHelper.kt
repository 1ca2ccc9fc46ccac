/*
 * Sends screen views, events and custom metrics to a Google Analytics tracker configured from
 * R.xml.global_tracker, and mirrors each event to Firebase through FirebaseEventSender. One
 * instance is created by register and read through instance. Screen names and event labels go
 * through normalize, which turns free text into lowercase hyphenated ASCII. Firebase names also
 * swap hyphens for underscores. Each send writes a debug log entry under the tag GOOGLE ANALYTICS.
 */
package br.tv.horizonte.android.premierefc.commons.analytics

import android.app.Activity
import android.content.Context
import android.util.Log
import br.tv.horizonte.android.premierefc.R
import br.tv.horizonte.android.premierefc.commons.analytics.firebase.Event
import br.tv.horizonte.android.premierefc.commons.analytics.firebase.FirebaseEventSender
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker
import java.text.Normalizer
import java.util.Locale

class GoogleAnalyticsHelper private constructor(context: Context) : AnalyticsEventDispatcher {

  private val firebaseTracker = FirebaseEventSender(context)

  private val tracker = GoogleAnalytics.getInstance(context.applicationContext)
      .newTracker(R.xml.global_tracker)
      .apply { enableAdvertisingIdCollection(true) }

  companion object {
    /**
     * Reading this before register has run throws UninitializedPropertyAccessException, and each
     * call to register replaces the previous instance.
     */
    lateinit var instance: GoogleAnalyticsHelper
    fun register(context: Context) {
      instance = GoogleAnalyticsHelper(context)
    }
  }

  /**
   * Reads the tracker's client ID field and falls back to an empty string when none is set.
   */
  fun getClientId(): String = tracker.get("&cid") ?: ""

  override fun sendScreen(activity: Activity?, screen: Screen) {
    val screenDescription = normalize(screen.description)

    logScreen(screenDescription)

    tracker.setScreenName(screenDescription)
    tracker.send(HitBuilders.ScreenViewBuilder().build())
  }

  override fun sendEvent(event: AnalyticsEvent) {
    sendGenericEvent(eventData = event.data)
  }

  private fun sendGenericEvent(eventData: AnalyticsEvent.Data) {
    // buildEvent must run first because it writes the normalized label back into eventData, so the
    // log and the Firebase event below also see the normalized label.
    val event = buildEvent(eventData)

    logEvent(eventData = eventData)

    firebaseTracker.sendEvent(event = buildFirebaseEvent(data = eventData))

    tracker.send(event)
  }

  override fun sendCustomMetric(metric: CustomMetric) {
    // The metric travels attached to an otherwise empty screen-view hit.
    tracker.send(
        HitBuilders.ScreenViewBuilder()
            .setCustomMetric(metric.index, metric.value)
            .build()
    )

    logMetric(metric = metric)
  }

  private fun buildEvent(data: AnalyticsEvent.Data): Map<String, String> {
    val event = HitBuilders.EventBuilder()

    // Overwrites the caller's label in place rather than only the copy sent in the hit.
    data.label = normalize(data.label)
    event.setCategory(data.category).setAction(data.action).setLabel(data.label)
    data.customDimensions?.map {
      event.setCustomDimension(it.key, it.value)
    }
    return event.build()
  }

  /**
   * Example: "proximos-jogos" becomes "proximos_jogos".
   */
  private fun firebaseNormalized(string: String) = normalize(string).replace("-", "_")

  private fun buildFirebaseEvent(data: AnalyticsEvent.Data): Event {
    // When category is empty the action is used instead, for example category "" and action
    // "Play-Video" give "play_video".
    val category = firebaseNormalized(if (data.category.isEmpty()) data.action else data.category)
    val params = HashMap<String, String>()
        .apply {
          put("label", data.label)
          data.customDimensions?.let {
            for (customDimensionIndex in it.keys) {
              // Indices that CustomDimensions.fromIndex does not recognise are left out of the
              // Firebase params, and known ones are keyed by their normalized enum name.
              val customDimension = CustomDimensions.fromIndex(customDimensionIndex) ?: continue
              it[customDimensionIndex]?.let { put(firebaseNormalized(customDimension.name), it) }
            }
          }
        }

    return object : Event {
      override val category = category

      override val params = params
    }
  }

  private fun <T, K> parseCustomDimensions(map: Map<T, K>): String {
    return "\n" + map.map { "Custom Dimension ${it.key} - ${it.value}" }.reduce { acc, s -> "$acc\n$s" }
  }

  private fun logEvent(eventData: AnalyticsEvent.Data) {
    Log.d("GOOGLE ANALYTICS",
        """\n
            |=========================================================
            |category - ${eventData.category}
            |action   - ${eventData.action}
            |label    - ${eventData.label}
            |Custom Dimensions: ${eventData.customDimensions?.let { parseCustomDimensions(it) } ?: ""}
            |=========================================================
        """.trimMargin())
  }

  private fun logScreen(screenDescription: String) {

    Log.d("GOOGLE ANALYTICS",
        """\n
            |=========================================================
            |screen - $screenDescription
            |=========================================================
        """.trimMargin())
  }

  private fun logMetric(metric: CustomMetric) {
    Log.d("GOOGLE ANALYTICS", metric.toString())
  }

  /**
   * Example: "São Paulo FC" is split by NFD into base letters and accents, the accents are dropped
   * as non-ASCII, and each character other than a word character, +, / or | becomes "-". Runs of
   * "-" then collapse, leading and trailing ones are trimmed, and the result is lowercased in the
   * default locale, giving "sao-paulo-fc".
   */
  private fun normalize(string: String): String {
    return Normalizer.normalize(string, Normalizer.Form.NFD)
        .replace(Regex("[^\\p{ASCII}]"), "")
        .replace(Regex("[^\\w+/\\|]"), "-")
        .replace(Regex("\\s+"), "-")
        .replace(Regex("[-]+"), "-")
        .replace(Regex("^-"), "")
        .replace(Regex("-$"), "")
        .lowercase(Locale.getDefault())
  }
}
