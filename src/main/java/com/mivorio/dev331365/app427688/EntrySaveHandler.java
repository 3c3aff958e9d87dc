/*
 * Turns each parsed feed entry into a stored row. The start of an entry clears the shared
 * FeedEntry. Its end, when the entry is valid, fills gaps from fallback fields, settles the date
 * and thumbnail, and builds a plain-text summary. It then inserts the row through the entry's
 * ContentResolver and writes a downscaled JPEG thumbnail to the returned Uri. The thumbnail is
 * fetched twice from its URL, once to read its size and once to decode it with a sample size; any
 * failure just empties the thumb column.
 */
package com.mivorio.dev331365.app427688;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

final class EntrySaveHandler extends com.a.a.a.a {
    final FeedBuilder owner;

    EntrySaveHandler(FeedBuilder builder, com.a.a.a.c type, String xmlPath, String... paths) {
        super(type, xmlPath, paths);
        owner = builder;
    }

    @Override
    public final void a(boolean isStartTag, Object context) {
        FeedEntry entry = (FeedEntry)context;
        
        // At the entry's start the shared entry is emptied; at its end a valid entry is stored.
        if (isStartTag) {
            entry.recycle();
        }
        else if (entry.valid) {
            Bitmap thumbBitmap = null;
            ContentValues values = new ContentValues();
            
            // An empty description and an empty content both borrow fallbackText, so a feed with
            // only that field still gets text.
            if ((entry.description == null || entry.description.equals("")) &&
            		(entry.fallbackText != null && !entry.fallbackText.equals(""))) {
            	entry.description = entry.fallbackText;
            }
            
            if ((entry.content == null || entry.content.equals("")) &&
            		(entry.fallbackText != null && !entry.fallbackText.equals(""))) {
            	entry.content = entry.fallbackText;
            }
            
            // pubDate must be non-null here. When it equals lastUpdate, a non-empty updated
            // replaces it and counts as a date; with no updated, hasDate is false. Any other
            // pubDate counts as dated.
            if (entry.pubDate.equals(entry.lastUpdate) == true) {
            
	            if (entry.updated == null || entry.updated.equals("")) {
	                entry.hasDate = false;
	            }
	            else {
	                entry.pubDate = entry.updated;
	                entry.hasDate = true;
	            }
        	}
            else {
                entry.hasDate = true;
            }
            
            // The thumbnail choice falls through: thumb, then mediaLink, then defaultThumb. The
            // last is used only when none of the three texts passes containsImage.
            if (entry.thumbnailsEnabled && (entry.thumb == null || entry.thumb.equals(""))) {
            	entry.thumb = entry.mediaLink;
            }
            
            if (entry.thumbnailsEnabled && (entry.thumb == null || entry.thumb.equals("")) && 
            		!entry.containsImage(entry.description) && !entry.containsImage(entry.content) && !entry.containsImage(entry.fallbackText)) {
            	entry.thumb = entry.defaultThumb;
            }
            
            // For example, thumb ".../192x/a.jpg" sets mediaLink to ".../736x/a.jpg" and appends
            // "..." to a non-empty title; thumb itself is unchanged.
            if (entry.upgradeThumbnails == true && entry.thumb != null && entry.thumb.contains("/192x/")) {
            	String upgradedThumb = entry.thumb.replace("/192x/", "/736x/");
            	if (upgradedThumb != null && !upgradedThumb.equals("")) {
            		entry.mediaLink = upgradedThumb;
            		if (entry.title != null && !entry.title.equals("")) {
            			entry.title = entry.title + "...";
            		}
            	}
            }
            
            values.put("title", entry.title);
            values.put("guid", entry.guid);
            values.put("link", entry.link);
            values.put("media_link", entry.mediaLink);
            values.put("description", entry.description);
            values.put("content", entry.content);
            values.put("channel_id", entry.channelId);
            values.put("pubdate", entry.pubDate);
            values.put("updated", entry.updated);
            values.put("thumb", entry.thumb);
            
            // The summary comes from description, else content, else empty. Jsoup's body().text()
            // drops the markup, and the result is cut to 300 characters.
            String summaryStr = entry.description;
            if (summaryStr == null || summaryStr.equals("")) {
            	summaryStr = entry.content;
            }
            if (summaryStr == null) {
            	summaryStr = "";
            }
            
            Document formatter = Jsoup.parse(summaryStr);
            
            if (formatter == null) {
            	formatter = Jsoup.parseBodyFragment(summaryStr);
            }
            
            if (formatter != null) {
            	summaryStr = formatter.body().text();
            }
            
            summaryStr = summaryStr.length() > 300 ? summaryStr.substring(0, 300) : summaryStr;
            values.put("summary", summaryStr);
            
            values.put("has_date", entry.hasDate);
            
             values.put("last_update", entry.lastUpdate);
            
            if (entry.thumbnailsEnabled && entry.thumb != null && !entry.thumb.equals("")) {
	            InputStream is = null;
	            try {
	                java.net.URL url = new java.net.URL(entry.thumb);
	                is = (InputStream)url.getContent();
	                            
	                int BUFFER_SIZE = 4096;
	
	                BufferedInputStream bis = new BufferedInputStream(is, BUFFER_SIZE);
	
	                // First pass only reads the image bounds to pick a sample size
	                BitmapFactory.Options bmSize = new BitmapFactory.Options();
	                bmSize.inJustDecodeBounds = true;
	
	                BitmapFactory.decodeStream(new InputStreamWrapper(bis), null, bmSize);
	
	                // outWidth and outHeight stay -1 when the bounds pass could not read the
	                // image. bmSize then becomes null, so the second decode uses default options.
	                if (bmSize.outWidth != -1 && bmSize.outHeight != -1) {
	                	
	                	// True when the height is at least as far from 100 as the width is, so
	                	// that side drives the ratio.
	                	final boolean heightTooSmall = 
	                		Math.abs(bmSize.outHeight - 100) >= Math.abs(bmSize.outWidth - 100);
	
	                    if ((bmSize.outHeight * bmSize.outWidth) > (200 * 200)) {
	                    	// Integer division, then the largest power of two not above the
	                    	// result. For 800x600 the width is picked: 800/100 = 8, giving sample
	                    	// size 8. For 150x300 the height is picked: 300/100 = 3, giving sample
	                    	// size 2.
	                    	double ratio = heightTooSmall ? bmSize.outHeight/100 : bmSize.outWidth/100;
	                    	
	                        bmSize.inSampleSize = (int)Math.pow(2, Math.floor((Math.log(ratio) / Math.log(2))));
	                    }
	                    
	                    bmSize.inJustDecodeBounds = false;
	                }
	                else {
	                	bmSize = null;
	                }
	
	                bis.close();
	                
	                if (is != null) {
	                    is.close();
	                }
	                               
	                // The first stream was consumed by the bounds pass, so the URL is opened again
	                // for the real decode.
	                url = new java.net.URL(entry.thumb);
	                is = (InputStream)url.getContent();
	                bis = new BufferedInputStream(is, BUFFER_SIZE);
	
	                thumbBitmap = BitmapFactory.decodeStream(new InputStreamWrapper(bis), null, bmSize);                
	                
	                if (thumbBitmap == null) {
	                	// A failed decode keeps the row but clears its thumb column.
	                	values.put("thumb", "");
	                }
	                
	                bis.close();
	                
	                if (is != null) {
	                    is.close();
	                }
	            }
	            catch (Exception ex) {
	                //Failed to load thumb
	            	values.put("thumb", "");
	            	if (is != null) {
	            		try { is.close(); } catch (Exception closeErr) { }
	            	}
	            }
            }
            
            // The insert happens even when the thumbnail failed. A decoded bitmap is then written
            // as JPEG at quality 50 into the new row's Uri, and write errors are ignored.
            Uri uri = entry.resolver.insert(EntriesContract.CONTENT_URI, values);

            if (thumbBitmap != null) {
                try {
                    OutputStream out = entry.resolver.openOutputStream(uri, "w");
                    thumbBitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
                    out.flush();
                    out.close();
                }
                catch (Exception err) { }
            }
        }
    }
}
