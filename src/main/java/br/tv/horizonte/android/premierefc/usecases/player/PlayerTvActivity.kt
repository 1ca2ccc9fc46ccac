/*
 * TV activity that shows the player for a Media carried in its launching intent, with a flag
 * saying whether the video opens. Results from activities it started are handed to a result
 * interactor with the media's message. Callers build the intent through newIntent or
 * displayPlayer, so the extras use the same keys the getters read.
 */
package br.tv.horizonte.android.premierefc.usecases.player

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import br.tv.horizonte.android.premierefc.R

class PlayerTvActivity : FragmentActivity() {

    /**
     * Lazy, so the interactor is created on first use in onCreate rather than during construction.
     */
    private val mediaInteractor by lazy {
        PlayerTvMediaInteractor(this)
    }

    private val resultInteractor = PlayerTvResultInteractor()
    /**
     * Deserialized from the intent on every access and not cached; null if the extra is missing or
     * is not a Media.
     */
    private val media: Media?
        get() = intent.getSerializableExtra(OPTIONS_MEDIA_ID) as? Media

    /**
     * Defaults to true when the extra is missing.
     */
    private val isOpenVideo: Boolean
        get() = intent.getBooleanExtra(OPTIONS_MEDIA_IS_OPEN, true)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player_tv)
        // Without a Media the layout is still shown, but no player is displayed.
        val media = media ?: return
        mediaInteractor.displayPlayer(media, isOpenVideo)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are ignored when the intent carries no Media.
        media?.mediaMessage?.let { message ->
            resultInteractor.proccessPlayerResult(this, requestCode, resultCode, data, message)
        }
    }

    companion object {
        private const val OPTIONS_MEDIA_ID = "PlayerTvOptionsMediaId"
        private const val OPTIONS_MEDIA_IS_OPEN = "PlayerTvOptionsMediaIsOpen"

        fun displayPlayer(context: Context, mediaId: Media, isOpenVideo: Boolean) {
            context.startActivity(newIntent(context, mediaId, isOpenVideo))
        }

        fun newIntent(context: Context, media: Media, isOpenVideo: Boolean): Intent {
            val intent = Intent(context, PlayerTvActivity::class.java)
            // Stored as a Serializable extra, which matches the getSerializableExtra read in the
            // media getter.
            intent.putExtra(OPTIONS_MEDIA_ID, media)
            intent.putExtra(OPTIONS_MEDIA_IS_OPEN, isOpenVideo)
            return intent
        }
    }

}
