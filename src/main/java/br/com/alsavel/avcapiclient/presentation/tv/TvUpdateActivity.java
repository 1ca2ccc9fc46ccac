package br.com.alsavel.avcapiclient.presentation.tv;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.com.alsavel.avcapiclient.R;
import br.com.alsavel.avcapiclient.domain.level.AVCEntity;
import br.com.alsavel.avcapiclient.domain.redirect.AVCRedirectEntity;
import br.com.alsavel.avcapiclient.domain.redirect.AVCRedirectType;

/**
 * Tells the user to update the app. The button follows the redirect of the check; without one it
 * opens the store page of this app.
 */
public class TvUpdateActivity extends Activity {
    private static final String EXTRA_AVC_ENTITY = "br.com.alsavel.avcapiclient.presentation.tv.avcEntity";

    public static void start(Context context) {
        start(context, null);
    }

    public static void start(Context context, AVCEntity avcEntity) {
        Intent intent = new Intent(context, TvUpdateActivity.class);
        intent.putExtra(EXTRA_AVC_ENTITY, avcEntity);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.avc_activity_tv_update);

        final AVCEntity avcEntity = (AVCEntity) getIntent().getSerializableExtra(EXTRA_AVC_ENTITY);
        if (avcEntity != null && avcEntity.message != null && !avcEntity.message.isEmpty()) {
            ((TextView) findViewById(R.id.avc_update_message)).setText(avcEntity.message);
        }

        Button updateButton = findViewById(R.id.avc_update_button);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRedirect(avcEntity != null ? avcEntity.redirectEntity : null);
            }
        });
        updateButton.requestFocus();
    }

    private void openRedirect(AVCRedirectEntity redirectEntity) {
        Uri uri;
        if (redirectEntity != null && redirectEntity.type == AVCRedirectType.SITE) {
            uri = Uri.parse(redirectEntity.path);
        } else if (redirectEntity != null && redirectEntity.type == AVCRedirectType.APP) {
            uri = Uri.parse("market://details?id=" + redirectEntity.path);
        } else {
            uri = Uri.parse("market://details?id=" + getPackageName());
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            // No store or browser on this device: the screen stays open.
        }
    }
}
