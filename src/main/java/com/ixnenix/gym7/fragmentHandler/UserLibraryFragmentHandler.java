/*
 * Feeds the user's playlists and albums into the two list pages of the library pager. The owning
 * handler passes in a music helper through onUserLogged; on each onResume, if a helper is set,
 * this handler requests both playlists and albums with itself as the callback target. Results
 * refill the lists behind the two adapters, which are attached to the page fragments as those are
 * reported through onInitInnerFragment. A click on an album or playlist stores it on the music
 * helper and then notifies the listener given at construction.
 */
package com.ixnenix.gym7.fragmentHandler;

import android.content.Intent;
import androidx.fragment.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.ixnenix.gym7.fragment.AlbumListFragment;
import com.ixnenix.gym7.fragment.CustomListFragment;
import com.ixnenix.gym7.fragment.FragmentUserLibraryViewPager;
import com.ixnenix.gym7.fragment.PlaylistListFragment;
import com.ixnenix.gym7.listAdapter.AlbumListAdapter;
import com.ixnenix.gym7.listAdapter.PlaylistListAdapter;
import com.ixnenix.mymodule.app.GYMLog;
import com.ixnenix.playerservice.module.model.Album;
import com.ixnenix.playerservice.module.model.PlayableContainer;
import com.ixnenix.playerservice.module.model.Playlist;
import com.ixnenix.playerservice.module.model.Track;
import com.ixnenix.playerservice.module.utils.AMusicLoginHelper;

import java.util.ArrayList;
import java.util.List;

public class UserLibraryFragmentHandler extends ABaseFragmentHandler<FragmentUserLibraryViewPager>
        implements FragmentUserLibraryViewPager.FragmentUserLibraryViewPager_EventListener,
        AMusicLoginHelper.AMusicLoginHelperEvent, CustomListFragment.CustomListFragment_EventListener  {

	private static final String TAG = UserLibraryFragmentHandler.class.getCanonicalName();

    /**
     * Implemented by the owner to learn which album or playlist the user chose.
     */
    public interface UserLibraryFragmentHandlerEvent {
        public void onPlayableSelected(PlayableContainer playableContainer);
    }

    private UserLibraryFragmentHandlerEvent mListener;

	/**
	 * Lists owned here and shared with their adapters; callbacks replace their contents in place
	 * so the adapters keep the same references.
	 */
	private List<Playlist> mPlaylists;
	private List<Album> mAlbums;

	private PlaylistListAdapter mPlaylistAdapter;
	private AlbumListAdapter mAlbumAdapter;

    /**
     * Null until onUserLogged; onResume skips fetching while it is null, and onItemSelected uses
     * it directly, so a list click needs it to be set.
     */
    private AMusicLoginHelper mMusicHelper;

	public UserLibraryFragmentHandler(FragmentUserLibraryViewPager fragment, UserLibraryFragmentHandlerEvent listener) {
		super(fragment);
		GYMLog.d(TAG, "ctr");

        mListener = listener;

        mPlaylists = new ArrayList<Playlist>();
        mPlaylistAdapter = new PlaylistListAdapter(getActivity(), mPlaylists);

        mAlbums = new ArrayList<Album>();
        mAlbumAdapter = new AlbumListAdapter(getActivity(), mAlbums);
	}

	@Override
	public void onDispatchPrepareOptionMenu(Menu menu) {
	}

	@Override
	public String getTitle() {
		return "";
	}

	@Override
	public void onCreate(FragmentUserLibraryViewPager fragment) {
		GYMLog.d(TAG, "onCreate");

	}

    @Override
    public void onInitInnerFragment(Fragment innerFragment) {
        GYMLog.d(TAG, "onInitInnerFragment fragment : " + innerFragment);
        // Any other inner fragment type is left without an adapter.
        if(innerFragment instanceof  PlaylistListFragment) {
            ((PlaylistListFragment)innerFragment).setListAdapter(mPlaylistAdapter);
        } else if(innerFragment instanceof AlbumListFragment) {
            ((AlbumListFragment) innerFragment).setListAdapter(mAlbumAdapter);
        }
    }

	@Override
	public void onStart() {
	}

	@Override
	public void onResume() {
		GYMLog.d(TAG, "onResume");
        if(mMusicHelper != null) {
            // Both requests run on every resume, so coming back to the screen reloads both lists.
            mMusicHelper.getUserPlaylists(this);
            mMusicHelper.getUserAlbums(this);
        }
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data,
			boolean isFragmentActivity) {

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

    @Override
    public void onPageSelected(int position) {
        GYMLog.d(TAG, "onPageSelected, position : " + position );
    }

    public void onUserLogged(AMusicLoginHelper musicHelper) {
        GYMLog.d(TAG, "onUserLogged");
        mMusicHelper = musicHelper;
    }

    private void onItemSelected(PlayableContainer playableContainer)
    {
        GYMLog.d(TAG, "onItemSelected");
        // The container is stored on the helper before the listener runs, so the listener can rely
        // on it being set.
        mMusicHelper.setPlayableContainer(playableContainer);
        mListener.onPlayableSelected(playableContainer);
    }

    @Override
    public void onStartDownloadPlaylists() {
        mPlaylistAdapter.startLoadingContent();
    }

    @Override
    public void onUserPlaylistsObtained(List<Playlist> playlists) {
        // A null result still clears the list, leaving the adapter empty rather than showing old
        // entries.
        mPlaylists.clear();
        if (playlists != null) {
            mPlaylists.addAll(playlists);
        }
        mPlaylistAdapter.notifyDataSetChanged();
    }

    @Override
    public void onErrorGettingPlaylists() {
        if(getActivity() != null) {
            // The adapter update is posted to the UI thread; with no activity attached the error
            // is dropped.
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mPlaylistAdapter.onError();
                    mPlaylistAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onStartDownloadAlbums() {
        mAlbumAdapter.startLoadingContent();
    }

    @Override
    public void onUserAlbumsObtained(List<Album> albums) {
        GYMLog.d(TAG, "onUserAlbumsObtained");
        mAlbums.clear();
        if (albums != null) {
            mAlbums.addAll(albums);
        }
        mAlbumAdapter.notifyDataSetChanged();
    }

    @Override
    public void onErrorGettingAlbums() {
        GYMLog.d(TAG, "onErrorGettingAlbums");
        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mAlbumAdapter.onError();
                    mAlbumAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onStartDownloadTracks() {

    }

    @Override
    public void onTracksObtained(List<Track> tracks) {

    }

    @Override
    public void onErrorGettingTracks() {

    }

    @Override
    public void onContentChanged(PlayableContainer updatedContainer) {

    }

    @Override
    public void onListItemClick(View v, Object listItemObject, int position) {
        // Items of any other type are ignored; Album is checked before Playlist.
        if(listItemObject instanceof Album) {
            onItemSelected((Album)listItemObject);
        } else if(listItemObject instanceof Playlist) {
            onItemSelected((Playlist)listItemObject);
        }
    }

    @Override
    public void onRefreshRequested() {

    }
}
