package com.zenratia.video.popup.classes;

/**
 * One media file of an album: its path on the phone and its kind. Lists of them sort by path.
 */
public class MediaObject implements Comparable<MediaObject> {
    public String path;
    private MediaType mediaType;

    public MediaObject(String path, MediaType mediaType) {
        this.path = path;
        this.mediaType = mediaType;
    }

    public String getPath() {
        return path;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    @Override
    public int compareTo(MediaObject other) {
        return path.compareTo(other.path);
    }
}
