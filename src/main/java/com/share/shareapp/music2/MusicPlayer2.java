/*
 * Plays a track, preferring a copy under the SmartMusic folder of app storage and otherwise
 * streaming it through a caching HTTP proxy. It also downloads tracks into that folder or installs
 * them as system sounds through RingtoneHelper. One ImageView at a time is marked selected as the
 * playing item: play records the tapped view in pendingView and posts SelectViewTask to
 * mainHandler, and pause and playback completion post tasks that clear the mark. Download
 * completion and the other actions put text in statusMessage and send an empty message to
 * messageHandler, which shows the text as a toast and clears it. Both handlers bind to the Looper
 * of the constructing thread, and release tears everything down, so it must be the last call.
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

import com.danikula.videocache.HttpProxyCacheServer;
import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListenerV1;
import com.thin.downloadmanager.ThinDownloadManager;
import com.share.data.app.MyApplication;
import com.share.shareapp.dialog.ToastHelper;
import com.share.shareapp.log.EventReporter;
import com.smart.edge_screen_song.R;
import com.video.ui.ProxyServerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class MusicPlayer2 implements MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
	/**
	 * Reused across tracks by calling reset before each new data source; set to null by release.
	 */
	public MediaPlayer player;
	/**
	 * The view currently marked as playing; play reads it on the caller's thread and the posted
	 * tasks change it on mainHandler's thread.
	 */
	public ImageView selectedView = null;
	/**
	 * -1 means a plain download; any other value is a RingtoneManager type that DownloadListener
	 * installs on completion.
	 */
	private int ringtoneType = -1;
	/**
	 * Pending toast text wrapped in an HTML font tag; an empty string means there is nothing to
	 * show.
	 */
	private String statusMessage = "";
	private Context context;
	private ThinDownloadManager downloadManager;
	private ToastHelper notifier;
	private String localPath;
	private String fileName;
	/**
	 * The message content is ignored; each message only signals that statusMessage should be
	 * shown, after which the text is cleared so it is not repeated.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (statusMessage != null && notifier != null
						&& !TextUtils.isEmpty(statusMessage)) {
					notifier.showToast(statusMessage);
					statusMessage = "";
				}
			} catch (Exception ex) {
				EventReporter.reportError(ex);
			}
		}
	};
	private HttpProxyCacheServer proxyServer;
	/**
	 * View changes are posted here so they run on the constructing thread's Looper, normally the
	 * UI thread.
	 */
	private Handler mainHandler = new Handler();

	/**
	 * If creating or configuring the MediaPlayer throws, the error is reported and construction
	 * continues, so player may be null or lack its listeners.
	 */
	public MusicPlayer2(Context ctx) {
		this.context = ctx;
		notifier = new ToastHelper(ctx);
		try {
			player = new MediaPlayer();
			// 设置音频流的类型
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// 设置MediaPlayer播放完成事件侦听器
			player.setOnBufferingUpdateListener(this);
			player.setOnPreparedListener(this);
			player.setOnCompletionListener(this);
		} catch (Exception ex) {
			EventReporter.reportError(ex);
		}
		downloadManager = new ThinDownloadManager();
	}

	/**
	 * Hands the tapped view from play to SelectViewTask, which runs later on mainHandler.
	 */
	public ImageView pendingView;

	/**
	 * Tapping the view that is already selected pauses playback and returns, toggling the preview
	 * off; every other case posts SelectViewTask and loads the track. The local file
	 * SmartMusic/<title> is tried first, and if it cannot be prepared it is deleted and the stream
	 * is used instead.
	 */
	public void play(ImageView v, String title, String url, boolean startPlay) {
		pendingView = v;
		SelectViewTask run = new SelectViewTask(this);
		// Every branch posts the same task; SelectViewTask repeats this comparison when it runs to
		// decide which view ends up selected.
		if (selectedView == null) {
			mainHandler.post(run);
		} else {
			if (selectedView.equals(v)) {
				if (selectedView.isSelected()) {// 相同view, 表示在试听状态
					pause(false);
					mainHandler.post(run);
					return;
				} else {
					mainHandler.post(run);
				}
			} else {
				mainHandler.post(run);
			}
		}

		// Example: title "A#B.mp3" gives "/SmartMusic/A_B.mp3", the same name that
		// checkAndDownload and download use.
		String path = "/SmartMusic/" + title.replace("#", "_");

		File local = new File(MyApplication.getInstance()
				.getStorageDirectory().getAbsolutePath()
				+ path);
		File musicFolder = new File(MyApplication.getInstance()
				.getStorageDirectory().getAbsolutePath(), "SmartMusic");
		// The folder check keeps a title such as "../x" from opening a file outside SmartMusic.
		if (local.exists() && isInsideFolder(musicFolder, local)) {
			Log.i("PlayerPro", "local.exists() " + local.getAbsolutePath());
			FileInputStream fis = null;
			// The flag is cleared only after prepare returns, so it stays true when any step
			// throws, and the else branch then treats the local file as unusable.
			boolean success = true;
			try {
				try {
					// reset returns the player to the idle state so setDataSource is allowed after
					// earlier playback.
					player.reset();
				} catch (Throwable t) {
					EventReporter.reportError(t);
				}
				fis = new FileInputStream(local);
				player.setDataSource(fis.getFD());
				player.prepare();
				success = false;
			} catch (IllegalArgumentException e) {
				EventReporter.reportError(e);
			} catch (SecurityException e) {
				EventReporter.reportError(e);
			} catch (IllegalStateException e) {
				EventReporter.reportError(e);
			} catch (IOException e) {
				EventReporter.reportError(e);
			} catch (Exception e) {
				EventReporter.reportError(e);
			}
			if (!success) {
				try {
					fis.close();
				} catch (Exception e) {
					EventReporter.reportError(e);
				}
				// Streaming is skipped; playback itself starts in onPrepared.
				return;
			} else {
				Log.i("PlayerPro", "happen issue");
				try {
					player.reset();
				} catch (Throwable t) {
					EventReporter.reportError(t);
				}
				if (fis != null) {
					try {
						fis.close();
					} catch (Exception e) {
						EventReporter.reportError(e);
					}
				}
				try {
					// Deleting the unplayable copy lets a later checkAndDownload fetch it again,
					// since that method skips downloading whenever the file exists.
					local.delete();
				} catch (Exception e) {
					EventReporter.reportError(e);
				}
			}
		}

		try {
			// A proxy server is obtained from ProxyServerFactory on every call.
			proxyServer = createProxyServer();
			// The player loads whatever getProxyUrl(url) returns. isCached(url) only affects logging.
			String proxyUrl = proxyServer.getProxyUrl(url.toString());

			if (proxyServer.isCached(url.toString())) {
				Log.i("PlayerPro", "mCacheServer.isCached");
			}
			try {
				// Clears the failed local attempt or the previous track before the new data source
				// is set.
				player.reset();
			} catch (Throwable t) {
				EventReporter.reportError(t);
			}
			Log.i("PlayerPro", "设置数据源");
			player.setDataSource(context, Uri.parse(proxyUrl));
			// prepare is synchronous and blocks the calling thread until the stream can start.
			player.prepare();
		} catch (IllegalArgumentException e) {
			EventReporter.reportError(e);
		} catch (SecurityException e) {
			EventReporter.reportError(e);
		} catch (IllegalStateException e) {
			EventReporter.reportError(e);
		} catch (IOException e) {
			EventReporter.reportError(e);
		} catch (Exception e) {
			EventReporter.reportError(e);
		}
	}

	/**
	 * Queues a high-priority download into SmartMusic/fileAbsPath with the default retry policy.
	 * The destination, file name, ringtone type and notify flag go into fields that
	 * DownloadListener reads on completion rather than into the request. A path that resolves
	 * outside the folder is logged and skipped.
	 */
	protected void download(String uri, String fileAbsPath, int ringtoneType,
			boolean notify) {
		try {
			isNotifyOnComplete = notify;
			android.net.Uri downloadUri = android.net.Uri.parse(uri);
			String localDestination = MyApplication.getInstance()
					.getStorageDirectory().getAbsolutePath()
					+ "/SmartMusic/"
					+ fileAbsPath;
			Uri destinationUri = Uri.parse(localDestination);
			File file = new File(localDestination);
			File musicFolder = new File(MyApplication.getInstance()
					.getStorageDirectory().getAbsolutePath(), "SmartMusic");
			if (!isInsideFolder(musicFolder, file)) {
				Log.i("PlayerPro", "download destination outside /SmartMusic/");
				return;
			}
			File parentFile = file.getParentFile();

			// Creates nested folders when fileAbsPath contains subdirectories.
			if (parentFile != null && !parentFile.exists()) {
				parentFile.mkdirs();
			}
			fileName = fileAbsPath;
			this.ringtoneType = ringtoneType;
			localPath = localDestination;
			DownloadRequest request = new DownloadRequest(downloadUri).setRetryPolicy(
					new DefaultRetryPolicy()).setDestinationURI(destinationUri).setPriority(
					DownloadRequest.Priority.HIGH);
			request.setStatusListener(new DownloadListener(this));
			downloadManager.add(request);
		} catch (Throwable t) {
			EventReporter.reportError(t);
		}
	}

	public boolean isNotifyOnComplete;

	/**
	 * Holds the player weakly so a pending download does not keep it reachable; a completion that
	 * arrives after the player was collected does nothing.
	 */
	public static class DownloadListener implements DownloadStatusListenerV1 {
		private WeakReference<MusicPlayer2> owner;

		public DownloadListener(MusicPlayer2 obj) {
			owner = new WeakReference<MusicPlayer2>(obj);
		}

		@Override
		public void onDownloadComplete(DownloadRequest arg0) {
			try {
				Log.i("PlayerPro", "onDownloadComplete");

				final MusicPlayer2 player = owner.get();
				if (player == null) {
					return;
				}

				// A ringtone type other than -1 installs the file as a system sound and always
				// shows the success toast; otherwise a toast appears only when notification was
				// requested.
				if (player.ringtoneType != -1) {
					RingtoneHelper.setRingtone(player.context,
							player.ringtoneType, player.localPath,
							player.fileName);
					player.statusMessage = "<font color=\"#00bf12\">"
							+ player.context
									.getString(R.string.legacy_ringtone_added)
							+ "</font>  ,  ^ _ ^";
					Message m = Message.obtain();
					player.messageHandler.sendMessage(m);
				} else {
					if (player.isNotifyOnComplete) {
						player.statusMessage = "<font color=\"#00bf12\">"
								+ player.context
										.getString(R.string.downloaded)
								+ " at /SmartMusic/"
								+ "</font>  ,  ^ _ ^";
						Message m = Message.obtain();
						player.messageHandler.sendMessage(m);
					}
				}
			} catch (Exception e) {
				EventReporter.reportError(e);
			}
		}

		@Override
		public void onDownloadFailed(DownloadRequest arg0, int arg1,
				String arg2) {
			// Failures are only logged; no toast is shown and no state is changed.
			Log.i("PlayerPro", "onDownloadFailed " + arg1 + " " + arg2);
		}

		@Override
		public void onProgress(DownloadRequest arg0, long arg1, long arg2,
				int arg3) {
			Log.i("PlayerPro", "onProgress  " + arg3);
		}

	}

	/**
	 * Downloads the track unless SmartMusic/<title> already exists. notify controls only the
	 * immediate toast, "downloaded" when the file is present and the started message otherwise;
	 * the download itself is always queued with the completion toast on.
	 */
	public void checkAndDownload(String title, String fileAbsUri,
			boolean notify) {
		try {
			File f = new File(MyApplication.getInstance()
					.getStorageDirectory().getAbsolutePath()
					+ "/"
					+ "SmartMusic"
					+ "/"
					+ title.replace("#", "_"));

			if (f.exists()) {
				if (notify) {
					statusMessage = "<font color=\"#00bf12\">"
							+ context.getString(R.string.downloaded)
							+ " at /SmartMusic/" + "</font>  ,  ^ _ ^";
					Message m = Message.obtain();
					messageHandler.sendMessage(m);
				}
			} else {
				// A type of -1 makes completion only notify instead of installing a ringtone.
				download(fileAbsUri, title.replace("#", "_"), -1, true);
				if (notify) {
					statusMessage = "<font color=\"#00bf12\">"
							+ context
									.getString(R.string.download_sticker_msg)
							+ " at /SmartMusic/" + "</font>  ,  ^ _ ^";
					Message m = Message.obtain();
					messageHandler.sendMessage(m);
				}
			}
		} catch (Exception e) {
			EventReporter.reportError(e);
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		Log.e("PlayerPro", "onBufferingUpdate " + percent);
	}

	/**
	 * An existing file is installed at once; otherwise it is downloaded with the requested type
	 * and installed by DownloadListener, with no plain download toast.
	 */
	public void setAsRingtone(int ringtoneType, String title, String fileAbsUri) {
		try {
			File f = new File((MyApplication.getInstance()
					.getStorageDirectory().getAbsolutePath()
					+ "/"
					+ "SmartMusic" + "/" + title).replace("#", "_"));
			if (f.exists()) {
				RingtoneHelper.setRingtone(context, ringtoneType,
						f.getAbsolutePath(), title.replace("#", "_"));
				statusMessage = "<font color=\"#00bf12\">"
						+ context.getString(R.string.legacy_ringtone_added)
						+ "</font>  ,  ^ _ ^";
				Message m = Message.obtain();
				messageHandler.sendMessage(m);
			} else {
				download(fileAbsUri, title.replace("#", "_"), ringtoneType, false);
			}
		} catch (Exception e) {
			EventReporter.reportError(e);
		}
	}

	// 暂停MediaPlayer
	public void pause(boolean resetView) {
		// play passes false because its posted SelectViewTask clears the mark itself.
		player.pause();
		if (resetView) {
			DeselectTask run = new DeselectTask(this);
			mainHandler.post(run);
		}
	}

	// 停止MediaPlayer
	public void release() {
		// stop can throw IllegalStateException when the player never started; the error is
		// reported and release still proceeds.
		selectedView = null;
		if (player != null) {
			try {
				player.stop();
			} catch (IllegalStateException e) {
				EventReporter.reportError(e);
			}
			player.release();
			player = null;
		}
		if (messageHandler != null) {
			// A null token removes every queued message and task, so no toast or view change runs
			// after release.
			messageHandler.removeCallbacksAndMessages(null);
			messageHandler = null;
		}
		if (mainHandler != null) {
			mainHandler.removeCallbacksAndMessages(null);
			mainHandler = null;
		}
		context = null;
		notifier = null;
		downloadManager = null;
		pendingView = null ;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// 装载完毕回调
		Log.e("PlayerPro", "onPrepared start play");
		// Playback starts as soon as preparation finishes, so each successful prepare in play
		// produces sound.
		mp.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// 在播放完毕被回调
		Log.e("PlayerPro", "onCompletion");
		// The view change is posted so it runs on mainHandler's thread.
		DeselectAfterCompletionTask run = new DeselectAfterCompletionTask(this);
		mainHandler.post(run);
	}

	/**
	 * Clears the selected mark; posted by pause(true).
	 */
	public static class DeselectTask implements Runnable {
		WeakReference<MusicPlayer2> owner;

		public DeselectTask(MusicPlayer2 obj) {
			owner = new WeakReference<MusicPlayer2>(obj);
		}

		@Override
		public void run() {
			if (owner == null) {
				return;
			}
			MusicPlayer2 player2 = owner.get();
			if (player2 != null) {
				try {
					if (player2.selectedView != null) {
						player2.selectedView.setSelected(false);
					}
				} catch (Exception e) {
					EventReporter.reportError(e);
				}
			}
		}

	}

	/**
	 * Same effect as DeselectTask, posted from onCompletion when a track ends.
	 */
	public static class DeselectAfterCompletionTask implements Runnable {
		WeakReference<MusicPlayer2> owner;

		public DeselectAfterCompletionTask(MusicPlayer2 obj) {
			owner = new WeakReference<MusicPlayer2>(obj);
		}

		@Override
		public void run() {
			if (owner == null) {
				return;
			}
			MusicPlayer2 player2 = owner.get();
			if (player2 != null) {
				try {
					if (player2.selectedView != null) {
						player2.selectedView.setSelected(false);
					}
				} catch (Exception e) {
					EventReporter.reportError(e);
				}
			}
		}

	}

	/**
	 * Cases: no selection adopts pendingView and marks it; the same view already marked is
	 * unmarked and the method returns; the same view unmarked is marked again; a different view
	 * unmarks the old one and marks the new one.
	 */
	public static class SelectViewTask implements Runnable {
		WeakReference<MusicPlayer2> owner;

		public SelectViewTask(MusicPlayer2 obj) {
			owner = new WeakReference<MusicPlayer2>(obj);
		}

		@Override
		public void run() {
			if (owner == null) {
				return;
			}
			MusicPlayer2 player2 = owner.get();
			if (player2 != null) {
				try {
					if (player2.selectedView == null) {
						player2.selectedView = player2.pendingView;
					} else {
						if (player2.selectedView.equals(player2.pendingView)) {
							if (player2.selectedView.isSelected()) {// 相同view, 表示在试听状态
								player2.selectedView.setSelected(false);
								return;
							}
						} else {
							player2.selectedView.setSelected(false);
							player2.selectedView = player2.pendingView;
						}
					}
					player2.pendingView.setSelected(true);
				} catch (Exception e) {
					EventReporter.reportError(e);
				}
			}
		}

	}

	/**
	 * Passes the application context so the server does not hold the caller's context.
	 */
	public HttpProxyCacheServer createProxyServer() {
		return new ProxyServerFactory().getCache(context.getApplicationContext());
	}

	/**
	 * The trailing separator makes the folder itself and siblings such as SmartMusicX fail.
	 * Example: /sdcard/SmartMusic/../x.mp3 resolves to /sdcard/x.mp3, which fails. An IOException
	 * while resolving also counts as outside.
	 */
	private static boolean isInsideFolder(File base, File file) {
		try {
			String basePath = base.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}
}
