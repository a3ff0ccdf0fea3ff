package com.lenovo.service.bbs;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The media scanner a camera start asks for a file's content URI: Robolectric has no media provider, so the file URI stands. */
@Implements(MediaStore.class)
public class MediaScanner {
	@Implementation
	protected static Uri scanFile(ContentResolver resolver, File file) {
		return Uri.fromFile(file);
	}
}
