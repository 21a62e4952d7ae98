// Stand-in for XVersionUpdate's androidkun.com.versionupdatelibrary.entity.VersionUpdateConfig
// (JitPack only, no registry serves it). startDownLoad fetches the download URL into the app's
// files dir on a plain thread and shows the progress in a notification, then starts the install through
// the app's FileProvider.
package androidkun.com.versionupdatelibrary.entity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class VersionUpdateConfig {
    private static final String CHANNEL_ID = "version_update";
    private static final int NOTIFICATION_ID = 1001;

    private static VersionUpdateConfig instance;

    private Context context;
    private String downLoadURL;
    private String newVersion;
    private int notificationIconRes;
    private int notificationSmallIconRes;
    private String notificationTitle;

    public static VersionUpdateConfig getInstance() {
        if (instance == null) {
            instance = new VersionUpdateConfig();
        }
        return instance;
    }

    public VersionUpdateConfig setContext(Context context) {
        this.context = context.getApplicationContext();
        return this;
    }

    public VersionUpdateConfig setDownLoadURL(String downLoadURL) {
        this.downLoadURL = downLoadURL;
        return this;
    }

    public VersionUpdateConfig setNewVersion(String newVersion) {
        this.newVersion = newVersion;
        return this;
    }

    public VersionUpdateConfig setNotificationIconRes(int notificationIconRes) {
        this.notificationIconRes = notificationIconRes;
        return this;
    }

    public VersionUpdateConfig setNotificationSmallIconRes(int notificationSmallIconRes) {
        this.notificationSmallIconRes = notificationSmallIconRes;
        return this;
    }

    public VersionUpdateConfig setNotificationTitle(String notificationTitle) {
        this.notificationTitle = notificationTitle;
        return this;
    }

    public void startDownLoad() {
        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, notificationTitle,
                    NotificationManager.IMPORTANCE_LOW));
        }
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(notificationSmallIconRes)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), notificationIconRes))
                .setContentTitle(notificationTitle).setContentText(newVersion)
                .setOngoing(true).setOnlyAlertOnce(true);
        final String url = downLoadURL;
        String name = url.replaceAll("[?#].*$", "").replaceAll("^.*/", "");
        final File file = new File(context.getFilesDir(), name.length() == 0 ? "update.apk" : name);
        new Thread() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    long total = connection.getContentLength();
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int shown = -1;
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        int percent = total > 0 ? (int) (done * 100 / total) : 0;
                        if (percent != shown) {
                            shown = percent;
                            manager.notify(NOTIFICATION_ID, builder.setProgress(100, percent, total <= 0).build());
                        }
                    }
                    out.close();
                    in.close();
                    connection.disconnect();
                    manager.notify(NOTIFICATION_ID, builder.setProgress(0, 0, false).setOngoing(false)
                            .setAutoCancel(true).setContentText(file.getName()).build());
                    Intent install = new Intent(Intent.ACTION_VIEW).setDataAndType(FileProvider.getUriForFile(context,
                            context.getPackageName() + ".fileprovider", file), "application/vnd.android.package-archive");
                    context.startActivity(install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION));
                } catch (IOException e) {
                    file.delete();
                    manager.cancel(NOTIFICATION_ID);
                }
            }
        }.start();
    }
}
