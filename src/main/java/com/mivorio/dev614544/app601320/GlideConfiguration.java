/*
 * Glide module that makes Glide decode images as ARGB_8888, for full colour with alpha, and
 * registers no extra components.
 */
package com.mivorio.dev614544.app601320;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {

	@Override public void applyOptions(Context context, GlideBuilder builder) {
		builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
	}

	@Override public void registerComponents(Context context, Glide glide) {
	}

}
