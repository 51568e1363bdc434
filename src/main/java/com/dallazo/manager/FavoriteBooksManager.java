/*
 * Keeps the shared favourite-book list in GlobalDataManager in step with the server and the local
 * like-book table. Work is sent through background tasks. A full upload is followed by a download
 * whether it succeeds or fails. A download deletes the old list's rows, replaces the shared list's
 * contents with the server's books and writes them back to the table. updateLikeBook tells every
 * registered fragment that the favourites changed: right after an add or remove task starts, and
 * after a download succeeds.
 */
package com.dallazo.manager;

import android.os.AsyncTask;
import android.os.Build;

import com.dallazo.app.MyApp;
import com.dallazo.asynctask.AddFavoriteBookTask;
import com.dallazo.asynctask.GetFavoriteBookTask;
import com.dallazo.asynctask.OnRequestResponse;
import com.dallazo.asynctask.RemoveFavoriteBookTask;
import com.dallazo.database.DatabaseLikeBook;
import com.dallazo.fragment.FragmentBase;
import com.dallazo.model.ModelBook;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FavoriteBooksManager {

	private static FavoriteBooksManager mInstance;
	private DatabaseLikeBook mDatabaseLikeBook;

	public static FavoriteBooksManager getInstance() {
		if (mInstance == null) {
			synchronized (FavoriteBooksManager.class) {
				mInstance = new FavoriteBooksManager();
			}
		}
		return mInstance;
	}

	private FavoriteBooksManager() {
		// Uses the application context held in MyApp, so the table helper does not depend on any
		// screen's lifetime.
		mDatabaseLikeBook = new DatabaseLikeBook(MyApp.mInstance);
	}

	/**
	 * The arguments 1 and 10000 are passed to the task unchanged.
	 */
	public synchronized void getFavoriteBooksFromServer() {
		GetFavoriteBookTask getFavoriteBookTask = new GetFavoriteBookTask(
				MyApp.mInstance);
		getFavoriteBookTask
				.setRequestResponse(new OnRequestResponse<List<ModelBook>>() {

					@Override
					public void responseSuccess(List<ModelBook> list) {
						// Each book of the old shared list is deleted from the table by id before
						// the list is cleared. Once the inserts below finish, the table holds only
						// the server's books.
						for (ModelBook modelBook : GlobalDataManager
								.getInstance().getLikeBookList()) {
							mDatabaseLikeBook.DeleteLikeBook(" And bookId="
									+ modelBook.getId());
						}
						GlobalDataManager.getInstance().getLikeBookList()
								.clear();
						// clear and addAll keep the same list object, so any code already holding
						// the list from getLikeBookList sees the new contents.
						GlobalDataManager.getInstance().getLikeBookList()
								.addAll(list);
						for (ModelBook modelBook : GlobalDataManager
								.getInstance().getLikeBookList()) {
							mDatabaseLikeBook.InsertLikeBook(modelBook);
						}
						updateLikeBook();
					}

					@Override
					public void responseFailure(Exception e) {
					}
				});
		// From API 11 plain execute runs tasks one after another, so the shared thread pool is
		// used there; older releases already run them in parallel with execute.
		if (Build.VERSION.SDK_INT > 10) {
			getFavoriteBookTask.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, 1, 10000);
		} else {
			getFavoriteBookTask.execute(1, 10000);
		}
	}

	/**
	 * Sends the ids of every shared favourite in one task and then downloads the server's list on
	 * either outcome. With no local favourites it only downloads.
	 */
	public synchronized void uploadFavoriteBooksToServer() {
		if (GlobalDataManager.getInstance().getLikeBookList() != null
				&& GlobalDataManager.getInstance().getLikeBookList().size() != 0) {
			AddFavoriteBookTask addFavoriteBookTask = new AddFavoriteBookTask(
					MyApp.mInstance);
			addFavoriteBookTask
					.setRequestResponse(new OnRequestResponse<String>() {

						@Override
						public void responseSuccess(String request) {
							getFavoriteBooksFromServer();
						}

						@Override
						public void responseFailure(Exception e) {
							getFavoriteBooksFromServer();
						}
					});
			List<Long> longs = new ArrayList<Long>();
			for (ModelBook book : GlobalDataManager.getInstance()
					.getLikeBookList()) {
				longs.add(book.getId());
			}

			if (Build.VERSION.SDK_INT > 10) {
				addFavoriteBookTask.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, longs);
			} else {
				addFavoriteBookTask.execute(longs);
			}
		} else {
			getFavoriteBooksFromServer();
		}
	}

	/**
	 * Records a "favorite" analytics event and starts an add task for this one id. Fragments are
	 * notified at once, without waiting for the server's answer.
	 */
	public synchronized void addFavoriteBookToServer(final ModelBook book) {
		MobclickAgent.onEvent(MyApp.mInstance, "favorite");
		new AddFavoriteBookTask(MyApp.mInstance);
		AddFavoriteBookTask addFavoriteBookTask = new AddFavoriteBookTask(
				MyApp.mInstance);
		if (Build.VERSION.SDK_INT > 10) {
			addFavoriteBookTask.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, book.getId());
		} else {
			addFavoriteBookTask.execute(book.getId());
		}
		updateLikeBook();
	}

	public synchronized void removeFavoriteBookFromServer(ModelBook book) {

		RemoveFavoriteBookTask removeFavoriteBookTask = new RemoveFavoriteBookTask(
				MyApp.mInstance);
		if (Build.VERSION.SDK_INT > 10) {
			removeFavoriteBookTask.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, book.getId());
		} else {
			removeFavoriteBookTask.execute(book.getId());
		}
		updateLikeBook();
	}

	/**
	 * Gathers the ids so the whole batch goes out in a single remove task.
	 */
	public synchronized void removeFavoriteBookFromServer(List<ModelBook> books) {

		List<Long> longs = new ArrayList<Long>();
		for (ModelBook modelBook : books) {
			longs.add(modelBook.getId());
		}
		RemoveFavoriteBookTask removeFavoriteBookTask = new RemoveFavoriteBookTask(
				MyApp.mInstance);
		if (Build.VERSION.SDK_INT > 10) {
			removeFavoriteBookTask.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, longs);
		} else {
			removeFavoriteBookTask.execute(longs);
		}
		updateLikeBook();
	}

	/**
	 * Only notifies fragments; the shared list itself is not changed here.
	 */
	public synchronized void updateLikeBook() {
		for (FragmentBase fragment : GlobalDataManager.getInstance()
				.getFragments()) {
			fragment.likeBookUpdated();
		}
	}
}
