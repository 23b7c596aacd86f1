package com.mivorio.dev614544.app601320;

final class ResourceIds {
    static final class Styleable {
        // Indices: 0 flags, 1 heightRatio, 2 referenceId, 3 widthRatio.
        static final int[] AspectRatioImageView = R.styleable.AspectRatioImageView;
    }
}
