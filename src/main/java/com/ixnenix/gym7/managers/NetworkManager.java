package com.ixnenix.gym7.managers;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixnenix.gym7.receiver.ConnectionReceiver;
import com.ixnenix.mymodule.app.GYMLog;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * Cette classe gere la detection de connexion tablette via wifi, 3G ....
 * elle observe les connects/deconnects de la tablette et les callback
 * aux listeners
 * 
 * quelques methodes sont implementées pour verifier la disponibilite du reseau :
 * 	- isOnline
 * 	- isWifiConnected
 * 
 * 	isOnline indique que la tablette a un acces a Internet
 *  isWifiConnected dit si le wifi est active ou non (Internet n'est pas garantie)
 * 
 * </pre>
 */
public class NetworkManager 
{
	/* Singleton management */
	private static NetworkManager mInstance = null;

	/**
	 * Lazily creates the single instance. init must set a context before isOnline can be used.
	 */
	public static NetworkManager getInstance()
	{
		if (mInstance == null)
			mInstance = new NetworkManager();
		return mInstance;
	}

	/**
	 * Each call stores the context and registers a new receiver, so calling init twice registers
	 * two receivers.
	 */
	public void init(Context context)
	{
		mContext = context;
		startMonitoringConnection();
	}
	/* fin Singleton management */

	private static final String TAG = NetworkManager.class.getCanonicalName();

	private Context mContext;
	private List<NetworkManagerListener> mListeners;
	private ConnectionReceiver mConnectionReceiver;	//gere la detection des connections
	private boolean isWifiConnected;	//indique si Wifi est connecte

	
	/**
	 * CTOR
	 */
	private NetworkManager()
	{
		mListeners = new ArrayList<NetworkManagerListener>();
		isWifiConnected = false;
	}
	
    /**
     * A listener is added at most once, so registering it again does not double its callbacks.
     */
    public void addListener(NetworkManagerListener listener)
    {
        if (!mListeners.contains(listener))
        	mListeners.add(listener);
    }
    
    public void removeListener(NetworkManagerListener listener)
    {
        mListeners.remove(listener);
    }

	/**
	 * A network that is still connecting counts as online. No active network counts as offline.
	 */
	public boolean isOnline() 
	{
		boolean online = true;
		ConnectivityManager cm = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);  
		NetworkInfo netInfo = cm.getActiveNetworkInfo();  
		if (netInfo != null && netInfo.isConnectedOrConnecting()) 
			GYMLog.d(TAG, "isOnline");
		else 
		{
			GYMLog.d(TAG, "not online");
			online = false;
		}
		
		return online;
	}  
	

	/**
	 * Returns the cached flag kept by onWifiConnected and onWifiDisconnected, not a live system
	 * query. It is false until the first connect event.
	 */
	public boolean isWifiConnected()
	{
		return isWifiConnected;
	}
	
	
	/**
	 * cette methode est appelee lorsque l'on detecte que la connectivite Wifi est active
	 * */
	public void onWifiConnected()
	{
		// Listeners are told only on a real transition, so a repeated connect event fires no
		// callback.
		if (!isWifiConnected)
		{
			isWifiConnected = true;
			for (NetworkManagerListener listener : mListeners)
			{
				listener.onWifiConnectionChanged(isWifiConnected);
			}
		}
	}
	
	/**
	 *cette methode est appelee lorsque l'on detecte que la connectivite Wifi a ete perdue
	 * */
	public void onWifiDisconnected()
	{
		// Likewise, a disconnect while already disconnected notifies no one.
		if (isWifiConnected)
		{
			isWifiConnected = false;
			for (NetworkManagerListener listener : mListeners)
			{
				listener.onWifiConnectionChanged(isWifiConnected);
			}
		}
	}
	
	
	
	/**
	 * permet de lancer l'ecoute de la connectivite reseau/Wifi etc ...
	 */
	private synchronized void startMonitoringConnection()
	{
		// Listens for the platform connectivity-change broadcast.
		IntentFilter aFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		mConnectionReceiver = new ConnectionReceiver();

		mContext.registerReceiver(mConnectionReceiver, aFilter);
	}

	/**
	 * permet d'arreter l'ecoute de la connectivite reseau/Wifi etc ...
	 */
	private synchronized void stopMonitoringConnection()
	{
		mContext.unregisterReceiver(mConnectionReceiver);
	}
	
	
	/**
	 * listener de NetworkManager
	 */
	public interface NetworkManagerListener
	{
		public void onWifiConnectionChanged(boolean isWifiConnected);
	}
}
