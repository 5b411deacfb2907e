/*
 * Connects the app to a music service through its SDK and turns that service's playlists, albums
 * and tracks into the app's own Playlist, Album and Track models. connect() creates the
 * DeezerConnect and opens the authorization dialog, and DeezerDialogListener saves the session and
 * reports the outcome to the login listener. Each fetch sends an SDK request on an
 * AsyncDeezerTask, converts the reply on a second AsyncTask, and hands the result to the listener
 * passed to that call. mDeezerConnect is shared by every request and by isConnected(), so
 * connect() must have run first. Listeners registered with addListener only receive content-change
 * events.
 */
package com.ixnenix.gym7.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.network.connect.SessionStore;
import com.garlemex.sdk.network.connect.event.DialogListener;
import com.garlemex.sdk.network.request.AsyncDeezerTask;
import com.garlemex.sdk.network.request.DeezerRequest;
import com.garlemex.sdk.network.request.DeezerRequestFactory;
import com.garlemex.sdk.network.request.event.JsonRequestListener;
import com.garlemex.sdk.network.request.event.RequestListener;
import com.ixnenix.mymodule.app.GYMLog;
import com.ixnenix.playerservice.module.model.Album;
import com.ixnenix.playerservice.module.model.PlayableContainer;
import com.ixnenix.playerservice.module.model.Playlist;
import com.ixnenix.playerservice.module.model.Track;
import com.ixnenix.playerservice.module.utils.AMusicLoginHelper;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeezerLoginHelper extends AMusicLoginHelper {


	private static final String TAG = DeezerLoginHelper.class
			.getCanonicalName();

	/**
	 * Scopes requested in authorize(); being static, the array is never part of serialized state,
	 * whatever the transient modifier says.
	 */
	private static final transient String[] PERMISSIONS = new String[] {
			"basic_access", "offline_access" };

	/**
	 * Null until connect() runs, and while it is null isConnected() reports false.
	 */
	private transient DeezerConnect mDeezerConnect = null;
	private transient LoginHelperEvent mLoginListener;
	/**
	 * Targets of onContentChanged only; addListener recreates the list if it is null.
	 */
	private transient List<AMusicLoginHelperEvent> mListeners;

	public DeezerLoginHelper() {
		super();
		mDeezerConnect = null;
		mListeners = new ArrayList<>();
	}

	@Override
	public boolean isConnected(Context appContext) {
		boolean res = false;
		SessionStore sessionStore = new SessionStore();
		// True only when a connection object exists and SessionStore.restore() succeeds for it
		// with this context.
		if (mDeezerConnect != null && sessionStore.restore(mDeezerConnect, appContext)) {
			res = true;
			GYMLog.d(TAG, "already logged");
		} else {
			res = false;
			GYMLog.d(TAG, "not logged");
		}
		return res;
	}

	@Override
	public void onNewIntent(Intent intent) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void addListener(AMusicLoginHelperEvent listener) {
		if (mListeners == null) {
			mListeners = new ArrayList<>();
		}
		// contains() compares with equals(), so adding the same listener twice keeps a single
		// entry.
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	@Override
	public void removeListener(AMusicLoginHelperEvent listener) {
		if (mListeners != null) {
			mListeners.remove(listener);
		}
	}

	@Override
	public void connect(Activity activity, LoginHelperEvent listener) {
		GYMLog.d(TAG, "connectToDeezer");
		// Kept so DeezerDialogListener can report success, failure or cancel after the dialog
		// closes.
		mLoginListener = listener;
		// Each call replaces any earlier connection, and the application context keeps the
		// connection from holding the activity.
		mDeezerConnect = new DeezerConnect(activity.getApplicationContext(),
				"YOUR_DEEZER_APP_ID");
		mDeezerConnect.authorize(activity, PERMISSIONS,
				new DeezerDialogListener(activity));
	}

	@Override
	public void onDestroy() {

	}

	@Override
	public void getUserPlaylists(final AMusicLoginHelperEvent listener) {
		GYMLog.d(TAG, "getUserPlaylists");
		// Fired before the request so the caller can show progress.
		listener.onStartDownloadPlaylists();
		DeezerRequest request = DeezerRequestFactory.requestCurrentUserPlaylists();
		// Two stages: the SDK task performs the request and passes its parsed result to onResult,
		// then a separate AsyncTask converts it off the UI thread, and onPostExecute delivers the
		// list on the UI thread.
		AsyncDeezerTask task = new AsyncDeezerTask(mDeezerConnect, new JsonRequestListener() {

			@Override
			public void onResult(Object result, Object requestId) {
				AsyncTask<Object, Void, List<Playlist>> task = new AsyncTask<Object, Void, List<Playlist>>() {

					@Override
					protected List<Playlist> doInBackground(Object... params) {
						List<Playlist> playlists = new ArrayList<Playlist>();
						try {
							GYMLog.d(TAG, "getUserPlaylists onResult");
							// Erased generic cast: a non-List result throws here, and a list of
							// other element types throws when the loop reads elements; the catch
							// turns either case into a null result.
							List<com.garlemex.sdk.model.Playlist> deezerList = (List<com.garlemex.sdk.model.Playlist>) params[0];
							for (com.garlemex.sdk.model.Playlist playlist : deezerList) {
								// The numeric id becomes the string id of the app model, so id 123
								// becomes "123".
								Playlist res = new Playlist(String.valueOf(playlist.getId()), playlist.getTitle(), playlist.getPictureUrl());
								playlists.add(res);
							}
							GYMLog.d(TAG, "getUserPlaylists success");
						} catch (ClassCastException ex) {
							GYMLog.d(TAG, "getUserPlaylists error", ex);
							playlists = null;
						}
						return playlists;
					}

					@Override
					protected void onPostExecute(List<Playlist> playlists) {
						super.onPostExecute(playlists);
						// Null means conversion failed, while an empty list is a successful result
						// with no playlists.
						if (listener != null && playlists == null) {
							listener.onErrorGettingPlaylists();
						} else if (listener != null) {
							listener.onUserPlaylistsObtained(playlists);
						}
					}

				};
				task.execute(result);
			}

			@Override
			public void onUnparsedResult(String response, Object requestId) {

			}

			@Override
			public void onException(Exception exception, Object requestId) {
				if (listener != null) {
					listener.onErrorGettingPlaylists();
				}
			}

		});
		task.execute(request);
	}

	@Override
	public void getUserAlbums(final AMusicLoginHelperEvent listener) {
		GYMLog.d(TAG, "getUserAlbums START ");
		listener.onStartDownloadAlbums();
		DeezerRequest request = DeezerRequestFactory.requestCurrentUserAlbums();
		AsyncDeezerTask task = new AsyncDeezerTask(mDeezerConnect, new JsonRequestListener() {

			@Override
			public void onResult(Object result, Object requestId) {
				AsyncTask<Object, Void, List<Album>> task = new AsyncTask<Object, Void, List<Album>>() {

					@Override
					protected List<Album> doInBackground(Object... params) {
						List<Album> albums = new ArrayList<Album>();
						try {
							GYMLog.d(TAG, "getUserAlbums onResult");
							// Same erased cast as for playlists; a type mismatch ends in a null
							// result and onErrorGettingAlbums.
							List<com.garlemex.sdk.model.Album> deezerList = (List<com.garlemex.sdk.model.Album>) params[0];
							for (com.garlemex.sdk.model.Album album : deezerList) {
								Album res = new Album(String.valueOf(album.getId()), album.getTitle(), album.getCoverUrl());
								albums.add(res);
							}
						} catch (ClassCastException ex) {
							GYMLog.d(TAG, "getUserAlbums error", ex);
							albums = null;
						}
						return albums;
					}

					@Override
					protected void onPostExecute(List<Album> albums) {
						super.onPostExecute(albums);
						if (listener != null && albums == null) {
							listener.onErrorGettingAlbums();
						} else if (listener != null) {
							GYMLog.d(TAG, "getUserAlbums success");
							listener.onUserAlbumsObtained(albums);
						}
					}

				};
				task.execute(result);
			}

			@Override
			public void onUnparsedResult(String response, Object requestId) {

			}

			@Override
			public void onException(Exception exception, Object requestId) {
				if (listener != null) {
					listener.onErrorGettingAlbums();
				}
			}

		});
		task.execute(request);
	}

	@Override
	public void getTracks(PlayableContainer container, final AMusicLoginHelperEvent listener) {
		GYMLog.d(TAG, "getTracks");
		listener.onStartDownloadTracks();
		String path = null;
		// The REST path is built from the container type and id: an Album with id "42" gives
		// "album/42" and a Playlist gives "playlist/42"; other types leave path null.
		if (container instanceof Album) {
			path = "album/" + container.getId();
		} else if (container instanceof Playlist) {
			path = "playlist/" + container.getId();
		}
		DeezerRequest request = new DeezerRequest(path);
		// Uses a raw-string RequestListener, so the JSON is parsed by MyDeezerRequestHandler
		// rather than by the SDK.
		AsyncDeezerTask asyncDeezerTask = new AsyncDeezerTask(mDeezerConnect, new MyDeezerRequestHandler(listener));
		asyncDeezerTask.execute(request);
	}

	@Override
	protected void onContentChanged(PlayableContainer newContent) {
		// Only listeners registered through addListener hear of content changes, not the listeners
		// passed to the fetch methods.
		if (mListeners != null) {
			for (AMusicLoginHelperEvent l : mListeners) {
				l.onContentChanged(newContent);
			}
		}
	}

	/**
	 * Stores nothing; the helper has no state that this hook writes.
	 */
	@Override
	protected void writeObjectForPersistence(ObjectOutputStream out) throws IOException {

	}

	@Override
	protected void readObjectForPersistence(ObjectInputStream in) throws IOException, ClassNotFoundException {

	}

	// Nothing of this helper is serialized.
	private void writeObject(ObjectOutputStream out) throws IOException {

	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {

	}

	/**
	 * Passes this helper to the listener so it can call the fetch methods on the logged-in
	 * instance.
	 */
	private void dispatchUserLogged() {
		if (mLoginListener != null) {
			mLoginListener.onUserLogged(DeezerLoginHelper.this);
		}
	}

	private class DeezerDialogListener implements DialogListener {

		/**
		 * Weak so a pending dialog callback does not keep the activity alive; every use checks
		 * get() for null first.
		 */
		private WeakReference<Activity> mWeakActivity;

		public DeezerDialogListener(Activity activity) {
			mWeakActivity = new WeakReference<>(activity);
		}

		@Override
		public void onComplete(Bundle values) {
			GYMLog.d(TAG, "connectToDeezer, complete");
			if (mWeakActivity.get() != null) {
				SessionStore sessionStore = new SessionStore();
				// The session is saved only while the activity still exists, but the login is
				// reported either way.
				sessionStore.save(mDeezerConnect, mWeakActivity.get());
			}
			dispatchUserLogged();
		}

		@Override
		public void onException(Exception exception) {
			GYMLog.d(TAG, "connectToDeezer, onException", exception);
			if (mWeakActivity.get() != null) {
				Toast.makeText(mWeakActivity.get(), "error", Toast.LENGTH_LONG).show();
			}
			mLoginListener.onConnectionFailedOrCancelled(DeezerLoginHelper.this);
		}

		@Override
		public void onCancel() {
			GYMLog.d(TAG, "connectToDeezer, onCancel");
			if (mWeakActivity.get() != null) {
				Toast.makeText(mWeakActivity.get(), "cancel", Toast.LENGTH_LONG).show();
			}
			mLoginListener.onConnectionFailedOrCancelled(DeezerLoginHelper.this);
		}

	}

	/**
	 * Turns the raw JSON of an album or playlist into the list of playable Tracks.
	 */
	class MyDeezerRequestHandler implements RequestListener {

		private AMusicLoginHelperEvent mListener;

		public MyDeezerRequestHandler(AMusicLoginHelperEvent listener) {
			mListener = listener;
		}

		@Override
		public void onComplete(String response, Object object) {

			AsyncTask<String, Void, List<Track>> task = new AsyncTask<String, Void, List<Track>>() {

				@Override
				protected List<Track> doInBackground(String... params) {
					GYMLog.d(TAG, "RequestListener, onComplete, arg0 : " + params[0]);
					List<Track> res = new ArrayList<Track>();
					try {
						JSONObject json = new JSONObject(params[0]);
						// Expects {"tracks":{"data":[{"id":7,"preview":"p"}]}}, which gives one
						// Track with id "7" and preview "p"; a missing key or malformed text
						// throws JSONException and the result becomes null.
						JSONArray data = json.getJSONObject("tracks").getJSONArray("data");
						for (int i = 0; i < data.length(); i++) {
							JSONObject track_json = data.getJSONObject(i);
							String id = track_json.getString("id");
							String previewUrl = track_json.getString("preview");
							Track track = new Track(id, previewUrl);
							res.add(track);
						}
					} catch (JSONException e) {
						res = null;
					}
					return res;
				}

				@Override
				protected void onPostExecute(List<Track> tracks) {
					super.onPostExecute(tracks);
					// Success and failure share this callback, so the listener receives null when
					// parsing failed.
					if (mListener != null) {
						mListener.onTracksObtained(tracks);
					}
				}
				
				
			};
			task.execute(response);

		}

		@Override
		public void onException(Exception exception, Object object) {
			Log.d(TAG, "RequestListener, onException");
			if (mListener != null) {
				// A request failure is reported like a parse failure, as a null track list.
				mListener.onTracksObtained(null);
			}
		}
	}
	
}
