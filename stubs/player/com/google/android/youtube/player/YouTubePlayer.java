// Stand-in for the video player library, which no registry here serves: only the member that the app names.
package com.google.android.youtube.player;

public interface YouTubePlayer {
    enum PlayerStyle { DEFAULT }
}
