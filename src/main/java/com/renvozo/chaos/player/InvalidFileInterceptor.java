package com.renvozo.chaos.player;

import java.io.File;
import java.util.List;

/**
 * Checks whether the cached file of an address is still usable after a playback error
 */
public interface InvalidFileInterceptor {

    /**
     * Whether to intercept the cached file after a playback error.
     *
     * @param errorWhat  error category reported by the player
     * @param errorExtra error sub-category reported by the player
     * @param localFile  cached file of the play url
     * @return true if the file is intercepted as invalid
     */
    boolean interceptFile(int errorWhat, int errorExtra, File localFile);

    /**
     * Player error codes for which the file is checked
     *
     * @return null or empty if no file needs to be checked
     */
    List<Integer> getErrorCodes();

    /**
     * Largest file size that is checked
     *
     * @return 0 or less if no file needs to be checked
     */
    long getMaxSizeToIntercept();
}
