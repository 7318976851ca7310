/*
 * A dialog-style activity that closes at once unless its start intent carries "command" equal to
 * UpdateConfig.DIALOG_UPDATE. Pressing update disables the button and runs UpdateUtil.loadFile on
 * a new thread. That call posts to the handler, which moves the progress bar, opens the installer
 * when done, or restores the button with an error. The UpdateConfig fields are read as static
 * state at creation, on click and at install.
 */
package com.brivaria.version_update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

/**
 * Update dialog. Started with "command" UpdateConfig.DIALOG_UPDATE it shows UpdateConfig's title
 * and message; update downloads UpdateConfig.url with its progress, then opens the installer.
 * A forced update has no later button, and back does not dismiss it.
 */
public class Activity_Verison_Update extends Activity implements View.OnClickListener {
    private TextView txtView;
    private ProgressBar down_pb;
    private TextView downloading_percent;
    private Button btn_update;
    private Button btn_later;

    // UpdateUtil.loadFile reports here: 1 progress (arg1 percent), 2 done, -404 missing, -1 failed.
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The handler is built while the activity is constructed on the main thread, so these
            // cases run there and may touch views even though loadFile runs on a worker thread.
            switch (msg.what) {
                case 1:
                    // arg1 goes straight into both views; for example, arg1 45 sets the bar to 45
                    // and shows "45%".
                    down_pb.setProgress(msg.arg1);
                    downloading_percent.setText(msg.arg1 + "%");
                    break;
                case 2:
                    install();
                    break;
                case -404:
                    showError("安装包不存在，请稍后再试");
                    break;
                case -1:
                    showError("下载失败，请检查网络后重试");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra reads as 0, so a plain start without the extra finishes before any
        // layout is set.
        if (getIntent().getIntExtra("command", 0) != UpdateConfig.DIALOG_UPDATE) {
            finish();
            return;
        }
        setContentView(R.layout.update_dialog);
        setTitle(UpdateConfig.title);
        // Touching outside does not close the dialog; back is handled in onBackPressed, so a
        // forced update leaves no user path to dismiss it.
        setFinishOnTouchOutside(false);
        txtView = (TextView) findViewById(R.id.txtView);
        down_pb = (ProgressBar) findViewById(R.id.down_pb);
        downloading_percent = (TextView) findViewById(R.id.downloading_percent);
        // The update and later buttons use the framework ids button1 and button2 from the layout.
        btn_update = (Button) findViewById(android.R.id.button1);
        btn_later = (Button) findViewById(android.R.id.button2);
        txtView.setText(UpdateConfig.message);
        btn_update.setOnClickListener(this);
        btn_later.setOnClickListener(this);
        if (UpdateConfig.force_update) {
            btn_later.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btn_later) {
            finish();
            return;
        }
        // Disabled so that a second tap cannot start another download thread; showError, or
        // install on a forced update, enables it again.
        btn_update.setEnabled(false);
        down_pb.setProgress(0);
        down_pb.setVisibility(View.VISIBLE);
        downloading_percent.setText("0%");
        new Thread() {
            @Override
            public void run() {
                // Runs off the main thread and gets the application context rather than the
                // activity.
                UpdateUtil.loadFile(getApplicationContext(), UpdateConfig.url, handler);
            }
        }.start();
    }

    @Override
    public void onBackPressed() {
        if (!UpdateConfig.force_update) {
            super.onBackPressed();
        }
    }

    private void install() {
        // The installer opens the file at the external storage root named after app_name plus
        // ".apk", so the download must be saved under that same path and name.
        File file = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name) + ".apk");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The package-archive MIME type makes ACTION_VIEW open the system package installer for
        // the file.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
        // A forced update stays open, so leaving the installer comes back to it.
        if (UpdateConfig.force_update) {
            btn_update.setEnabled(true);
        } else {
            finish();
        }
    }

    private void showError(String text) {
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
        // The error text replaces the percentage and the bar is hidden; the update button is
        // enabled again, so the user can retry from scratch.
        downloading_percent.setText(text);
        down_pb.setVisibility(View.GONE);
        btn_update.setEnabled(true);
    }
}
