/*
 * Downloads an APK into the app's external Downloads directory through the system DownloadManager,
 * then opens the package installer on it. The constructor starts the whole flow. If the target
 * file already exists, installation begins at once. Otherwise a Wi-Fi-only download is enqueued
 * and a broadcast receiver waits for it to finish. The receiver, checkStatus and installAPK share
 * downloadId, apkPath and receiverRegistered, and that flag tracks whether the receiver still has
 * to be unregistered.
 */
package cn.pelnolia.hxqw.uitls;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

public class DownloadUtils
{

    private Context mContext;
    /**
     * Id returned by enqueue, which checkStatus filters its query by; it stays 0 when no download
     * was enqueued.
     */
    private long downloadId;
    private DownloadManager downloadManager;
    private String apkPath;
    private String name;
    /**
     * True from registerReceiver in downloadAPK until the failure branch or installAPK
     * unregisters, so installAPK only unregisters a receiver that was really registered.
     */
    private boolean receiverRegistered = false;

    public DownloadUtils(Context context, String apkUrl, String apkName)
    {
        this.mContext = context;
        // The whole download-or-install flow runs before the constructor returns, and name is
        // assigned only afterwards; downloadAPK uses its own parameter.
        downloadAPK(apkUrl, apkName);
        name = apkName;
    }

    private void downloadAPK(String url, String name)
    {
        //创建下载任务
        File destinationFile = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name);
        apkPath = destinationFile.getAbsolutePath();

        // A file with the same name is taken as complete and installed without downloading, and no
        // receiver is registered on this path.
        if (destinationFile.exists()) {
            Log.i("ywj", "file exists");
            installAPK();
        } else {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.allowScanningByMediaScanner(); // 表示允许MediaScanner扫描到这个文件，默认不允许
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED); // 下载进行中和下载完成都显示通知栏

            // Together with NETWORK_WIFI below, the download runs only on unmetered Wi-Fi; on
            // other networks the DownloadManager keeps it waiting.
            request.setAllowedOverMetered(false); // 不允许在计费网络下下载
            request.setVisibleInDownloadsUi(false); // 不在系统下载列表中显示
            request.setAllowedOverRoaming(true); // 是否允许漫游
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI); // 设置可用的网络类型，可以选择多种，以 | 间隔。默认所有网络类型都可以
            request.setDestinationUri(Uri.fromFile(destinationFile));//下载路径

            if (downloadManager == null) {
                downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
            }

            // enqueue runs only if the service was obtained; otherwise downloadId keeps its old
            // value.
            if (downloadManager != null) {
                downloadId = downloadManager.enqueue(request);
            }

            // 广播接收下载完成
            mContext.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            receiverRegistered = true;
            Toast.makeText(mContext, "开始下载", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs for every ACTION_DOWNLOAD_COMPLETE broadcast this context receives; checkStatus looks
     * up downloadId itself instead of reading an id from the intent.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            checkStatus();
        }
    };

    /**
     * 检查下载状态，完成则安装，失败则提示并取消广播监听
     */
    private void checkStatus()
    {
        DownloadManager.Query query = new DownloadManager.Query();
        //通过下载的id查找
        query.setFilterById(downloadId);
        Cursor c = downloadManager.query(query);
        // An empty cursor does nothing and leaves the receiver registered.
        if (c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            // Paused, pending and running fall through to a no-op, so the receiver keeps listening
            // for a later broadcast.
            switch (status) {
                //下载暂停
                case DownloadManager.STATUS_PAUSED:
                    //下载延迟
                case DownloadManager.STATUS_PENDING:
                    //正在下载
                case DownloadManager.STATUS_RUNNING:
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    //下载完成安装APK
                    installAPK();
                    break;
                //下载失败
                case DownloadManager.STATUS_FAILED:
                    Toast.makeText(mContext, "下载失败,请重新下载", Toast.LENGTH_SHORT).show();
                    mContext.unregisterReceiver(receiver);
                    receiverRegistered = false;
                    break;
            }
        }
        c.close();
    }

    private void installAPK()
    {
        setPermission(apkPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri fileUri = FileProvider.getUriForFile(mContext, "com.chuanqu.gamejybwz.fileprovider", new File(apkPath));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        }
        // The context may not be an activity, which is why FLAG_ACTIVITY_NEW_TASK is set above.
        mContext.startActivity(intent);
        // 文件已存在时未注册广播，不能取消注册
        if (receiverRegistered) {
            mContext.unregisterReceiver(receiver);
            receiverRegistered = false;
        }
    }

    private void setPermission(String filePath)
    {// 修改文件权限
        // Sets mode 644 (owner read-write, everyone else read) so other processes such as the
        // installer can read the file; any failure is only printed.
        String[] command = {"chmod", "644", filePath};
        try {
            Process process = Runtime.getRuntime().exec(command);
            // Blocks the calling thread until chmod exits.
            process.waitFor();
            process.destroy();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
    }
}
