package com.mivorio.dev614544.app601320;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {

	@Override public void a(GlideBuilder builder) {
		// PREFER_ARGB_8888 keeps alpha and 8 bits per channel, four bytes per pixel.
		builder.g = DecodeFormat.PREFER_ARGB_8888;
	}

}
