/*
 * Downloads an update package over HTTP into external storage and reports each stage to a Handler
 * as Message codes. loadFile runs the request synchronously on the calling thread, writes the body
 * to a file, copies the byte counts into UpdateConfig's static KB and MB fields, and posts its
 * progress through sendMsg.
 */
package com.brivaria.version_update;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateUtil {
    private static String currentVersionName = "";

    public static void checkUpdateThread(Context context, final Handler handler) {
        new Thread() {
            @Override
            public void run() {
                super.run();
            }
        }.start();
    }

    /**
     * Puts the status code in what and the number, the percentage for progress, in arg1, then
     * queues the message on the handler.
     */
    private static void sendMsg(int flag, int update_values, Handler handler) {
        Message msg = new Message();
        msg.what = flag;
        msg.arg1 = update_values;
        handler.sendMessage(msg);
    }

    /**
     * Downloads the file at the given URL to external storage as "&lt;app_name&gt;.apk",
     * reporting progress (what=1, arg1=percent), completion (what=2),
     * not found (what=-404) and errors (what=-1) to the handler.
     */
    public static void loadFile(Context mContext, String url, Handler handler) {
        HttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet(url);
        try {
            HttpResponse response = client.execute(get);
            // A 404 reply posts -404 and returns before any file is created or shared field is
            // set.
            if (response.getStatusLine().getStatusCode() == 404) {
                sendMsg(-404, 0, handler);
                return;
            }
            HttpEntity entity = response.getEntity();
            // The declared length goes both to UpdateConfig.MB and to the local value used for the
            // percentage.
            float contentLength = UpdateConfig.MB = entity.getContentLength();
            InputStream is = entity.getContent();
            FileOutputStream fileOutputStream = null;
            if (is != null) {
                File file = new File(Environment.getExternalStorageDirectory(), mContext.getResources().getString(R.string.app_name) + ".apk");
                fileOutputStream = new FileOutputStream(file);
                byte[] buf = new byte[1024];
                float loadedLength = 0.0f;
                while (true) {
                    int count = is.read(buf);
                    if (count == -1) {
                        break;
                    }
                    fileOutputStream.write(buf, 0, count);
                    loadedLength += count;
                    UpdateConfig.KB = loadedLength;
                    // A reply without a length (-1, chunked) has no percentage to report.
                    if (contentLength > 0) {
                        // With a length of 2048, the first 1024-byte read sends (100 × 1024) /
                        // 2048 = 50 and the second sends 100.
                        sendMsg(1, (int) ((100.0f * loadedLength) / contentLength), handler);
                    }
                }
            }
            // Completion is posted even when the entity had no content stream and nothing was
            // written.
            sendMsg(2, 0, handler);
            if (fileOutputStream != null) {
                fileOutputStream.flush();
                fileOutputStream.close();
            }
        } catch (Exception e) {
            // Any network or file exception posts -1 with arg1 0.
            sendMsg(-1, 0, handler);
        }
    }
}
