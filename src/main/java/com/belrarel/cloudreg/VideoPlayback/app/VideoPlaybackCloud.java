package com.belrarel.cloudreg.VideoPlayback.app;

import android.app.Activity;

/** Placeholder until this screen is written. */
public class VideoPlaybackCloud extends Activity {
}
