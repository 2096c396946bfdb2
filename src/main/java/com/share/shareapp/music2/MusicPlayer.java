/*
 * Plays songs from a cached copy under the SmartMusic folder of the app storage directory, or by
 * streaming the remote URL. It downloads missing songs into that folder through
 * ThinDownloadManager and can set downloaded files as ringtones. One MediaPlayer is reused: each
 * play call resets it, loads a source and prepares it synchronously, and onPrepared starts
 * playback. The ImageView marking the playing song is tracked through selectedView and pendingView
 * and changed only by small tasks posted to mainHandler, which hold the player weakly. Toast text
 * goes into pendingMessage and is shown by messageHandler; release() frees the player, clears both
 * handlers and nulls the shared references.
 */
package com.share.shareapp.music2;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListenerV1;
import com.thin.downloadmanager.ThinDownloadManager;
import com.share.data.app.MyApplication;
import com.share.shareapp.dialog.ToastHelper;
import com.share.shareapp.log.EventReporter;
import com.smart.edge_screen_song.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * 控制播放
 */
public class MusicPlayer implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener
{
    /**
     * Public and reused across songs; it is null after release().
     */
    public MediaPlayer player;

    /**
     * View currently marked as playing; SelectTask replaces it, and release() clears it.
     */
    public ImageView selectedView = null;

    private ThinDownloadManager downloader;

    private Context context;

    /**
     * View passed to the latest play call, read by the SelectTask that call posts.
     */
    ImageView pendingView;

    private ToastHelper toastHelper;

    /**
     * Together with fileName, targetPath and showMessage, this holds the details of the most
     * recent startDownload. DownloadCallback reads them on completion, so with overlapping
     * downloads it sees the latest request's values. -1 means no ringtone is to be set.
     */
    private int ringtoneType = -1;

    private String fileName;

    boolean showMessage;

    /**
     * HTML-tagged toast text; messageHandler empties it after showing it.
     */
    private String pendingMessage = "";

    private String targetPath;

    /**
     * Bound to the looper of the thread that builds MusicPlayer. Shows pendingMessage once and
     * clears it, so several messages sent before it runs show only the latest text, once. After
     * release toastHelper is null and nothing is shown.
     */
    private Handler messageHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) // handler接收到消息后就会执行此方法
        {
            try
            {
                if (pendingMessage == null || toastHelper == null)
                {
                    return;
                }
                if (!TextUtils.isEmpty(pendingMessage))
                {
                    toastHelper.showToast(pendingMessage);
                    pendingMessage = "";
                }
            }
            catch (Exception e)
            {
                EventReporter.reportError(e);
            }
        }
    };

    /**
     * Bound to the constructing thread's looper, so every change to the playing mark runs on that
     * thread.
     */
    private Handler mainHandler = new Handler();

    /**
     * A failure while creating or configuring the MediaPlayer is reported rather than thrown.
     */
    public MusicPlayer(Context context)
    {
        this.context = context;
        this.toastHelper = new ToastHelper(context);
        try
        {
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);

            player.setOnBufferingUpdateListener(this);
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);

        }
        catch (Exception e)
        {
            EventReporter.reportError(e);
        }
        downloader = new ThinDownloadManager();
    }

    /**
     * First posts a SelectTask to update the playing mark, then loads the song. Playing the view
     * that is already selected and marked pauses playback and posts a task that unmarks it,
     * without reloading, so a second tap acts as a pause toggle. Otherwise the cached file is
     * tried first. If it cannot be opened or prepared, it is deleted and the remote URL is
     * streamed instead, and when canMusic is true a download is also started to refill the cache.
     */
    public void play(ImageView view, String localPath, String PATH, boolean canMusic)
    {
        pendingView = view;
        SelectTask task = new SelectTask(this);
        // If there has been no selected view, it should just be selected
        // immediately.
        if (selectedView == null)
        {
            mainHandler.post(task);
        }
        else
        {
            if (selectedView.equals(view))
            {
                if (selectedView.isSelected())
                {
                    pause(false);
                    mainHandler.post(task);
                    return;
                }
                else
                {
                    mainHandler.post(task);
                }
            }
            else
            {
                mainHandler.post(task);
            }
        }
        // For example, localPath "a%23b.mp3" maps to the SmartMusic folder's "a+b.mp3".
        // addRingtone, playOrDownload and startDownload build the same path, so the cache lookup
        // and the download target agree.
        File musicFile = new File((MyApplication.getInstance().getStorageDirectory().getAbsolutePath() + "/SmartMusic/" + localPath).replace("%23", "+"));

        if (musicFile.exists())
        {
            boolean isHappenError = false;
            FileInputStream fis = null;
            try
            {
                try
                {
                    player.reset();
                }
                catch (Throwable e)
                {
                    EventReporter.reportError(e);
                }
                // The data is handed over as a file descriptor; the stream is closed after a
                // successful prepare, or in the error branch below.
                fis = new FileInputStream(musicFile);
                player.setDataSource(fis.getFD());
                player.prepare();
            }
            catch (IllegalArgumentException e)
            {
                isHappenError = true;
                EventReporter.reportError(e);
            }
            catch (SecurityException e)
            {
                isHappenError = true;
                EventReporter.reportError(e);

            }
            catch (IllegalStateException e)
            {
                isHappenError = true;
                EventReporter.reportError(e);

            }
            catch (IOException e)
            {
                isHappenError = true;
                EventReporter.reportError(e);

            }
            catch (Exception e)
            {
                isHappenError = true;
                EventReporter.reportError(e);
            }
            // Any failure treats the cached file as unusable: the player is reset, the stream
            // closed and the file deleted, and control then falls through to the streaming path.
            if (isHappenError)
            {
                Log.i("cj0709", "happen issue");
                try
                {
                    player.reset();
                }
                catch (Throwable e)
                {
                    EventReporter.reportError(e);
                }
                if (fis != null)
                {
                    try
                    {
                        fis.close();
                    }
                    catch (Exception e)
                    {
                        EventReporter.reportError(e);
                    }
                }
                try
                {
                    musicFile.delete();
                }
                catch (Exception e)
                {
                    EventReporter.reportError(e);
                }
            }
            else
            {
                try
                {
                    fis.close();
                }
                catch (Exception e)
                {
                    EventReporter.reportError(e);
                }
                // Returning here skips the streaming path once the local file has prepared.
                return;
            }
        }
        try
        {
            // Reached when there was no cached file or it was just deleted; the download runs in
            // the background while the URL is streamed now.
            if (!musicFile.exists() && canMusic)
            {
                startDownload(PATH, localPath, -1, false);
            }
            try
            {
                player.reset();
            }
            catch (Throwable e)
            {
                EventReporter.reportError(e);
            }
            player.setDataSource(PATH);
            // prepare() blocks the calling thread until the remote source is ready; onPrepared
            // then starts it.
            player.prepare();
        }
        catch (IllegalArgumentException e)
        {
            EventReporter.reportError(e);

        }
        catch (SecurityException e)
        {
            EventReporter.reportError(e);
        }
        catch (IllegalStateException e)
        {
            EventReporter.reportError(e);

        }
        catch (IOException e)
        {
            EventReporter.reportError(e);

        }
        catch (Exception e)
        {
            EventReporter.reportError(e);
        }
    }

    /**
     * A cached file becomes the ringtone at once, with a confirmation toast. Otherwise the
     * download carries ringtoneType, and DownloadCallback applies the ringtone and sends the toast
     * when the file arrives.
     */
    public void addRingtone(int ringtoneType, String localPath, String PATH)
    {
        try
        {
            File musicFile = new File((MyApplication.getInstance().getStorageDirectory().getAbsolutePath() + "/SmartMusic/" + localPath).replace("%23", "+"));
            if (musicFile.exists())
            {
                RingtoneHelper.setRingtone(context, ringtoneType, musicFile.getAbsolutePath(), localPath.replace("%23", "+"));
                // The font tag colours the confirmation text. The message carries no data; it only
                // wakes messageHandler to read pendingMessage.
                pendingMessage = "<font color=\"#00bf12\">" + context.getString(R.string.legacy_ringtone_added) + "</font>  ,  ^ _ ^";
                final Message message = Message.obtain();
                messageHandler.sendMessage(message);
            }
            else
            {
                startDownload(PATH, localPath, ringtoneType, false);

            }
        }
        catch (Exception e)
        {
            EventReporter.reportError(e);
        }

    }

    /**
     * Does not touch the MediaPlayer. A cached file only yields a downloaded toast when
     * showMessage is set. A missing file starts a download whose completion toast is always
     * enabled, and showMessage here only adds a toast saying the download began.
     */
    public void playOrDownload(String localPath, String PATH, boolean showMessage)
    {
        try
        {
            File musicFile = new File((MyApplication.getInstance().getStorageDirectory().getAbsolutePath() + "/SmartMusic/" + localPath).replace("%23", "+"));
            Log.d("cj0719", "local file path " + musicFile.getAbsolutePath() + " " + musicFile.exists());
            if (musicFile.exists())
            {
                if (showMessage)
                {
                    String mm = context.getString(R.string.downloaded) + " at /SmartMusic/";
                    pendingMessage = "<font color=\"#00bf12\">" + mm + "</font>  ,  ^ _ ^";
                    final Message message = Message.obtain();
                    messageHandler.sendMessage(message);
                }
            }
            else
            {
                startDownload(PATH, localPath, -1, true);

                if (showMessage)
                {
                    String mm = context.getString(R.string.download_sticker_msg) + " at /SmartMusic/";
                    pendingMessage = "<font color=\"#00bf12\">" + mm + "</font>  ,  ^ _ ^";
                    final Message message = Message.obtain();
                    messageHandler.sendMessage(message);
                }
            }
        }
        catch (Exception e)
        {
            EventReporter.reportError(e);
        }
    }

    /**
     * Creates any missing folders above the target file, records the request details in the shared
     * fields, and queues a high-priority request with the library's default retry policy. Errors
     * while building the request are reported, not thrown.
     */
    protected void startDownload(String PATH, String localPath, int ringtoneType, boolean showMessage)
    {

        try
        {
            this.showMessage = showMessage;
            Uri downloadUri = Uri.parse(PATH);
            String destinationLocalName = (MyApplication.getInstance().getStorageDirectory().getAbsolutePath() + "/SmartMusic/" + localPath).replace("%23", "+");
            Uri destinationUri = Uri.parse(destinationLocalName);
            File destinationFile = new File(destinationLocalName);
            File parentFolder = destinationFile.getParentFile();
            if (parentFolder != null && !parentFolder.exists())
            {
                parentFolder.mkdirs();
            }

            this.fileName = localPath;
            this.ringtoneType = ringtoneType;
            this.targetPath = destinationLocalName;
            DownloadRequest request = new DownloadRequest(downloadUri).setRetryPolicy(new DefaultRetryPolicy()).setDestinationURI(destinationUri).setPriority(DownloadRequest.Priority.HIGH);
            request.setStatusListener(new DownloadCallback(this));
            downloader.add(request);
        }
        catch (Throwable e)
        {
            EventReporter.reportError(e);
        }
    }

    /**
     * Holds the player weakly, so a collected player gets no completion work. A ringtone type
     * other than -1 sets the ringtone from targetPath and sends a toast; otherwise a downloaded
     * toast is sent only when showMessage was set. Progress and failure events are ignored. After
     * release(), the nulled context makes any toast path throw, and the catch reports it.
     */
    public static class DownloadCallback implements DownloadStatusListenerV1
    {
        private WeakReference<MusicPlayer> playerRef;

        public DownloadCallback(MusicPlayer player)
        {
            this.playerRef = new WeakReference<MusicPlayer>(player);
        }

        @Override
        public void onDownloadComplete(DownloadRequest request)
        {
            try
            {
                MusicPlayer player = playerRef.get();
                if (player == null)
                {
                    return;
                }
                if (player.ringtoneType != -1)
                {
                    RingtoneHelper.setRingtone(player.context, player.ringtoneType, player.targetPath, player.fileName.replace("%23", "+"));
                    player.pendingMessage = "<font color=\"#00bf12\">" + player.context.getString(R.string.legacy_ringtone_added) + "</font>  ,  ^ _ ^";
                    final Message message = Message.obtain();
                    player.messageHandler.sendMessage(message);
                }
                else
                {
                    if (player.showMessage)
                    {
                        String mm = player.context.getString(R.string.downloaded) + " at /SmartMusic/";
                        player.pendingMessage = "<font color=\"#00bf12\">" + mm + "</font>  ,  ^ _ ^";
                        final Message message = Message.obtain();
                        player.messageHandler.sendMessage(message);
                    }
                }
            }
            catch (Exception e)
            {
                EventReporter.reportError(e);
            }
        }

        @Override
        public void onProgress(DownloadRequest request, long downloadedBytes, long totalBytes, int progress)
        {
        }

        @Override
        public void onDownloadFailed(DownloadRequest request, int errorCode, String errorMessage)
        {
        }
    }

    /**
     * Unmarks the selected view but keeps it as selectedView, so the next play of that view goes
     * through SelectTask's same-view, unmarked branch and marks it again.
     */
    public static class ResetSelectedTask implements Runnable
    {
        WeakReference<MusicPlayer> playerRef;

        public ResetSelectedTask(MusicPlayer player)
        {
            this.playerRef = new WeakReference<MusicPlayer>(player);
        }

        @Override
        public void run()
        {
            if (playerRef == null)
            {
                return;
            }
            MusicPlayer player = playerRef.get();
            if (player != null)
            {
                try
                {
                    if (player.selectedView != null)
                    {
                        player.selectedView.setSelected(false);
                    }
                }
                catch (Exception e)
                {
                    EventReporter.reportError(e);
                }
            }
        }
    }

    /**
     * Does the same unmarking as ResetSelectedTask; it is posted when playback reaches the end.
     */
    public static class CompletionTask implements Runnable
    {
        WeakReference<MusicPlayer> playerRef;

        public CompletionTask(MusicPlayer player)
        {
            this.playerRef = new WeakReference<MusicPlayer>(player);
        }

        @Override
        public void run()
        {
            if (playerRef == null)
            {
                return;
            }
            MusicPlayer player = playerRef.get();
            if (player != null)
            {
                try
                {
                    if (player.selectedView != null)
                    {
                        player.selectedView.setSelected(false);
                    }
                }
                catch (Exception e)
                {
                    EventReporter.reportError(e);
                }
            }
        }
    }

    /**
     * Moves the mark between selectedView and pendingView. With no previous view, the new one is
     * adopted and marked. The same view already marked is unmarked and stays selectedView, and the
     * same view unmarked is marked again. A different view unmarks the old one, takes its place
     * and is marked. For example, playing A then B leaves A unmarked and B stored and marked.
     */
    public static class SelectTask implements Runnable
    {
        WeakReference<MusicPlayer> playerRef;

        public SelectTask(MusicPlayer player)
        {
            this.playerRef = new WeakReference<MusicPlayer>(player);
        }

        @Override
        public void run()
        {
            if (playerRef == null)
            {
                return;
            }
            MusicPlayer player = playerRef.get();
            if (player != null)
            {
                try
                {
                    if (player.selectedView == null)
                    {
                        player.selectedView = player.pendingView;
                    }
                    else if (player.selectedView.equals(player.pendingView))
                    {
                        if (player.selectedView.isSelected())
                        {
                            player.selectedView.setSelected(false);
                            return;
                        }
                    }
                    else
                    {
                        player.selectedView.setSelected(false);
                        player.selectedView = player.pendingView;
                    }
                    player.pendingView.setSelected(true);
                }
                catch (Exception e)
                {
                    EventReporter.reportError(e);
                }
            }
        }
    }

    /**
     * Passing true also posts a task that unmarks the selected view. play() passes false because
     * the SelectTask it posts does the unmarking.
     */
    public void pause(boolean resetPlaying)
    {
        player.pause();
        if (resetPlaying)
        {
            ResetSelectedTask task = new ResetSelectedTask(this);
            mainHandler.post(task);
        }
    }

    /**
     * stop() can throw IllegalStateException in states where stopping is not allowed, so it is
     * caught and release() still runs. Clearing both handlers drops queued toasts and selection
     * tasks; after this the player field is null, so the object cannot play again.
     */
    public void release()
    {
        selectedView = null;
        if (player != null)
        {
            try
            {
                player.stop();
            }
            catch (IllegalStateException e)
            {
                EventReporter.reportError(e);
            }
            player.release();
            player = null;
        }
        if (messageHandler != null)
        {
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }
        if (mainHandler != null)
        {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
        context = null;
        toastHelper = null;
        downloader = null;
        pendingView = null;
    }

    /**
     * Starts playback as soon as the player reports it is prepared, for both cached files and
     * streamed URLs.
     */
    @Override
    public void onPrepared(MediaPlayer player)
    {
        player.start();
        Log.e("mediaPlayer", "onPrepared");
    }

    /**
     * The playing mark is cleared through mainHandler because this callback may not run on that
     * handler's thread.
     */
    @Override
    public void onCompletion(MediaPlayer player)
    {
        Log.e("mediaPlayer", "onCompletion");
        CompletionTask task = new CompletionTask(this);
        mainHandler.post(task);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer arg0, int percent)
    {
    }

}
