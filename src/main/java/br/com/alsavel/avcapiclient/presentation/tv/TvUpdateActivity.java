package br.com.alsavel.avcapiclient.presentation.tv;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import br.com.alsavel.avcapiclient.R;

/**
 * Tells the user to update the app; the button opens the store page of this app.
 */
public class TvUpdateActivity extends Activity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, TvUpdateActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.avc_activity_tv_update);

        Button updateButton = findViewById(R.id.avc_update_button);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException e) {
                    // No store on this device: the screen stays open.
                }
            }
        });
        updateButton.requestFocus();
    }
}
