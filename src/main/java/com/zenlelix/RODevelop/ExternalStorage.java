package com.zenlelix.RODevelop;

import android.content.Context;

/** The activity makes one in onCreate and keeps it; nothing reads from it. */
public class ExternalStorage {

    public ExternalStorage(Context context) {
    }
}
