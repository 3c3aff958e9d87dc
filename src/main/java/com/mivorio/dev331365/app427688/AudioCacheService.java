/*
 * Keeps an in-memory audio cache keyed by item id and exposes it through the AudioCacheStore
 * methods, which forward to the current cache. Downloads, saves and loads are handed to
 * FileDownloader, AudioCacheSaver and AudioCacheLoader by startService. Their outcomes return as
 * broadcasts, handled by the three receivers registered in onCreate, which update the
 * package-private fields shared with them. Those results are re-broadcast under this service's own
 * actions for clients. Switching cache files is ordered: scheduleLoad saves the loaded file first,
 * and the saver receiver then loads the pending one.
 */
package com.mivorio.dev331365.app427688;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements AudioCacheStore {

    public AudioCacheService() {
    	super();
    }

    private final Handler handler = new Handler();

    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    
    /**
     * Actions accepted by onStartCommand; the BROADCAST_ names below are the actions this service
     * sends out, all with CATEGORY_DEFAULT.
     */
    public static final String ACTION_START = "com.mivorio.dev331365.app427688.AudioCache.action.START";
    public static final String ACTION_SAVE_CACHE = "com.mivorio.dev331365.app427688.AudioCache.action.SAVE_CACHE";
    public static final String ACTION_LOAD_CACHE = "com.mivorio.dev331365.app427688.AudioCache.action.LOAD_CACHE";
    
    public static final String ACTION_SET_ITEM = "com.mivorio.dev331365.app427688.AudioCache.action.SET_ITEM";
    public static final String ACTION_DELETE = "com.mivorio.dev331365.app427688.AudioCache.action.DELETE";
    public static final String ACTION_DOWNLOAD = "com.mivorio.dev331365.app427688.AudioCache.action.DOWNLOAD";
    public static final String BROADCAST_DOWNLOADED = "com.mivorio.dev331365.app427688.AudioCache.broadcast.DOWNLOADED";
    public static final String BROADCAST_DELETED = "com.mivorio.dev331365.app427688.AudioCache.broadcast.DELETED";
    public static final String BROADCAST_ERROR = "com.mivorio.dev331365.app427688.AudioCache.broadcast.ERROR";
    public static final String BROADCAST_STATUS_CHANGE = "com.mivorio.dev331365.app427688.AudioCache.broadcast.STATUS_CHANGE";
    public static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev331365.app427688.extra.ERROR_MESSAGE";
    public static final String EXTRA_FILE = "com.mivorio.dev331365.app427688.extra.FILE";
    public static final String EXTRA_FILENAME = "com.mivorio.dev331365.app427688.extra.FILENAME";
    public static final String EXTRA_STATUS = "com.mivorio.dev331365.app427688.extra.STATUS";
    public static final String EXTRA_OVERWRITE = "com.mivorio.dev331365.app427688.extra.OVERWRITE";

    public static final String EXTRA_FROM_URI = "com.mivorio.dev331365.app427688.extra.FROM_URI";
    public static final String EXTRA_TO_PATH = "com.mivorio.dev331365.app427688.extra.TO_PATH";
    public static final String EXTRA_AUTOPLAY = "com.mivorio.dev331365.app427688.extra.AUTOPLAY";

    AudioCacheListener listener;

    public static final String BROADCAST_SAVED = "com.mivorio.dev331365.app427688.AudioCache.broadcast.SAVED";
	public static final String BROADCAST_LOADED = "com.mivorio.dev331365.app427688.AudioCache.broadcast.LOADED";
	public static final String BROADCAST_CANCELLED = "com.mivorio.dev331365.app427688.AudioCache.broadcast.CANCELLED";
	public static final String BROADCAST_DOWNLOADING = "com.mivorio.dev331365.app427688.AudioCache.broadcast.DOWNLOADING";
	public static final String BROADCAST_ALREADY_IN_CACHE = "com.mivorio.dev331365.app427688.AudioCache.broadcast.ALREADY_IN_CACHE";
    /**
     * Name of the file the current cache came from. It stays empty until a load succeeds, and
     * scheduleLoad uses it to decide whether a save must come first.
     */
    String loadedFileName = "";
    /**
     * A filename waiting for the current save to end; the saver receiver starts its load, and then
     * it is cleared.
     */
    String pendingFileName = "";
    /**
     * In-flight flags and names shared with the receivers. A request whose filename equals the
     * running one is ignored by startSave or startLoad, so a repeat request during a run is
     * dropped; the names start null until onCreate sets them to "".
     */
    boolean loading;
    boolean saving;
    String loadingFileName;
    String savingFileName;
    /**
     * Starts as an empty AudioCacheMap, is replaced by each loaded cache, and is set to null in
     * onDestroy, which is why the forwarders check it for null.
     */
    AudioCacheStore cache = new AudioCacheMap();

    /**
     * Passes the current cache as a parcelable AudioCacheMap extra to AudioCacheSaver under the
     * given filename; the result returns through AudioCacheSaverReceiver. Nothing happens for an
     * empty name, a null cache or a name already being saved.
     */
    private void startSave(String filename){
        if ((filename != null) && (filename.length() > 0) &&
                (cache != null) && (!filename.equals(savingFileName))) {
            Intent saveService = new Intent(this, AudioCacheSaver.class);
            saveService.putExtra("com.mivorio.dev331365.app427688.extra.AUDIO_CACHE", (AudioCacheMap) cache);
            saveService.putExtra(EXTRA_FILENAME, filename);
            // The flag and name are set before startService, so a second call for the same name is
            // refused at once.
            saving = true;
            savingFileName = filename;
            startService(saveService);
        }
    }

    /**
     * The AudioCacheStore methods below forward to cache. When it is null, getters return
     * CacheItem.empty(), "", false or DownloadStatus.NONE, and setters do nothing.
     */
    @Override
	public CacheItem getItem(String id) {
		if (cache != null) {
			return cache.getItem(id);
		}
		else {
			return CacheItem.empty();
		}
	}

	@Override
	public String getCacheDirPath() {
		String result = "";
		if (cache != null) {
			result = cache.getCacheDirPath();
		}
		return result;
	}

	@Override
	public void setListener(AudioCacheListener listener) {
		this.listener = listener;
	}

	@Override
	public void setProgress(String id, int progress) {
		if (cache != null) {
			cache.setProgress(id, progress);
		}
	}

	@Override
	public void setProgressStatus(String id, int progress,
			DownloadStatus status) {
		if (cache != null) {
			cache.setProgressStatus(id, progress, status);
		}
	}

	@Override
	public void setStatus(String id, DownloadStatus status) {
		if (cache != null) {
			cache.setStatus(id, status);
		}
	}

	@Override
	public void setFilePath(String id, String path) {
		if (cache != null) {
			cache.setFilePath(id, path);
		}
	}

    /**
     * Called by FileDownloaderReceiver when a download completes; it re-announces the download
     * under this service's action, with the autoplay flag that travelled through the downloader.
     */
    void broadcastDownloaded(String fromUri, String toPath, boolean autoplay) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_DOWNLOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_TO_PATH, toPath);
        intent.putExtra(EXTRA_AUTOPLAY, autoplay);
        sendBroadcast(intent);
    }

	@Override
	public void setAvailable(String id, boolean value) {
		if (cache != null) {
			cache.setAvailable(id, value);
		}
	}

	/**
	 * Returns true when the item is either already on disk or handed to FileDownloader. Unless
	 * overwrite is set, an item the cache marks as downloaded, whose file still exists, is set to
	 * READY and reported with BROADCAST_ALREADY_IN_CACHE, without network access. Otherwise, and
	 * only when online, the item is set to QUEUED, given a newly allocated path and downloaded.
	 * When offline, it returns false and leaves the status as it was.
	 */
	public boolean download(String id, boolean overwrite, boolean autoplay) {
        boolean queued = false;
        if ((cache != null) && (id != null) && (id.length() > 0)) {
			if ((!overwrite)
					&& (cache.isDownloaded(id))) {
				String toPath = cache.getFilePath(id);
				// If the file recorded as downloaded has been removed from disk, queued stays
				// false and the item falls through to a fresh download.
				File file = new File(toPath);
				if (file.exists()) {
					queued = true;

					cache.setStatus(id, DownloadStatus.READY);
                    Intent allowed = new Intent();
                    allowed.setAction(BROADCAST_ALREADY_IN_CACHE);
                    allowed.addCategory(Intent.CATEGORY_DEFAULT);
                    allowed.putExtra(EXTRA_FROM_URI, id);
                    allowed.putExtra(EXTRA_TO_PATH, toPath);
                    allowed.putExtra(EXTRA_AUTOPLAY, autoplay);
                    sendBroadcast(allowed);
				}
			}
			if (!queued) {
				if (NetworkUtil.isOnline()) {
					queued = true;

					cache.setStatus(id, DownloadStatus.QUEUED);

					File cacheDir = new File(cache.getCacheDirPath());
					// mkdirs creates the cache directory and any parents; its result is ignored,
					// so an existing directory is fine.
					cacheDir.mkdirs();

					// The path is stored on the item first, and the intent then reads it back from
					// the cache, so both agree on the target file.
					String toPath = cache.allocateFilePath(id);
					cache.setFilePath(id, toPath);

					Intent toDownloader = new Intent(this, FileDownloader.class);
					toDownloader.putExtra(EXTRA_FROM_URI, id);
					toDownloader.putExtra(EXTRA_TO_PATH,
							cache.getFilePath(id));
                    toDownloader.putExtra("com.mivorio.dev331365.app427688.extra.ACCEPT_HEADER", "audio/*");
                    toDownloader.putExtra(EXTRA_AUTOPLAY, autoplay);
                    // The downloader is always told not to overwrite. The caller's overwrite flag
                    // only decides whether the local-file shortcut above is skipped.
                    toDownloader.putExtra(EXTRA_OVERWRITE, false);
                    ArrayList<String> unacceptable = new ArrayList<String>();
                    unacceptable.add("text/html");
                    toDownloader.putStringArrayListExtra("com.mivorio.dev331365.app427688.extra.UNACCEPTABLE_MIME_TYPES", unacceptable);

                    startService(toDownloader);
				}
				else {
                    queued = false;
				}
			}
		}
        return queued;
	}

	/**
	 * Generic error with an empty EXTRA_FILE. broadcastErrorMessage and broadcastFileError send
	 * the same action with the item and message filled in.
	 */
	void broadcastError() {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILE, "");
        sendBroadcast(intent);
	}

	/**
	 * The status travels as its enum name, for example "QUEUED", under EXTRA_STATUS, with the item
	 * id in EXTRA_FILE.
	 */
	void broadcastStatusChange(String id, DownloadStatus status) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_STATUS_CHANGE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILE, id);
        sendBroadcast(intent);
	}

    void broadcastDownloading(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_DOWNLOADING);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_TO_PATH, toPath);
        sendBroadcast(intent);
    }

	@Override
	public boolean hasItem(String id) {
		return cache != null ? cache.hasItem(id) : false;
	}

	void broadcastDeleted(String fromUri, String toPath) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_DELETED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FROM_URI, fromUri);
		intent.putExtra(EXTRA_TO_PATH, toPath);
		sendBroadcast(intent);
	}

	@Override
	public boolean isDownloaded(String id) {
		return cache != null ? cache.isDownloaded(id) : false;
	}

	@Override
	public DownloadStatus getStatus(String id) {
		return cache != null ? cache.getStatus(id) : DownloadStatus.NONE;
	}


    void broadcastErrorMessage(String fileName, String errorMessage) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);
        intent.putExtra(AudioCacheService.EXTRA_FILE, fileName);
        sendBroadcast(intent);
    }

	@Override
	public String getFilePath(String id) {
		return cache != null ? cache.getFilePath(id) : "";
	}

	@Override
	public String getFileName(String id) {
		return cache != null ? cache.getFileName(id) : "";
	}

	@Override
	public String allocateFilePath(String id) {
		return cache != null ? cache.allocateFilePath(id) : "";
	}


    /**
     * Asks AudioCacheLoader to read the given file; AudioCacheLoaderReceiver later replaces cache
     * with the result. Requests with an empty name, a null cache or a name already loading are
     * ignored. If the file was the pending one, it stops being pending once its load starts.
     */
    void startLoad(String filename) {
        if ((filename != null) && (filename.length() > 0) &&
                (cache != null) && (!filename.equals(loadingFileName))) {
            Intent loadService = new Intent(this, AudioCacheLoader.class);
            loadService.putExtra(EXTRA_FILENAME, filename);
            loading = true;
            loadingFileName = filename;
            startService(loadService);
            if (filename.equals(pendingFileName)) {
                pendingFileName = "";
            }
        }
    }

    /**
     * Worked case: with loadedFileName "a.dat", scheduleLoad("b.dat") parks "b.dat" in
     * pendingFileName and saves "a.dat", so the current cache is written out before being
     * replaced. Asking for "a.dat" again only clears any pending name. With nothing loaded yet,
     * the file loads at once with no save.
     */
    public void scheduleLoad(String filename) {
        if ((filename != null) && (filename.length() > 0)){
            if ((loadedFileName != null) && (loadedFileName.length() != 0)) {
                if (!filename.equals(loadedFileName)){
                    // Save the current cache first; the saver receiver then loads the pending file
                    pendingFileName = filename;
                    startSave(loadedFileName);
                }
                else {
                    pendingFileName = "";
                }
            }
            else {
                startLoad(filename);
            }
        }
    }

    /**
     * Only items that are QUEUED or DOWNLOADING get a cancel request sent to FileDownloader. The
     * CANCELLED status is set later by FileDownloaderReceiver, when the downloader confirms.
     */
    public void cancelDownload(String id) {
        if ((cache != null) && (id != null) && (id.length() > 0)){
            DownloadStatus status = cache.getStatus(id);
            if ((status == DownloadStatus.QUEUED) || (status == DownloadStatus.DOWNLOADING)) {
                Intent intent = new Intent("com.mivorio.dev331365.app427688.FileDownloader.action.CANCEL", null, this, FileDownloader.class);
                intent.putExtra(EXTRA_FROM_URI, id);
                startService(intent);
            }
        }
    }

	/**
	 * Returns true when online and the item is marked as downloaded, even if no file path is
	 * recorded. An existing file is handed to ExistenceCheckTask together with a DeleteCallback
	 * for this id and path. A file already gone just marks the item unavailable and READY.
	 * Offline, nothing changes and the result is false.
	 */
	public boolean deleteItem(final String id) {
        boolean queued = false;
        if ((cache != null) && (id != null) && (id.length() > 0)) {
			if ((NetworkUtil.isOnline())) {
				if (cache.isDownloaded(id)) {
                    queued = true;
                    String filePath = cache.getFilePath(id);
                    if ((filePath != null) && (filePath.length() > 0)) {
                        File file = new File(filePath);
                        if (file.exists()) {
                            ExistenceCheckTask task = new ExistenceCheckTask(new DeleteCallback(this, id, filePath));
                            task.execute(filePath);
                        }
                        else {
                            cache.setAvailable(id, false);
                            cache.setStatus(id, DownloadStatus.READY);
                        }
                    }
				}
			}
		}
        return queued;
	}

    /**
     * Saved, loaded and cancelled results are re-broadcast keyed by EXTRA_FILENAME; the error
     * broadcasts use EXTRA_FILE instead.
     */
    void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(intent);
    }

    void broadcastLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(intent);
    }

    void broadcastCancelled(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_CANCELLED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(intent);
    }

    void broadcastFileError(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILE, filename);
        sendBroadcast(intent);
    }

    /**
     * Each bind gets a new ServiceBinder wrapping this service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        ServiceBinder result = new ServiceBinder(this);
        return result;
    }

    /**
     * Replaces a null cache or the shared EMPTY map with a fresh AudioCacheMap, attaches the
     * listener, and registers each of the three receivers only when its field is null. Registering
     * the saver and loader receivers also resets their in-flight flag and name, which turns the
     * initially null names into empty strings.
     */
    @Override
    public void onCreate() {
        if ((cache == null) || (cache == AudioCacheMap.EMPTY)) {
            cache = new AudioCacheMap();
        }
        cache.setListener(new ServiceCacheListener(this));

        if (downloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev331365.app427688.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev331365.app427688.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.mivorio.dev331365.app427688.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev331365.app427688.FileDownloader.broadcast.ERROR");
            // An intent that carries categories matches only a filter listing each of them, so
            // DEFAULT must be added to match the broadcasts.
            filter.addCategory(Intent.CATEGORY_DEFAULT);


            downloaderReceiver = new FileDownloaderReceiver(this);
            if (downloaderReceiver != null) {
                registerReceiver(downloaderReceiver, filter);
            }
        }

        if (saverReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev331365.app427688.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.mivorio.dev331365.app427688.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev331365.app427688.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            saverReceiver = new AudioCacheSaverReceiver(this);
            if (saverReceiver != null) {
                registerReceiver(saverReceiver, filter);
                saving = false;
                savingFileName = "";
            }
        }

        if (loaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev331365.app427688.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.mivorio.dev331365.app427688.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev331365.app427688.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            loaderReceiver = new AudioCacheLoaderReceiver(this);
            if (loaderReceiver != null) {
                registerReceiver(loaderReceiver, filter);
                loading = false;
                loadingFileName = "";
            }
        }
    }

    /**
     * Dispatches on the intent action; START and SET_ITEM do nothing beyond starting the service.
     * Save and load fall back to a fixed default file name when none is given. START_NOT_STICKY
     * means the system does not recreate the service after killing it unless start intents are
     * pending.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (action.equals(ACTION_START)) {

        }
        else if (action.equals(ACTION_SAVE_CACHE)) {
            String fileName = intent.getStringExtra(EXTRA_FILENAME);
            if ((fileName == null) || (fileName.length() == 0))
                fileName = "com.mivorio.dev331365.app427688_cache.dat";
            startSave(fileName);
        }
        else if (action.equals(ACTION_LOAD_CACHE)) {
            String fileName = intent.getStringExtra(EXTRA_FILENAME);
            if ((fileName == null) || (fileName.length() == 0))
                fileName = "com.mivorio.dev331365.app427688_cache.dat";
            startLoad(fileName);
        }
        else if (action.equals(ACTION_SET_ITEM)) {

        }
        else if (action.equals(ACTION_DOWNLOAD)) {
            String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
            // Both flags default to false when the extra is absent.
            boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, false);
            boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
            download(fromUri, overwrite, autoplay);
        }
        else if (action.equals(ACTION_DELETE)) {
            String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
            deleteItem(fromUri);
        }

        return START_NOT_STICKY;
    }


    /**
     * The receivers are unregistered before the final save, so this instance never handles the
     * saver's reply. The save runs while cache is still set; then the cache loses its listener and
     * is dropped. If nothing was ever loaded, loadedFileName is empty and startSave does nothing.
     */
    @Override
    public void onDestroy() {
        if (downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            saving = false;
            savingFileName = "";
        }
        if (loaderReceiver != null) {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFileName = "";
        }
        startSave(loadedFileName);

        if (cache != null) {
            cache.setListener((AudioCacheListener)null);
        }
        cache = null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Return true if you would like to have the service's onRebind(Intent) method
        // later called when new clients bind to it.
        return true;
    }
}
