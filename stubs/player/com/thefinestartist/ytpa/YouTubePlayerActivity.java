// Stand-in for the video player library's Activity: the app starts it with the video's extras; it plays nothing.
package com.thefinestartist.ytpa;

import android.app.Activity;

public class YouTubePlayerActivity extends Activity {
}
