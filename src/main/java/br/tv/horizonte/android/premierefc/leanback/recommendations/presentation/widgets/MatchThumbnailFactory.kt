/*
 * Renders a match score card to a Bitmap. create inflates the card layout, binds the stadium,
 * abbreviations, scores, penalty scores and shield images from a MatchModel, then measures, lays
 * out and draws the detached view onto an ARGB_8888 canvas. The shields are fetched synchronously
 * through Glide's submit().get(), so create blocks until both have loaded and must run off the
 * main thread. No state is kept between calls.
 */
package br.tv.horizonte.android.premierefc.leanback.recommendations.presentation.widgets

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import java.util.Locale

import br.tv.horizonte.android.premierefc.R
import br.tv.horizonte.android.premierefc.commons.model.domain.match.MatchModel
import br.tv.horizonte.android.premierefc.commons.utils.svg.GlideApp

object MatchThumbnailFactory {

  private fun generateScoreView(context: Context): View {
    // Inflating with a null parent drops the root's XML layout params, and the view stays detached
    // from any window.
    val viewContainer = LayoutInflater.from(context).inflate(R.layout.view_match_thumbnail, null) as LinearLayout

    // Padding is given in raw pixels, not dp, so the margin around the card changes with screen
    // density.
    viewContainer.setPadding(30, 30, 30, 30)
    viewContainer.setBackgroundColor(Color.WHITE)

    return viewContainer
  }

  private fun bindDataToScoreView(context: Context, model: MatchModel, view: View) {
    val homeTeamAbbreviationView = view.findViewById<TextView>(R.id.home_team_abbreviation_text_view)
    val homeTeamShieldView = view.findViewById<ImageView>(R.id.home_team_shield_image_view)
    val homeTeamScoreView = view.findViewById<TextView>(R.id.home_team_score_text_view)
    val homeTeamPenaltiesScoreView = view.findViewById<TextView>(R.id.home_team_penalties_score_text_view)
    val awayTeamShieldView = view.findViewById<ImageView>(R.id.away_team_shield_image_view)
    val awayTeamAbbreviationView = view.findViewById<TextView>(R.id.away_team_abbreviation_text_view)
    val awayTeamScoreView = view.findViewById<TextView>(R.id.away_team_score_text_view)
    val awayTeamPenaltiesScoreView = view.findViewById<TextView>(R.id.away_team_penalties_score_text_view)
    val matchStadiumNameView = view.findViewById<TextView>(R.id.stadiumName)

    // Uppercased in the device's default locale.
    val stadiumName = model.stadium.uppercase(Locale.getDefault())
    matchStadiumNameView.text = stadiumName

    homeTeamAbbreviationView.text = model.homeTeam.abbreviation
    // A missing score, or a missing side within it, falls back to "0". For example, a match whose
    // score is null shows 0 for both teams. The same fallback on penaltiesScore means the penalty
    // fields always show a number.
    homeTeamScoreView.text = model.score?.homeScore?.toString() ?: "0"
    homeTeamPenaltiesScoreView.text = model.penaltiesScore?.homeScore?.toString() ?: "0"
    // get() blocks the caller until Glide has decoded the shield at the overridden pixel size, and
    // it throws if the load fails.
    homeTeamShieldView.setImageBitmap(
        GlideApp.with(context).asBitmap()
            .override(
                context.resources.getDimensionPixelSize(R.dimen.match_score_home_team_shield_width),
                context.resources.getDimensionPixelSize(R.dimen.match_score_home_team_shield_height)
            )
            .load(model.homeTeam.shieldSvgUrl)
            .submit()
            .get()
    )

    awayTeamAbbreviationView.text = model.awayTeam.abbreviation
    awayTeamScoreView.text = model.score?.awayScore?.toString() ?: "0"
    awayTeamPenaltiesScoreView.text = model.penaltiesScore?.awayScore?.toString() ?: "0"
    awayTeamShieldView.setImageBitmap(
        GlideApp.with(context).asBitmap()
            .override(
                context.resources.getDimensionPixelSize(R.dimen.match_score_home_team_shield_width),
                context.resources.getDimensionPixelSize(R.dimen.match_score_home_team_shield_height)
            )
            .load(model.awayTeam.shieldSvgUrl)
            .submit()
            .get()
    )
  }

  // Renders a view that was never attached to a window into a bitmap; returns null if it was already measured.
  private fun loadBitmapFromView(view: View): Bitmap? {
    var bitmap: Bitmap? = null

    // A freshly inflated view has a measured height of 0, so this branch runs on every create
    // call.
    if (view.measuredHeight <= 0) {
      view.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
      // The bitmap takes the measured size, and Bitmap.createBitmap throws if either dimension is
      // 0.
      bitmap = Bitmap.createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.ARGB_8888)
      val canvas = Canvas(bitmap)
      // layout must come after measure and before draw so that the children have positions on the
      // canvas.
      view.layout(0, 0, view.measuredWidth, view.measuredHeight)
      view.draw(canvas)
    }
    return bitmap
  }

  /**
   * The steps must run in order: inflate, bind (blocking on both shield loads), then rasterize.
   * Each call returns a new bitmap.
   */
  fun create(context: Context, match: MatchModel): Bitmap? {
    val scoreView = generateScoreView(context)
    bindDataToScoreView(context, match, scoreView)
    return loadBitmapFromView(scoreView)
  }

}
