/*
 * Fetches a game archive over HTTP and installs it as plain files before handing the folder to the
 * hosting activity. doLoadGame reads the address and the target folder on the calling thread. A
 * worker thread then runs download, unpack and the game start in that order; unpack needs the zip
 * that download wrote, and the zip is deleted whatever the outcome. Both steps report through
 * show, which posts to the UI thread and reads the bar and text fields only when the posted task
 * runs, skipping whichever is null. The activity passed in must be an egret, since the start casts
 * it.
 */
package com.prinotor.cardclub;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Downloads the game zip from the update address (R.string.update_url), unpacks it under the
 * app's files (egret/gameId) and then starts the game in egret. The work runs on its own thread;
 * the bar, the text and the start are posted to the UI thread. A failed download or unpack leaves
 * the failure text and does not start the game.
 */
public class HotUpdate
{
    /**
     * Folder under the app's files directory that holds one subfolder per gameId, plus that game's
     * zip while it is being fetched and unpacked.
     */
    private static final String EGRET_ROOT = "egret";

    private final Activity activity;
    private final String gameId;
    private ProgressBar bar;
    private TextView textView;

    public HotUpdate(Activity activity, String gameId)
    {
        this.activity = activity;
        this.gameId = gameId;
    }

    public void setProgressBar(ProgressBar bar)
    {
        this.bar = bar;
    }

    public void setTextView(TextView textView)
    {
        this.textView = textView;
    }

    public void doLoadGame()
    {
        final String updateUrl = activity.getString(R.string.update_url);
        // Resolved before the thread starts: gameId local gives filesDir/egret/local, and the zip
        // below becomes filesDir/egret/local.zip.
        final File gameDir = new File(new File(activity.getFilesDir(), EGRET_ROOT), gameId);
        new Thread(new Runnable()
        {
            public void run()
            {
                // The zip sits in the parent folder, next to the game folder rather than inside
                // it.
                File zip = new File(gameDir.getParentFile(), gameId + ".zip");
                try
                {
                    download(updateUrl, zip);
                    unpack(zip, gameDir);
                }
                catch (Exception e)
                {
                    Log.e(egret.TAG, "HotUpdate " + updateUrl, e);
                    // Any failure in either step ends here: it is logged, the failure text is
                    // shown with the bar left as it was (-1), and the game is not started.
                    show(-1, "解压资源失败");
                    return;
                }
                finally
                {
                    // Runs after success and failure alike, so no archive is left behind; if the
                    // connection failed first, the file may not exist and delete just returns
                    // false.
                    zip.delete();
                }
                // Reached only when both steps succeeded; the bar keeps its last value, which
                // after unpacking is 100.
                show(-1, "解压资源成功");
                // Posted after the success text, so the UI thread shows that text before the
                // start; the URI gets a trailing slash added.
                activity.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        ((egret) activity).runGameAfterHotUpdate(Uri.fromFile(gameDir).toString() + "/");
                    }
                });
            }
        }).start();
    }

    private void download(String updateUrl, File zip) throws Exception
    {
        HttpURLConnection con = (HttpURLConnection) new URL(updateUrl).openConnection();
        con.setConnectTimeout(5000);
        // Any status other than 200 aborts before the zip file is created.
        if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
        {
            throw new Exception("HTTP " + con.getResponseCode());
        }
        // This is -1 when the server sends no length; the loop then still writes the file but
        // shows no percentage.
        long total = con.getContentLength();
        zip.getParentFile().mkdirs();
        InputStream in = con.getInputStream();
        OutputStream out = new FileOutputStream(zip);
        try
        {
            byte[] buf = new byte[8192];
            long done = 0;
            // Last percentage shown, so the UI gets at most one post per whole percent. With total
            // 200000 and full 8192-byte reads, the first read gives 4 and the second 8, each shown
            // once.
            int shown = -1;
            int n;
            while ((n = in.read(buf)) > 0)
            {
                out.write(buf, 0, n);
                done += n;
                // done is a long, so done * 100 cannot overflow for large files.
                if (total > 0 && done * 100 / total != shown)
                {
                    shown = (int) (done * 100 / total);
                    show(shown, "下载资源中..." + shown + "%");
                }
            }
        }
        finally
        {
            out.close();
            in.close();
        }
    }

    private void unpack(File zip, File gameDir) throws Exception
    {
        ZipFile zipFile = new ZipFile(zip);
        try
        {
            // Counts entries, directories included, so the percentage tracks entries rather than
            // bytes; an empty archive skips the loop, so the division below never sees zero.
            int total = zipFile.size();
            int done = 0;
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements())
            {
                ZipEntry entry = entries.nextElement();
                // Entry names are used as paths relative to the game folder, so js/main.js lands
                // in gameDir/js/main.js.
                File file = new File(gameDir, entry.getName());
                if (entry.isDirectory())
                {
                    file.mkdirs();
                }
                else
                {
                    // Parents are made for each file because an archive need not list a directory
                    // entry before its files.
                    file.getParentFile().mkdirs();
                    InputStream in = zipFile.getInputStream(entry);
                    OutputStream out = new FileOutputStream(file);
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0)
                    {
                        out.write(buf, 0, n);
                    }
                    out.close();
                    in.close();
                }
                done++;
                // With 3 entries this shows 33%, 66% and finally 100%.
                int percent = done * 100 / total;
                show(percent, "解压资源中..." + percent + "%");
            }
        }
        finally
        {
            zipFile.close();
        }
    }

    /**
     * Shows the text, and the percentage on the bar unless it is negative.
     */
    private void show(final int percent, final String text)
    {
        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                if (percent >= 0 && bar != null)
                {
                    bar.setProgress(percent);
                }
                if (textView != null)
                {
                    textView.setText(text);
                }
            }
        });
    }
}
