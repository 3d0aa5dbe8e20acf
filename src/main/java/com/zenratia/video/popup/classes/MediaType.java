/*
 * Kinds of media item: video, photo or audio.
 */
package com.zenratia.video.popup.classes;

public enum MediaType {
    VIDEO,
    PHOTO,
    AUDIO
}
