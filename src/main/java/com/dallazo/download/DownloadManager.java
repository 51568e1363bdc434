/*
 * Keeps the app's list of chapter audio downloads in memory, mirrors it to a database table and
 * runs at most one download task at a time on a single-thread executor. The singleton loads every
 * saved entry once and indexes it by book id and by audio URL. Add, delete, start and stop calls
 * keep the list, the per-book map, the URL set and the database in step, then tell every
 * registered fragment and activity listener that the file list changed. Local file paths are built
 * from the book name, the chapter title and the hash code of the audio URL.
 */
package com.dallazo.download;

import com.dallazo.activity.ActivityFrame2;
import com.dallazo.app.MyApp;
import com.dallazo.database.DatabaseDownloadChapter;
import com.dallazo.fragment.FragmentBase;
import com.dallazo.manager.GlobalDataManager;
import com.dallazo.manager.NetworkManager;
import com.dallazo.manager.NetworkManager.NetworkState;
import com.dallazo.model.ModelBook;
import com.dallazo.model.ModelChapter;
import com.dallazo.util.ConstantsUtil;
import com.dallazo.util.FileUtil;
import com.dallazo.util.PreferencesUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager {

	/**
	 * Receives download events; onFileChanged is called from notifyFileChanged after each add or
	 * delete, and onStateChanged takes the single entry whose state changed.
	 */
	public interface OnDownloadListener
	{
		public void onStateChanged(DownloadFile theDownloadFile);
		public void onFileChanged();
	}
	
	private DatabaseDownloadChapter mDatabaseDownloadChapter = new DatabaseDownloadChapter(MyApp.mInstance);
	private static DownloadManager mInstance;
	/**
	 * One worker thread, so even if several tasks were submitted they would run one after another.
	 */
	private ExecutorService				executorPool  = Executors.newFixedThreadPool(1);
	/**
	 * Task for the entry now downloading, or null when idle; the add methods start a download only
	 * while this is null.
	 */
	private DownloadFileTask			downloadFileTask;
	/**
	 * Per-book view of the same DownloadFile objects held in downloadFiles; delete methods drop a
	 * book's key once its list becomes empty.
	 */
	private HashMap<Long,List<DownloadFile>> 	bookHash 	= new HashMap<Long,List<DownloadFile>>();
	/**
	 * Duplicate guard for the add methods: a chapter whose audio URL is already here is not queued
	 * again.
	 */
	private Set<String>					downloadChapterUrls = new HashSet<String>();
	/**
	 * Field initializers run in declaration order before the constructor body, so the database
	 * helper exists here and the constructor can index this loaded list.
	 */
	private List<DownloadFile>			downloadFiles = mDatabaseDownloadChapter.GetDownloadFile("");
	
	public static DownloadManager getInstance(){
		if (mInstance == null) {
			synchronized (DownloadManager.class) {
				if (mInstance == null) {
					mInstance = new DownloadManager();
				}
			}
		}
		return mInstance;
	}
	
	/**
	 * Rebuilds the URL set and the per-book map from the loaded list; entries of one book keep
	 * their list order.
	 */
	private DownloadManager()
	{
		for (DownloadFile theFile : downloadFiles) {
			downloadChapterUrls.add(theFile.getChapter().getAudioURL());
			ModelBook theBook = theFile.getBook();
			List<DownloadFile> files = bookHash.get(theBook.getId());
			if (files == null) {
				files = new ArrayList<DownloadFile>();
				bookHash.put(theBook.getId(), files);
			}
			files.add(theFile);
		}
	}
	
	/**
	 * Walks the fragments and then the activities registered with GlobalDataManager, skipping any
	 * that have no listener.
	 */
	private void notifyFileChanged() {
		
		List<FragmentBase> fragmentList = GlobalDataManager.getInstance().getFragments();
		for (FragmentBase fragmentBase : fragmentList) {
			OnDownloadListener listener = fragmentBase.getOnDownloadListener();
			if (fragmentBase.getOnDownloadListener() != null) {
				listener.onFileChanged();
			}
		}
		
		List<ActivityFrame2> activityList = GlobalDataManager.getInstance().getActivitys();
		for (ActivityFrame2 activity : activityList) {
			OnDownloadListener listener = activity.getOnDownloadListener();
			if (activity.getOnDownloadListener() != null) {
				listener.onFileChanged();
			}
		}
	}
	
	/**
	 * A chapter whose URL is already queued is ignored with no notification. Otherwise the entry
	 * is saved to the database, indexed, and started only when nothing is downloading and the
	 * network is Wi-Fi, or mobile with the wifiSetting preference off; for example, on mobile with
	 * wifiSetting true the entry stays queued but idle.
	 */
	public synchronized void addDownloadFile(ModelBook theBook, ModelChapter theChapter)
	{
		if (downloadChapterUrls.contains(theChapter.getAudioURL())) {
			return;
		}
		List<DownloadFile> files = bookHash.get(theBook.getId());
		if (files == null) {
			files = new ArrayList<DownloadFile>();
			bookHash.put(theBook.getId(), files);
		}
		DownloadFile theFile = new DownloadFile();
		downloadFiles.add(theFile);
		downloadChapterUrls.add(theChapter.getAudioURL());
		theFile.setBook(theBook);
		theFile.setChapter(theChapter);
		
		mDatabaseDownloadChapter.InsertDownloadChapter(theFile);
		
		files.add(theFile);
		notifyFileChanged();
		if (downloadFileTask == null) {
			if (NetworkManager.getInstance(MyApp.mInstance).networkState == NetworkState.WIFI) {
				startDownload(theFile);
			} else if (NetworkManager.getInstance(MyApp.mInstance).networkState == NetworkState.MOBILE) {
				boolean downloadByWifi = PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("wifiSetting", false);
				if (downloadByWifi == false) {
					startDownload(theFile);
				}
			}
		}
	}
	
	/**
	 * Batch form of the add: chapters already queued are skipped, and if none remain it returns
	 * without a database write or notification. For chapters A, B, C with B already queued, A and
	 * C are added in one insert and A is started under the same network rules.
	 */
	public synchronized void addDownloadFile(ModelBook theBook, List<ModelChapter> theChapters)
	{
		List<DownloadFile> files = bookHash.get(theBook.getId());
		if (files == null) {
			files = new ArrayList<DownloadFile>();
			bookHash.put(theBook.getId(), files);
		}
		List<DownloadFile> theFiles = new ArrayList<DownloadFile>();
		
		for (ModelChapter theChapter : theChapters) {
			if (downloadChapterUrls.contains(theChapter.getAudioURL())) {
				continue;
			}
			DownloadFile theFile = new DownloadFile();
			downloadFiles.add(theFile);
			theFile.setBook(theBook);
			theFile.setChapter(theChapter);
			theFiles.add(theFile);
			downloadChapterUrls.add(theChapter.getAudioURL());
		}
		if (theFiles.size() == 0) {
			return;
		}
		files.addAll(theFiles);
		
		mDatabaseDownloadChapter.InsertDownloadChapter(theFiles);
		
		notifyFileChanged();
		if (downloadFileTask == null) {
			if (NetworkManager.getInstance(MyApp.mInstance).networkState == NetworkState.WIFI) {
				startDownload(theFiles.get(0));
			}else if (NetworkManager.getInstance(MyApp.mInstance).networkState == NetworkState.MOBILE) {
				boolean downloadByWifi = PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("wifiSetting", false);
				if (downloadByWifi == false) {
					startDownload(theFiles.get(0));
				}
			}
		}
	}	

	public List<DownloadFile> getDownloadFiles() {
		return downloadFiles;
	}
	
	/**
	 * True only if the URL is queued and the first entry of that book with the same chapter number
	 * is finished.
	 */
	public boolean isDownloadOver(ModelBook theBook, ModelChapter theChapter)
	{
		if (!downloadChapterUrls.contains(theChapter.getAudioURL())) {
			return false;
		}
		List<DownloadFile> files = bookHash.get(theBook.getId());
		if (files != null) {
			for (DownloadFile theFile : files) {
				if (theFile.getChapter().getNumber() == theChapter.getNumber())
				{
					// state 3 marks a finished download
					return theFile.getDownloadState() == DownloadFile.DOWN_STATE_FINISH;
				}
			}
		}
		return false;
	}
	
	public HashMap<Long, List<DownloadFile>> getBookHash() {
		return bookHash;
	}
	
	/**
	 * Starts the first entry in list order that is not finished, paused or failed, so paused and
	 * failed entries wait for startAll or an explicit start.
	 */
	public synchronized void startDownload()
	{
		for (DownloadFile theFile : downloadFiles) {
			if (theFile.getDownloadState() != DownloadFile.DOWN_STATE_FINISH 
					&& theFile.getDownloadState() != DownloadFile.DOWN_STATE_PAUSE
					&& theFile.getDownloadState() != DownloadFile.DOWN_STATE_FAILED) {
				startDownload(theFile);
				break;
			}
		}
	}
	
	/**
	 * Stopping first marks any running entry paused and clears the old task, so only the newest
	 * task is tracked.
	 */
	public synchronized void startDownload(DownloadFile theFile)
	{
		stopDownload(null);
		downloadFileTask = new DownloadFileTask(theFile);
		downloadFileTask.setDownloadFile(theFile);
		downloadFileTask.executeOnMyExecutor(executorPool);
	}
	
	/**
	 * Detaches the running entry from its task and cancels it with interruption; the given entry,
	 * if any, is also marked paused. Passing null only stops the current task.
	 */
	public synchronized void stopDownload(DownloadFile theStopedFile)
	{
		if (downloadFileTask != null) {
			if (downloadFileTask.getDownloadFile() != null) {
				downloadFileTask.getDownloadFile().setDownloadState(DownloadFile.DOWN_STATE_PAUSE);
			}
			downloadFileTask.setDownloadFile(null);
			downloadFileTask.cancel(true);
			downloadFileTask = null;
		}
		if (theStopedFile != null) {
			theStopedFile.setDownloadState(DownloadFile.DOWN_STATE_PAUSE);
		}
	}
	
	/**
	 * Returns null for a book with no entries, otherwise only its finished entries, sorted by
	 * ComparatorDownloadFile.
	 */
	public List<DownloadFile> getBookFinishFiles(ModelBook theBook)
	{
		List<DownloadFile> files = bookHash.get(theBook.getId());
		if (files != null) {
			List<DownloadFile> finishFiles = new ArrayList<DownloadFile>();
			Iterator<DownloadFile> i = files.iterator();
			while (i.hasNext()) {
				DownloadFile newDownloadFile = i.next();
				if (newDownloadFile.getDownloadState() == DownloadFile.DOWN_STATE_FINISH) {
					finishFiles.add(newDownloadFile);
				}
			}
			ComparatorDownloadFile comp = new ComparatorDownloadFile();
			Collections.sort(finishFiles, comp);
			return finishFiles;
		}
		return null;
	}
	
	/**
	 * Same filter as getBookFinishFiles, but counts instead of collecting, and yields 0 for an
	 * unknown book.
	 */
	public int getBookFinishFileCount(ModelBook theBook)
	{
		List<DownloadFile> files = bookHash.get(theBook.getId());
		if (files == null) {
			return 0;
		}
		int theFinishCount = 0;
		Iterator<DownloadFile> i = files.iterator();
		while (i.hasNext()) {
			DownloadFile newDownloadFile = i.next();
			if (newDownloadFile.getDownloadState() == DownloadFile.DOWN_STATE_FINISH) {
				theFinishCount ++;
			}
		}
		return theFinishCount;
	}
	
	/**
	 * A book is listed once if at least one of its entries is finished; order follows the
	 * HashMap's key order.
	 */
	public List<ModelBook> getDownloadedBooks()
	{
		List<ModelBook> theDownloadedBooks = new ArrayList<ModelBook>();
		Set<Long> keys = bookHash.keySet();
		for (Iterator i = keys.iterator(); i.hasNext(); ) {
			Long id = (Long) i.next();
			List<DownloadFile> files = bookHash.get(id);
			for (DownloadFile newDownloadFile : files) {
				if (newDownloadFile.getDownloadState() == DownloadFile.DOWN_STATE_FINISH) {
					theDownloadedBooks.add(newDownloadFile.getBook());
					break;
				}
			}
		}
		return theDownloadedBooks;
	}
	
	/**
	 * Returns the finished count and appends their summed size to the caller's builder; two
	 * finished files of 1000 and 2500 give 2 and append "3500".
	 */
	public int getAllFinishedFileCount(StringBuilder theSpaceSizes)
	{
		int theCount = 0;
		int theSpaceSize = 0;
		for (DownloadFile theFile : downloadFiles) {
			if (theFile.getDownloadState() == DownloadFile.DOWN_STATE_FINISH) {
				theCount ++;
				theSpaceSize += theFile.getFileSize();
			}
		}
		theSpaceSizes.append(theSpaceSize);
		return theCount;
	}
	
	/**
	 * Rows are keyed by book id plus the chapter number stored in the chapterId column.
	 */
	public void updateDataBase(DownloadFile theFile) {
		
		String where = "bookId=" + theFile.getBook().getId() + " AND"
				+ " chapterId=" + theFile.getChapter().getNumber();
		mDatabaseDownloadChapter.UpdateDownloadChapter(where, theFile);
	}
	
	/**
	 * Removes the entry from all three collections; if it is the one downloading, stops it and
	 * starts the next eligible entry. The local file is deleted in the background, then the
	 * database row, then listeners are told.
	 */
	public synchronized void deleteDownloadFile(DownloadFile deleteFile)
	{
		downloadChapterUrls.remove(deleteFile.getChapter().getAudioURL());
		List<DownloadFile> files = bookHash.get(deleteFile.getBook().getId());
		if (files != null) {
			files.remove(deleteFile);
			if (files.size() == 0) {
				bookHash.remove(deleteFile.getBook().getId());
			}
		}	
		downloadFiles.remove(deleteFile);
		
		if(downloadFileTask != null && downloadFileTask.getDownloadFile() == deleteFile){
			stopDownload(deleteFile);
			startDownload();
		}
		
		FileUtil.deleteFileBackground(deleteFile.getDownloadFilePathName());
		
		String where = "AND bookId=" + deleteFile.getBook().getId() + " AND chapterId=" + deleteFile.getChapter().getNumber();
		mDatabaseDownloadChapter.DeleteDownloadChapter(where);
		notifyFileChanged();
	}
	
	/**
	 * Finds the first entry with the same book id and chapter number; with no match nothing
	 * happens.
	 */
	public synchronized void deleteDownloadFile(ModelBook theBook, ModelChapter theChapter)
	{
		DownloadFile deleteFile = null;
		for (DownloadFile theFile : downloadFiles) {
			if (theFile.getBook().getId() == theBook.getId()
					&& theFile.getChapter().getNumber() == theChapter.getNumber()) {
				deleteFile = theFile;
				break;
			}
		}
		
		if (deleteFile != null) {
			deleteDownloadFile(deleteFile);
		}
	}
	
	/**
	 * Selects this book's entries whose chapter is in the given list by equals, then deletes them
	 * together; an unknown book does nothing.
	 */
	public synchronized void deleteDownloadingFiles(ModelBook theBook, List<ModelChapter> theChapters)
	{
		if (theBook == null || theChapters == null) {
			return;
		}
		
		List<DownloadFile> deleteFiles = new ArrayList<DownloadFile>();
		List<DownloadFile> files = bookHash.get(theBook.getId());
		
		if (files != null) {
			for (DownloadFile downloadFile : files) {
				if (theChapters.contains(downloadFile.getChapter())) {
					deleteFiles.add(downloadFile);
				}
			}
			deleteDownloadFiles(deleteFiles);
		}
	}
	
	/**
	 * If the running entry is in the batch it is stopped first, which clears downloadFileTask.
	 */
	public synchronized void deleteDownloadFiles(List<DownloadFile> deleteFiles)
	{
		if (downloadFileTask != null && deleteFiles.contains(downloadFileTask.getDownloadFile())) {
			stopDownload(downloadFileTask.getDownloadFile());
		}
		for (DownloadFile deleteFile : deleteFiles) {
			downloadChapterUrls.remove(deleteFile.getChapter().getAudioURL());
			List<DownloadFile> files = bookHash.get(deleteFile.getBook().getId());
			if (files != null) {
				files.remove(deleteFile);
				if (files.size() == 0) {
					bookHash.remove(deleteFile.getBook().getId());
				}
			}
		}
		downloadFiles.removeAll(deleteFiles);
		
		mDatabaseDownloadChapter.DeleteDownloadChapter(deleteFiles);
		
		for (DownloadFile newDownloadFile : deleteFiles) {
			FileUtil.deleteFileBackground(newDownloadFile.getDownloadFilePathName());
		}
		
		notifyFileChanged();
		// A task that is still running is left alone; only when none is running does the next
		// eligible entry start.
		if (downloadFileTask == null) {
			// In that case startDownload picks the next eligible entry from what remains.
			startDownload();
		}
	}

	/**
	 * Resets every unfinished entry, paused and failed ones included, to not started, then starts
	 * the first one; for example, a list of paused, finished, failed restarts the paused entry.
	 */
	public synchronized void startAll() {
		stopDownload(null);
		for (DownloadFile theFile : downloadFiles) {
			if (theFile.getDownloadState() != DownloadFile.DOWN_STATE_FINISH) {
				theFile.setDownloadState(DownloadFile.DOWN_STATE_NOT_START);
			}
		}
		startDownload();
	}
	
	/**
	 * Stops the running task and marks every unfinished entry paused so startDownload() will skip
	 * them.
	 */
	public synchronized void stopAll() {
		stopDownload(null);
		for (DownloadFile theFile : downloadFiles) {
			if (theFile.getDownloadState() != DownloadFile.DOWN_STATE_FINISH ) {
				theFile.setDownloadState(DownloadFile.DOWN_STATE_PAUSE);
			}
		}
	}

	/**
	 * Only stops the running task, which marks its entry paused; other states are left as they
	 * are.
	 */
	public void saveAllDownloadFileState() {
		stopDownload(null);
	}

	public void setDownloadFileTask(DownloadFileTask downloadFileTask) {
		this.downloadFileTask = downloadFileTask;
	}

	public DownloadFileTask getDownloadFileTask() {
		return downloadFileTask;
	}
	
	/**
	 * Checks the path recorded for this chapter; with no recorded entry the path is empty and the
	 * result is false.
	 */
	public boolean isDownloadChapterFileExist(ModelBook modelBook, ModelChapter modelChapter) {
		boolean isExist = false;
		if (modelChapter != null && modelChapter.getAudioURL() != null) {
			String filePathName = getDownloadChapterLocalPathInDb(modelBook, modelChapter);
			File file = new File(filePathName);
			isExist = file.exists();
		}
		return isExist;
	}
	
	/**
	 * Joins the book name and chapter title, with path separators turned into underscores, and the
	 * URL hash; for book "A/B" and chapter "Ch 1" this is the download directory plus "A_B--Ch
	 * 1--", the hash and ".mp3". A null name or title becomes the text "null".
	 */
	public String getDownloadChapterLocalPath(ModelBook modelBook, ModelChapter modelChapter) {
		String filePath = "";
		if (modelChapter != null && modelChapter.getAudioURL() != null) {
			filePath = ConstantsUtil.DOWNLOAD_BOOK_DIR + toFileNamePart(modelBook.getName()) + "--"
					+ toFileNamePart(modelChapter.getTitle())
					+ "--" + modelChapter.getAudioURL().hashCode() + ".mp3";
		}
		return filePath;
	}
	
	/**
	 * If a file named only by the URL hash exists in the old directory, it is renamed to the
	 * name-based form in that same directory. The name-based path is returned whether or not the
	 * rename happened or succeeded.
	 */
	public String getOldVersionDownloadChapterLocalPath(ModelBook modelBook, ModelChapter modelChapter) {
		String filePath = "";
		String oldPath = "";
		if (modelChapter != null && modelChapter.getAudioURL() != null) {
			oldPath = ConstantsUtil.DOWNLOAD_BOOK_DIR_OLD + modelChapter.getAudioURL().hashCode() + ".mp3";
			filePath = ConstantsUtil.DOWNLOAD_BOOK_DIR_OLD + toFileNamePart(modelBook.getName()) + "--"
					+ toFileNamePart(modelChapter.getTitle())
					+ "--" + modelChapter.getAudioURL().hashCode() + ".mp3";
			File oldFile = new File(oldPath);
			// rename files saved under the old naming scheme
			if (oldFile.exists()) {
				File newFile = new File(filePath);
				oldFile.renameTo(newFile);
			}
		}
		return filePath;
	}
	
	/**
	 * Matches an entry of the book by audio URL; an entry with no stored path gets one from
	 * getOldVersionDownloadChapterLocalPath, written back to the database. Returns an empty string
	 * when no entry matches.
	 */
	public String getDownloadChapterLocalPathInDb(ModelBook modelBook, ModelChapter modelChapter) {
		String filePath = "";
		List<DownloadFile> theFiles = bookHash.get(modelBook.getId());
		if (modelChapter != null && theFiles != null) {
			for (DownloadFile downloadFile : theFiles) {
				if (downloadFile != null && downloadFile.getChapter() != null 
						&& downloadFile.getChapter().getAudioURL() != null 
						&& downloadFile.getChapter().getAudioURL().equals(modelChapter.getAudioURL())) {
					String filePathName = downloadFile.getDownloadFilePathName();
					if (filePathName == null || filePathName.length() == 0) {
						filePathName = getOldVersionDownloadChapterLocalPath(modelBook, modelChapter);
						downloadFile.setDownloadFilePathName(filePathName);
						
						String where = "bookId=" + downloadFile.getBook().getId() + " AND chapterId=" 
								+ downloadFile.getChapter().getNumber();
						mDatabaseDownloadChapter.UpdateDownloadChapter(where, downloadFile);
					}
					filePath  = filePathName;
					break;
				}
			}
		}
		return filePath;
	}
	
	/**
	 * Replaces both slash kinds and the platform separator so a name cannot add directory levels
	 * to the path.
	 */
	private static String toFileNamePart(String name) {
		if (name == null) {
			return null;
		}
		return name.replace('/', '_').replace('\\', '_').replace(File.separatorChar, '_');
	}
	
	/**
	 * URL-only form with no book or chapter names, placed directly in the download directory.
	 */
	public String getDownloadChapterLocalPath(String audioUrl) {
		String filePath = "";
		if (audioUrl != null) {
			filePath = ConstantsUtil.DOWNLOAD_BOOK_DIR + audioUrl.hashCode() + ".mp3";
		}
		return filePath;
	}
}
