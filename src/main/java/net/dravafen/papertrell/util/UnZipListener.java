/*
 * Callbacks for the two ways an extraction ends: done, with the title and the sample flag, or no
 * zip found.
 */
package net.dravafen.papertrell.util;

import net.dravafen.papertrell.bookshelfparser.TitleObject;

/**
 * Told by UnZip when a title's zip has been extracted, or when there was no zip to extract.
 */
public interface UnZipListener {

    void onUnZipComplete(TitleObject titleObject, boolean isSample);

    void onZipFileNotFound();
}
