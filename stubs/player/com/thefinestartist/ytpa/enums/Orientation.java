// Stand-in for the video player library's orientation setting: only the value that the app names.
package com.thefinestartist.ytpa.enums;

public enum Orientation { ONLY_LANDSCAPE }
