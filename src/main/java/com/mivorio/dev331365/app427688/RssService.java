/*
 * Fetches one RSS, RDF or Atom feed per intent on the IntentService worker thread and runs it
 * through a rule-driven XML parser into a FeedEntry that writes to the content provider.
 * onHandleIntent broadcasts a start, records the refresh start time per channel in preferences,
 * downloads the URL (unwrapping gzip), checks the first kilobyte to pick rule sets, and parses.
 * The running parser is kept in a static field so onDestroy, on the main thread, can stop it.
 * Errors become toasts posted through the Handler created in onCreate, and stale items for the
 * channel can be deleted afterwards.
 */
package com.mivorio.dev331365.app427688;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.xmlrules.parser.RuleParseException;
import com.xmlrules.parser.RuleParser;
import com.xmlrules.parser.rules.ParsingRule;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;

public class RssService extends IntentService {

    /**
     * Volatile because it is set on the worker thread in onHandleIntent and is read and cleared on
     * the main thread in onDestroy.
     */
    private static volatile RuleParser parser = null;
    /**
     * Incremented as each intent's work begins and decremented after the fetch-and-parse block;
     * FEED_PROCESSED is broadcast only when it is back at 0.
     */
    private static int activeCount = 0;
	/**
	 * Stays -1 until an intent with extras sets it.
	 */
	private long channelId = -1L;
    private String url ="";
    private WeakReference handlerRef = null;
    // Held for the service's life, so the weak reference above is never cleared under it.
    private Handler handler;
    /**
     * Replaced for each intent; it receives the parsed items for the current channel.
     */
    private FeedEntry feedUpdater = null;
	private FeedBuilder feedBuilder = new FeedBuilder();

    public RssService() {
        super("RssService");
    }
	
	/**
	 * onHandleIntent runs off the main thread, so toasts are posted through the Handler made in
	 * onCreate.
	 */
	private void showMessage(String message) {
		// toast needs handler to show properly when service uses a different thread
		if (handlerRef != null)
		{
			// get() returns null once the Handler has been collected, and the message is then
			// dropped.
			Handler handler = (Handler) handlerRef.get();
			if (handler != null)
			{
				// The Handler was built in onCreate on the main thread, so the ToastPoster runs
				// there.
				handler.post(new ToastPoster(this, message));
			}
		}		
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Created in onCreate so it binds to the main thread's Looper, where toasts can be shown.
		handler = new Handler();
		handlerRef = new WeakReference(handler);
	}
	
	@Override
	public void onDestroy() {
		// must stop existing parser
		final RuleParser current = parser;
		// Copied to a local first so the worker thread clearing the field between the check and
		// stop() cannot cause a NullPointerException.
		if (current != null) {
			current.stop();
			parser = null;
		}
		super.onDestroy();
	}	

	@Override
    protected void onHandleIntent(Intent intent) {

        // With no extras nothing is done at all: no broadcasts, no counter change, no fetch.
        Bundle extras = intent.getExtras();
        url = "";
        if (extras != null) {
            // A missing id reads as 0 and a missing URL as null.
            channelId = extras.getLong("CHANNEL_ID");
            url = extras.getString("URL");
            boolean showImages = extras.getBoolean("MEDIA_SUPPORT");
            boolean isFlickr = extras.getBoolean("FLICKR_ACTIVITY", false);
            boolean isYouTube = extras.getBoolean("YOU_TUBE_FEED", false);

            // YouTube feeds never get image rules, though FeedEntry is still told to handle media
            // below.
            if (isYouTube) {
                showImages = false;
            }

            // Sent before any network work so listeners learn which URL is starting.
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("com.mivorio.dev331365.app427688.intent.action.FEED_STARTING");
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastIntent.putExtra("URL", url);
            broadcastIntent.putExtra("STARTING", true);
            sendBroadcast(broadcastIntent);

            // number of feeds currently being processed
            activeCount++;

            // date at start of refresh, saved in prefs and used to find items not updated by this refresh
            String strDateBeforeRefresh = DateUtils.currentDateString();

            // channel id in String format, used as prefs key
            String strChannelId = String.valueOf(channelId);

            // Each channel's refresh start date is stored under its id, e.g. key "42" for channel
            // 42, overwriting the value from the previous refresh.
            SharedPreferences prefs = getSharedPreferences("com.mivorio.dev331365.app427688.RssRefreshDates", MODE_PRIVATE);
            if (prefs != null)
            {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null)
                {
                    editor.putString(strChannelId, strDateBeforeRefresh);
                    editor.commit();
                }
            }

            // Becomes true only if parse returns normally; it gates the stale-item deletion below.
            boolean refreshed = false;
            if (!isFlickr) {
                feedUpdater = new FeedEntry(getContentResolver(), channelId, showImages || isYouTube, (url != null && !url.equals("") && (url.contains("www.pinterest.com"))) ? true: false);
                System.setProperty("httpclient.useragent", "Mozilla/5.0 (com.mivorio.dev331365.app427688)");

                HttpClient client = new DefaultHttpClient();
                HttpParams params = client.getParams();
                try {
                    final HttpGet getRequest = new HttpGet(url);

                    // Ten-second socket read timeout. Redirects are not followed, so the response
                    // for this exact URL is the one read.
                    params.setParameter(CoreConnectionPNames.SO_TIMEOUT, new Integer(10000));
                    params.setParameter(CoreProtocolPNames.USER_AGENT, "Mozilla/5.0 (com.mivorio.dev331365.app427688)");
                    HttpClientParams.setRedirecting(params, false);
                    HttpResponse execute = client.execute(getRequest);
                    InputStream source = execute.getEntity().getContent();

                    // check for compression
                    Header contentEncoding = execute.getFirstHeader("Content-Encoding");
                    // Only a gzip encoding, in any case, is unwrapped; other encodings pass
                    // through as raw bytes.
                    if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                        source = new GZIPInputStream(source);
                    }

                    PushbackInputStream theInputStream = null;
                    try {
                        // need to read first bit of data to detect feed type
                        theInputStream = new PushbackInputStream(new InputStreamWrapper(source), 1024);

                        int amtRead = -1;
                        byte[] buffer = new byte[1024];
                        amtRead = theInputStream.read(buffer);
                        // The whole buffer is decoded, so markers are found only within the first
                        // 1024 bytes; a marker further in leaves all three flags false.
                        final String firstbits = new String(buffer);

                        final boolean bRDF = firstbits.contains("<rdf:RDF");
                        boolean bAtom = firstbits.contains("<feed");
                        boolean bRSS = firstbits.contains("<rss");

                        if (amtRead > 0) {
                            // Restores the probed bytes so the parser sees the document from its
                            // start; on an empty stream amtRead is -1 and nothing is pushed back.
                            theInputStream.unread(buffer, 0, amtRead);
                        }

                        // type not recognised: try both Rss and Atom
                        if (!bRDF && !bAtom && !bRSS) {
                            bRSS = bAtom = true;
                        }

						FeedBuilder builder = feedBuilder;	
						final ArrayList tempRules = new ArrayList();
						// Rule sets accumulate in this order: RDF (AtomParser then RdfParser),
						// RSS, Atom. For example, a document with both "<rss" and "<feed" in its
						// first kilobyte gets Rss20Rules and then ChannelRules.
						if (bRDF) {
							builder.addRules(tempRules,new AtomParser(),showImages,isYouTube,true);
							builder.addRules(tempRules,new RdfParser(),showImages,isYouTube,true);
						}
						if (bRSS) {
							builder.addRules(tempRules,new Rss20Rules(showImages),showImages,isYouTube,true);
						}
						if (bAtom) {
							builder.addRules(tempRules,new ChannelRules(),showImages,isYouTube,true);
						}
						final ParsingRule[] rules = (ParsingRule[]) tempRules.toArray(new ParsingRule[tempRules.size()]);
						final RuleParser t = new RuleParser(rules);
						// Published before parsing so onDestroy can stop it mid-parse.
						parser = t;
						// Blocks on the worker thread while it reads the stream and hands matched
						// data to feedUpdater.
						t.parse(theInputStream,feedUpdater);
						refreshed = true;
                    }
                    catch (final RuleParseException e) {
                        // Parse failures get a fixed message, and any other failure shows its own
                        // exception message.
                        showMessage(getString(R.string.error_parsing_xml));
                    }
                    catch (final Exception e) {
                        showMessage(e.getMessage());
                    }
                    finally {
                        // Closes the wrapper and then the underlying stream, on success and on
                        // failure.
                        if (theInputStream != null) {
                            theInputStream.close();
                        }
                        source.close();
                    }

                }
                catch (final UnknownHostException e2) {
                    // UnknownHostException must be caught before its superclass IOException; DNS
                    // failures get a fixed message while other I/O failures show their own text.
                    showMessage(getString(R.string.unable_to_resolve_host));
                }
                catch (final IOException e3) {
                    final String message = e3.getMessage();
                    showMessage(message);
                }
                catch (final IllegalArgumentException e4) {
                    final String message2 = e4.getMessage();
                    showMessage(message2);
                }
                catch (final IllegalStateException e5) {
                    // An IllegalStateException from the request maps to the invalid-URL message.
                    showMessage(getString(R.string.invalid_url_unable_to_process_data));
                }
            } else {
                // Flickr feeds always enable media and never the Pinterest mode, set a different
                // user-agent system property with no per-client agent, skip the probe, and parse
                // with Rss20Rules only.
                feedUpdater = new FeedEntry(getContentResolver(), channelId, true, false);
                System.setProperty("httpclient.useragent", "com.mivorio.dev331365.app427688");

                HttpClient client = new DefaultHttpClient();
                HttpParams params = client.getParams();
                try {
                    final HttpGet getRequest = new HttpGet(url);

                    params.setParameter(CoreConnectionPNames.SO_TIMEOUT, new Integer(10000));
                    HttpClientParams.setRedirecting(params, false);
                    HttpResponse execute = client.execute(getRequest);
                    InputStream source = execute.getEntity().getContent();

                    // check for compression
                    Header contentEncoding = execute.getFirstHeader("Content-Encoding");
                    if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                        source = new GZIPInputStream(source);
                    }

                    final PushbackInputStream theInputStream = new PushbackInputStream(source, 1024);

                    try {

                        FeedBuilder builder = feedBuilder;
                        final ArrayList tempRules = new ArrayList();
                        // Media rules are on, and the last flag is false, unlike every addRules
                        // call in the other branch.
                        builder.addRules(tempRules, new Rss20Rules(true), true, false, false);
                        final ParsingRule[] rules = (ParsingRule[]) tempRules.toArray(new ParsingRule[tempRules.size()]);
                        final RuleParser t = new RuleParser(rules);
                        parser = t;
                        t.parse(theInputStream, feedUpdater);
                        refreshed = true;
                    } catch (final RuleParseException e) {
                        showMessage(getString(R.string.error_parsing_xml));
                    } catch (final Exception e) {
                        showMessage(e.getMessage());
                    } finally {
                        if (theInputStream != null) {
                            theInputStream.close();
                        }
                        source.close();
                    }

                } catch (final UnknownHostException e2) {
                    showMessage(getString(R.string.unable_to_resolve_host));
                } catch (final IOException e3) {
                    final String message = e3.getMessage();
                    showMessage(message);
                } catch (final IllegalArgumentException e4) {
                    final String message2 = e4.getMessage();
                    showMessage(message2);
                } catch (final IllegalStateException e5) {
                    showMessage(getString(R.string.invalid_url_unable_to_process_data));
                }
            }

            // the processed broadcast is only sent once no feeds are active
            activeCount--;

            // user can choose to delete items not found in feed
            boolean removeItems = extras.getBoolean("REMOVE_ITEMS_NOT_IN_FEED", false);

            if (removeItems && refreshed) {
                // use date refresh starts to find items not touched (updated) by refresh
                ContentResolver cr = getContentResolver();
                // Removes this channel's entries last updated before the refresh began, meaning
                // those this refresh did not touch. The dates are compared as stored strings, so
                // the DateUtils format must sort in time order. This runs only when the fetch and
                // parse completed.
                cr.delete(EntriesContract.CONTENT_URI,
                        "channel_id= ? AND last_update < ?",
                        new String[] { String.valueOf(channelId), strDateBeforeRefresh });
            }

            // Checked after the decrement above; e.g. with one fetch under way the count goes 0,
            // 1, 0 and the broadcast fires with STARTING false.
            if (activeCount == 0) {

                Intent broadcastFeedIntent = new Intent();
                broadcastFeedIntent.setAction("com.mivorio.dev331365.app427688.intent.action.FEED_PROCESSED");
                broadcastFeedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastFeedIntent.putExtra("URL", url);
                broadcastFeedIntent.putExtra("STARTING", false);
                sendBroadcast(broadcastFeedIntent);
            }

            // Cleared so a later onDestroy has no finished parser to stop.
            if (parser != null) {
                parser = null;
            }
        }
    }
}
