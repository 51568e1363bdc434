/*
 * Downloads one chapter's audio file to a local path on a background thread, resuming from the
 * bytes already on disk when a range probe gets HTTP 206 and starting over otherwise. onPreExecute
 * marks the file PREPARE. doInBackground checks the network, compares local and remote sizes,
 * requests the remaining range and streams it into a buffer flushed to the file in chunks of more
 * than 500 KB, publishing progress as it goes. onPostExecute settles FINISH or FAILED, saves
 * through DownloadManager, clears the manager's current task and starts the next one. A pause is
 * signalled by setting PAUSE on the shared DownloadFile, which the background code polls.
 */
package com.dallazo.download;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import com.dallazo.activity.ActivityFrame2;
import com.dallazo.app.MyApp;
import com.dallazo.download.DownloadManager.OnDownloadListener;
import com.dallazo.fragment.FragmentBase;
import com.dallazo.manager.GlobalDataManager;
import com.dallazo.manager.NetworkManager;
import com.dallazo.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * 异步下载文件，并通知UI更新下载状态，处理文件重传、断点续传；
 */
public class DownloadFileTask extends AsyncTask<Object, Integer, Object> {
    private DownloadFile mDownloadFile;

    public DownloadFileTask(DownloadFile downloadFile) {
        mDownloadFile = downloadFile;
    }

    @Override
    public void onPreExecute() {
        if (mDownloadFile != null) {
            mDownloadFile.setDownloadState(DownloadFile.DOWN_STATE_PREPARE);
            notifyDownloadStateChanged();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public Object doInBackground(Object... params) {
        // Without a network the task ends before touching the file; it returns null, so
        // onPostExecute's exception branch never overwrites this message.
        if (!NetworkManager.checkNetworkAvailable(MyApp.mInstance)) {
            mDownloadFile.setFailedMessage("网络错误");
            mDownloadFile.setDownloadState(DownloadFile.DOWN_STATE_FAILED);
            return null;
        }

        InputStream is = null;
        OutputStream os = null;
        try {
            String desPathName = DownloadManager.getInstance().getDownloadChapterLocalPath(mDownloadFile.getBook(), mDownloadFile.getChapter());
            if (mDownloadFile == null) {
                return null;
            }
            mDownloadFile.setDownloadFilePathName(desPathName);

            File desFile = new File(desPathName);
            // fileLenth takes available() from a fresh stream on the local file; if opening
            // throws, as when there is no file yet, it stays 0 and the download starts at the
            // first byte.
            int fileLenth = 0;
            try {
                FileInputStream fileInputStream = new FileInputStream(desFile);
                fileLenth = fileInputStream.available();
                fileInputStream.close();
            } catch (Exception e1) {
                // no local file yet, start from zero
            }
            // A pause set before this point ends the task with nothing fetched; the same poll is
            // repeated at each later stage.
            if (mDownloadFile == null || mDownloadFile.getDownloadState() == DownloadFile.DOWN_STATE_PAUSE) {
                return null;
            }

            URL url = new URL(mDownloadFile.getChapter().getAudioURL());
            URLConnection conexion = url.openConnection();

            // This first request has no Range header, so its content length is the full remote
            // size, or -1 when the server does not send one.
            int netFileLenth = conexion.getContentLength();
            // The local copy is already complete: for example, 3,000,000 bytes on disk and
            // 3,000,000 remote sets both sizes to 3,000,000, which onPostExecute turns into
            // FINISH.
            if (fileLenth == netFileLenth) {
                if (mDownloadFile != null) {
                    mDownloadFile.setFileSize(fileLenth);
                    mDownloadFile.setDownloadedSize(fileLenth);
                }
                return null;
            }

            // A local file longer than the remote one cannot be a prefix of it, so it is removed
            // and the download restarts from 0.
            if (fileLenth > netFileLenth) {
                FileUtil.deleteFile(desPathName);
                fileLenth = 0;
            }
            // connect again
            conexion = url.openConnection();

            // detect the server is support Range? the Range format is "Range:
            // bytes=2-6"
            if (isSupportResumeDownload(url)) {
                // SetRequest method should call before connect()
                conexion.setRequestProperty("User-Agent", "NetFox");
                // The range asks for everything from the current local length to the end; for
                // example, 1,200,000 bytes on disk gives bytes=1200000-.
                String range = "bytes=" + fileLenth + "-";
                conexion.setRequestProperty("RANGE", range);
            } else {
                // Without 206 support the server would send the whole file, and appending it to
                // the partial file would duplicate bytes, so the file is removed and fetched from
                // 0.
                FileUtil.deleteFile(desPathName);
                fileLenth = 0;
            }

            // file size = file had downloaded + rest.
            mDownloadFile.setFileSize(conexion.getContentLength() + fileLenth);

            // Progress counts from the local length, so a resumed download starts partway, not at
            // 0.
            Integer downloadedSize = fileLenth;
            // The total set just above is the remaining length plus the local length, for example
            // 1,800,000 + 1,200,000 = 3,000,000; an unknown length of -1 with no local bytes gives
            // -1, which ends the task here, and onPostExecute then marks it FAILED.
            if (mDownloadFile.getFileSize() <= 0) {
                mDownloadFile.setFailedMessage("服务器错误");
                return null;
            }

            if (mDownloadFile == null || mDownloadFile.getDownloadState() == DownloadFile.DOWN_STATE_PAUSE) {
                return null;
            }
            is = conexion.getInputStream();

            if (mDownloadFile == null || mDownloadFile.getDownloadState() == DownloadFile.DOWN_STATE_PAUSE) {
                return null;
            }
            if (is == null || mDownloadFile.getDownloadState() == DownloadFile.DOWN_STATE_PAUSE) {
                return null;
            }
            // Each read adds at most 25 KB, and a flush happens as soon as more than 500 KB is
            // buffered, so the buffer never holds more than 500 KB + 25 KB = 525 KB and put cannot
            // overflow.
            ByteBuffer byteBuffer = ByteBuffer.allocate(1024 * 525);
            byte data[] = new byte[1024 * 25];
            // 将数据写入本地文件中。
            int currentSize = 0;
            // Append mode places new bytes after the partial file; when the file was deleted
            // above, a new one is created.
            os = new FileOutputStream(desFile, true);
            if (mDownloadFile == null) {
                return null;
            }
            // This is the only place DOWNLOADING is set; until now the state was PREPARE.
            mDownloadFile.setDownloadState(DownloadFile.DOWN_STATE_DOWNLOADING);
            int count;
            while ((count = is.read(data)) != -1) {
                downloadedSize += count;
                currentSize += count;
                byteBuffer.put(data, 0, count);
                // For example, after 21 full reads of 25,600 bytes, currentSize is 537,600, which
                // is above 512,000, so those bytes go to the file and the buffer is reset.
                if (currentSize > 1024 * 500) {
                    byte[] writeData = byteBuffer.array();
                    os.write(writeData, 0, currentSize);
                    currentSize = 0;
                    byteBuffer.clear();
                }
                // stop reading, but still write out what is buffered
                if (mDownloadFile == null) {
                    break;
                }
                // Breaking still falls through to the final write below, so bytes already read
                // reach the file and a later run resumes after them.
                if (mDownloadFile.getDownloadState() == DownloadFile.DOWN_STATE_PAUSE) {
                    break;
                }
                mDownloadFile.setDownloadedSize(downloadedSize);
                // Progress goes to onProgressUpdate on the UI thread, which only notifies
                // listeners; the values themselves are not used there.
                publishProgress(downloadedSize, 0);
            }
            // Writes whatever is left after the last flush, whether the stream ended or the loop
            // broke on a pause.
            byte[] writeData = byteBuffer.array();
            os.write(writeData, 0, currentSize);
            byteBuffer.clear();
            os.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // The caught exception becomes the task result, so onPostExecute can mark the file
            // FAILED with its message.
            return e;
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Probes with a Range starting at byte 10. Only an HTTP 206 Partial Content answer counts as
     * support; any other answer or an IOException means none.
     */
    private boolean isSupportResumeDownload(URL url) {
        try {
            URLConnection urlConn = url.openConnection();
            urlConn.setRequestProperty("User-Agent", "NetFox");
            urlConn.setRequestProperty("RANGE", "bytes=" + 10 + "-");
            InputStream inStream = urlConn.getInputStream();
            // The body is thrown away; only the response status decides support.
            if (inStream != null) {
                inStream.close();
            } else {
                return false;
            }
            return urlConn instanceof HttpURLConnection
                    && ((HttpURLConnection) urlConn).getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onPostExecute(Object o) {
        // A non-null result comes only from the exception path of doInBackground, since every
        // other return there is null.
        if (o != null) {
            if (mDownloadFile != null) {
                mDownloadFile.setDownloadState(DownloadFile.DOWN_STATE_FAILED);
                if (o instanceof Exception) {
                    Exception exception = (Exception) o;
                    if (exception instanceof SocketException) {
                        mDownloadFile.setFailedMessage(exception.getMessage());
                    } else if (exception instanceof IOException) {
                        mDownloadFile.setFailedMessage(exception.getMessage());
                    } else {
                        mDownloadFile.setFailedMessage(exception.getMessage());
                    }
                } else {
                    mDownloadFile.setFailedMessage("");
                }
            }
        } else if (mDownloadFile != null && mDownloadFile.getFileSize() > 0 && mDownloadFile.getFileSize() == mDownloadFile.getDownloadedSize()) {
            // FINISH needs a positive total equal to the downloaded count, for example 3,000,000
            // of 3,000,000; a paused or short download matches neither branch and keeps its
            // current state, such as PAUSE.
            mDownloadFile.setDownloadState(DownloadFile.DOWN_STATE_FINISH);
        } else if (mDownloadFile != null && mDownloadFile.getFileSize() <= 0) {
            mDownloadFile.setDownloadState(DownloadFile.DOWN_STATE_FAILED);
        }

        if (mDownloadFile != null) {
            notifyDownloadStateChanged();
            // Listeners are notified before the state is stored through the manager.
            DownloadManager.getInstance().updateDataBase(mDownloadFile);
        }
        // start the next download task.
        DownloadManager.getInstance().setDownloadFileTask(null);
        // The manager's current task was cleared just before, the same null that onCancelled
        // checks before starting the next task.
        DownloadManager.getInstance().startDownload();
    }

    @Override
    protected void onCancelled() {
        // A cancelled task gets this callback instead of onPostExecute; the state is not changed
        // here, so it keeps whatever the canceller set.
        if (mDownloadFile != null) {
            notifyDownloadStateChanged();
        }
        // start the next download task, unless stopDownload has already started a newer one.
        if (DownloadManager.getInstance().getDownloadFileTask() == null) {
            DownloadManager.getInstance().startDownload();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (mDownloadFile != null) {
            notifyDownloadStateChanged();
        }
    }

    @SuppressLint("NewApi")
    public void executeOnMyExecutor(Executor exec, Object... params) {
        // API 11 and later run on the given executor; older versions fall back to execute.
        if (Build.VERSION.SDK_INT > 10) {
            executeOnExecutor(exec, params);
        } else {
            execute(params);
        }
    }

    /**
     * Fragments get onStateChanged with this file, while activities only get onFileChanged; both
     * lists come from GlobalDataManager, and each caller in this class runs on the UI thread.
     */
    private void notifyDownloadStateChanged() {
        // notify all downloading listener.
        if (mDownloadFile != null) {
            List<FragmentBase> fragments = GlobalDataManager.getInstance().getFragments();
            for (FragmentBase fragment : fragments) {
                OnDownloadListener onDownloadListener = fragment.getOnDownloadListener();
                if (fragment.getOnDownloadListener() != null) {
                    onDownloadListener.onStateChanged(mDownloadFile);
                }
            }

            List<ActivityFrame2> activitys = GlobalDataManager.getInstance().getActivitys();
            for (ActivityFrame2 activity : activitys) {
                OnDownloadListener onDownloadListener = activity.getOnDownloadListener();
                if (activity.getOnDownloadListener() != null) {
                    onDownloadListener.onFileChanged();
                }
            }
        }
    }

    public DownloadFile getDownloadFile() {
        return mDownloadFile;
    }

    /**
     * The background loop reads this field at every check, so replacing it with null makes the
     * loop break.
     */
    public void setDownloadFile(DownloadFile downloadFile) {
        mDownloadFile = downloadFile;
    }

}
