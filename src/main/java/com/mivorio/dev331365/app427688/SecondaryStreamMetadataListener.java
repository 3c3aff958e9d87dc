/*
 * Builds track-info dialog text from stream server metadata for an item and opens dialog 2, after
 * removing dialog 3 and clearing the pending item and task. The title can gain the current song,
 * and trackInfoShoutcast holds a multi-line status block. Artist, album and year are always blank
 * on this path.
 */
package com.mivorio.dev331365.app427688;

final class SecondaryStreamMetadataListener
    implements MetadataListener
{

    SecondaryStreamMetadataListener(Radio84091 radio84091, AudioItem audioitem)
    {
        radio = radio84091;
        item = audioitem;
    }

    @Override
    public final void onMetadataReceived(StreamMetadata streammetadata)
    {
        radio.removeDialog(3);
        radio.pendingTrackInfoItem = null;
        // This compares identity with StreamMetadata.empty(). Null or that exact instance gives
        // just the item title and an empty status block.
        if (streammetadata == null || streammetadata == StreamMetadata.empty())
        {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        } else
        {
            // The platform line separator joins every line of the text below.
            String s = System.getProperty("line.separator");
            // With a song title, two separators leave an empty line between the item title and the
            // song title, giving three lines.
            if (streammetadata.getSongTitle().length() > 0)
                radio.trackInfoTitle = (new StringBuilder(String.valueOf(item.getTitle()))).append(s).append(s).append(streammetadata.getSongTitle()).toString();
            else
                radio.trackInfoTitle = item.getTitle();
            // The result is five lines in this order: online or offline (online when getStatus()
            // is not 0), current plus unique listeners, peak, max, then bitrate. Each line is
            // formatted by a string resource, and no separator follows bitrate.
            radio.trackInfoShoutcast = (new StringBuilder((new StringBuilder((new StringBuilder((new StringBuilder((new StringBuilder((new StringBuilder((new StringBuilder((new StringBuilder(String.valueOf(streammetadata.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)))).append(s).toString())).append(radio.getString(R.string.metadata_current_listeners, new Object[] {
                Integer.valueOf(streammetadata.getCurrentListeners()), Integer.valueOf(streammetadata.getUniqueListeners())
            })).toString())).append(s).toString())).append(radio.getString(R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf(streammetadata.getPeakListeners())
            })).toString())).append(s).toString())).append(radio.getString(R.string.metadata_max_listeners, new Object[] {
                Integer.valueOf(streammetadata.getMaxListeners())
            })).toString())).append(s).toString())).append(radio.getString(R.string.metadata_bitrate, new Object[] {
                Integer.valueOf(streammetadata.getBitrate())
            })).toString();
        }
        // These are blanked so values from an earlier track dialog are not shown.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoTask = null;
        radio.showDialog(2);
    }

    final Radio84091 radio;
    final AudioItem item;
}
