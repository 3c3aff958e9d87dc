/*
 * Static network helpers that resolve a possibly relative media URL against a base, check device
 * connectivity through ConnectivityManager, and probe a URL with an HTTP HEAD request. The methods
 * share no state, and each reports failure as an empty string or false instead of throwing checked
 * exceptions.
 */
package com.mivorio.dev331365.app427688;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.URLUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;

public final class NetworkUtils
{
    public static String resolveUrl(String provided, String baseUrl)
    {
        String resolved = "";
        if (provided != null)
        {
        	boolean absolute = (((provided.length() > 4) && ("http:".equalsIgnoreCase(provided.substring(0, 5)))) ||
                    ((provided.length() > 5) && ("https:".equalsIgnoreCase(provided.substring(0, 6)))) ||
                    ((provided.length() > 4) && ("rtsp:".equalsIgnoreCase(provided.substring(0, 5)))));
        	
            if (absolute)
                resolved = provided;
            else
            {
                try
                {
					URI base = new URI(baseUrl);
					URI url = new URI(provided);
					
					base = base.resolve(url);
					
					if (base != null)
					{
						resolved = base.toString();
						if (!URLUtil.isValidUrl(resolved))
							resolved = "";
					}					
                }
                catch (URISyntaxException e)
                {
                	e.printStackTrace();
                	resolved = "";
                }

            }
        }
        return resolved;
    }

    // true when non-roaming Wi-Fi or Ethernet is active, or else when the active network is connected
    public static boolean isNetworkConnected(Context context)
    {
    	boolean online = false;
    	
    	NetworkInfo activeInfo = getActiveNetworkInfo(context);
    	
        boolean wifiOrEthernet = (activeInfo != null) && (!activeInfo.isRoaming()) && ((activeInfo.getType() == ConnectivityManager.TYPE_ETHERNET) || (activeInfo.getType() == ConnectivityManager.TYPE_WIFI));
        
        online = wifiOrEthernet;
        // The second lookup looks only at isConnected, so a roaming or mobile network still counts
        // when it is connected.
        if (!wifiOrEthernet)
        {
            NetworkInfo currentInfo = getActiveNetworkInfo(context);
            boolean connected = (currentInfo != null) && (currentInfo.isConnected());
            online = connected;
        }

        return online;
    }

    /**
     * Only an exact 200 answer to the HEAD request counts; other codes, null or empty input and
     * any exception give false, and an opened connection is always disconnected.
     */
    public static boolean isUrlReachable(String url)
    {
        boolean ok = false;

        if ((url != null) && (url.length() > 0))
        {
            try 
            {
                HttpURLConnection connection = (HttpURLConnection)new URI(url).toURL().openConnection();
                try
                {
                	connection.setRequestMethod("HEAD");
                    int responseCode = connection.getResponseCode();
                    ok = (responseCode == 200);
                }
                finally
                {    	
                	connection.disconnect();
                }
            }
            catch (URISyntaxException e)
            {
            	e.printStackTrace();
            }
            catch (MalformedURLException e)
            {
            	e.printStackTrace();
            }
            catch (IOException e)
            {
            	e.printStackTrace();
            }
        }

        return ok;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context)
    {
        // "connectivity" is the value of Context.CONNECTIVITY_SERVICE.
        return ((ConnectivityManager)context.getSystemService("connectivity")).getActiveNetworkInfo();
    }
}
