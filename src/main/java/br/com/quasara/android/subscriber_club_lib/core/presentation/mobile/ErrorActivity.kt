/*
 * Shows an error screen for a numeric code: start packs the code into the launching intent under
 * the "error_code" key, and onCreate reads it back under the same key, prints it as "Erro: <code>"
 * and lets the close button finish the activity.
 */
package br.com.quasara.android.subscriber_club_lib.core.presentation.mobile

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import br.com.quasara.android.subscriber_club_lib.R

class ErrorActivity : AppCompatActivity() {

    private var errorCode: Int = 0

    companion object {
        fun start(activity: Activity, errorCode: Int) {
            val intent = Intent(activity, ErrorActivity::class.java).apply {
                putExtra("error_code", errorCode)
            }
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_error)

        // An intent without this extra, such as one not built by start, shows 404.
        errorCode = intent.getIntExtra("error_code", 404)
        val error = "Erro: $errorCode"
        findViewById<TextView>(R.id.tv_vote_success_panel_text_three).text = error
        findViewById<Button>(R.id.btn_close).run {
            setOnClickListener { finish() }
        }
    }
}
