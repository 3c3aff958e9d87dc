package com.mivorio.dev331365.app427688;

/**
 * Statistics of a stream's station, as its server reports them on /7.html:
 * "current listeners,status,peak,max,unique listeners,bitrate,song title".
 */
public final class StreamMetadata {
    private static final StreamMetadata EMPTY = new StreamMetadata(new int[6], "");
    private final int[] numbers;
    private final String songTitle;

    private StreamMetadata(int[] numbers, String songTitle) {
        this.numbers = numbers;
        this.songTitle = songTitle;
    }

    /** The one instance that stands for "no statistics". */
    public static StreamMetadata empty() {
        return EMPTY;
    }

    /**
     * Reads the /7.html body; returns empty() when it is not in that form.
     */
    static StreamMetadata parse(String body) {
        String text = body.replaceAll("<[^>]*>", "").trim();
        String[] fields = text.split(",", 7);
        if (fields.length < 7)
            return EMPTY;
        int[] numbers = new int[6];
        try {
            for (int i = 0; i < 6; i++)
                numbers[i] = Integer.parseInt(fields[i].trim());
        } catch (NumberFormatException e) {
            return EMPTY;
        }
        return new StreamMetadata(numbers, fields[6].trim());
    }

    public int getCurrentListeners() {
        return numbers[0];
    }

    /** 0 when the station is off the air. */
    public int getStatus() {
        return numbers[1];
    }

    public int getPeakListeners() {
        return numbers[2];
    }

    public int getMaxListeners() {
        return numbers[3];
    }

    public int getUniqueListeners() {
        return numbers[4];
    }

    public int getBitrate() {
        return numbers[5];
    }

    public String getSongTitle() {
        return songTitle;
    }
}
