/*
 * Shows login buttons for the music providers and hides them while the device is offline. A tap
 * first installs the matching login helper in the shared MusicHelperManager and only then tells
 * the attached handler, which must implement the nested event interface. The fragment registers
 * with NetworkManager in onCreateView and unregisters in onDestroy. Every connectivity change
 * reruns updateUI, which sets button visibility and the description text from the current online
 * state. The Spotify button appears only when isSpotifyAvailable is true for the running Android
 * version.
 */
package com.ixnenix.gym7.fragment;

import android.os.Build;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnenix.gym7.R;
import com.ixnenix.gym7.fragmentHandler.ABaseFragmentHandler;
import com.ixnenix.gym7.managers.NetworkManager;
import com.ixnenix.gym7.utils.DeezerLoginHelper;
import com.ixnenix.gym7.utils.SpotifyLoginHelper;
import com.ixnenix.mymodule.app.GYMLog;
import com.ixnenix.playerservice.module.utils.MusicHelperManager;

public class MusicSelectorUnloggedFragment extends ABaseFragment implements NetworkManager.NetworkManagerListener{

    // ---------------------------------------------------------------------------------------------
    //
    // STATIC FIELD
    //
    // ---------------------------------------------------------------------------------------------

    private static final String TAG = MusicSelectorUnloggedFragment.class.getCanonicalName();

    // ---------------------------------------------------------------------------------------------
    //
    // INTERFACE
    //
    // ---------------------------------------------------------------------------------------------

    public interface MusicSelectorUnloggedFragmentEvent{
        /**
         * Called after a DeezerLoginHelper has been set as the current music helper.
         */
        void onDeezerLoginBtnClicked();
        /**
         * Called after a SpotifyLoginHelper has been set; it can only fire when the Spotify button
         * was given a listener in onCreateView.
         */
        void onSpotifyLoginBtnClicked();
    }

    // ---------------------------------------------------------------------------------------------
    //
    // TRUCS
    //
    // ---------------------------------------------------------------------------------------------

    private View mDeezerLoginButton;
    private View mSpotifyLoginButton;
    private TextView mDescriptionText;

    /**
     * Set in onAttach by a plain cast, so a handler without this interface throws
     * ClassCastException there.
     */
    private MusicSelectorUnloggedFragmentEvent mListener;

    // ---------------------------------------------------------------------------------------------
    //
    // ABaseFragment
    //
    // ---------------------------------------------------------------------------------------------

    @Override
    public void onAttach(ABaseFragmentHandler fragmentHandler) {
        mListener = (MusicSelectorUnloggedFragmentEvent) fragmentHandler;
    }

    // ---------------------------------------------------------------------------------------------
    //
    // Life cycle
    //
    // ---------------------------------------------------------------------------------------------


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        GYMLog.d(TAG,"onCreateView");

        View root = inflater.inflate(R.layout.fragment_musicselector_unlogged,container, false);

        mDeezerLoginButton = root.findViewById(R.id.deezerButtonLogin);
        mDeezerLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The helper is set before the listener call, so by the time the handler reacts,
                // MusicHelperManager already holds the Deezer helper.
                MusicHelperManager.getInstance().setMusicHelper(new DeezerLoginHelper());
                mListener.onDeezerLoginBtnClicked();
            }
        });

        mSpotifyLoginButton = root.findViewById(R.id.spotifyButtonLogin);
        // Below Ice Cream Sandwich the button is hidden and never gets a click listener.
        if(isSpotifyAvailable()){
            mSpotifyLoginButton.setVisibility(View.VISIBLE);
            mSpotifyLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MusicHelperManager.getInstance().setMusicHelper(new SpotifyLoginHelper());
                    mListener.onSpotifyLoginBtnClicked();
                }
            });
        }
        else{
            mSpotifyLoginButton.setVisibility(View.GONE);
        }

        mDescriptionText = (TextView) root.findViewById(R.id.explanation_text_login);

        // Registered only after every view is found, because the callback runs updateUI, which
        // uses those views.
        NetworkManager.getInstance().addListener(this);

        // Run once here so the first display matches the current network state instead of waiting
        // for a change event.
        updateUI();

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NetworkManager.getInstance().removeListener(this);
    }

    // ---------------------------------------------------------------------------------------------
    //
    // NetworkManagerListener
    //
    // ---------------------------------------------------------------------------------------------

    @Override
    public void onWifiConnectionChanged(boolean isWifiConnected) {
        updateUI();
    }

    // ---------------------------------------------------------------------------------------------
    //
    // PRIVATE
    //
    // ---------------------------------------------------------------------------------------------

    private void updateUI(){
        GYMLog.d(TAG, "updateUI");
        if(NetworkManager.getInstance().isOnline()){
            mDeezerLoginButton.setVisibility(View.VISIBLE);
            // The Spotify check stops updateUI from showing the button on versions where
            // onCreateView hid it.
            if(isSpotifyAvailable()) mSpotifyLoginButton.setVisibility(View.VISIBLE);
            mDescriptionText.setText(getString(R.string.select_music_provider));
        }
        else{
            mDeezerLoginButton.setVisibility(View.GONE);
            if(isSpotifyAvailable()) mSpotifyLoginButton.setVisibility(View.GONE);
            mDescriptionText.setText(getString(R.string.select_music_provider_no_network));
        }
    }

    private boolean isSpotifyAvailable(){
        // Spotify login is offered only on API level 14 (Ice Cream Sandwich) or later.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

}
