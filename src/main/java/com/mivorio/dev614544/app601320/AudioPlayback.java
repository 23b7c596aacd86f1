package com.mivorio.dev614544.app601320;

public final class AudioPlayback {
    /**
     * Playback states, named as the audio service sends them in its status broadcast.
     */
    public enum State { Paused, Stopped, Preparing, Playing }

    private AudioPlayback() {}
}
