/*
 * Builds one pager page from its arguments. newInstance stores the path, title, caption and
 * caption flag in the Bundle and hands over an ImageLoader, and onCreateView reads them back to
 * fill the text views and start the photo load. The photo view is tagged with its path before load
 * is called. A cached drawable is then set at once and the tag is cleared, while an uncached one
 * arrives later through ImageLoadCallback, which checks that tag. setCaptionsVisible writes the
 * flag back into the arguments and, once a view exists, shows or hides both text views.
 */
package com.mivorio.dev614544.app601320;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * One page of the photo pager: the photo, with its title and caption while captions are visible.
 */
public class PhotoViewerFragment extends Fragment {
    private static final String ARG_PATH = "path";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_CAPTIONS_VISIBLE = "captionsVisible";

    private ImageLoader imageLoader;
    private TextView titleView;
    private TextView captionView;

    public static PhotoViewerFragment newInstance(final String path, final String title, final String caption,
                                                  final boolean captionsVisible, final ImageLoader imageLoader) {
        final PhotoViewerFragment fragment = new PhotoViewerFragment();
        final Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTIONS_VISIBLE, captionsVisible);
        fragment.setArguments(args);
        // Held only in a field, not in the Bundle.
        fragment.imageLoader = imageLoader;
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final Bundle args = getArguments();
        final View view = inflater.inflate(R.layout.photo_viewer_page, container, false);
        titleView = view.findViewById(R.id.title);
        captionView = view.findViewById(R.id.caption);
        titleView.setText(args.getString(ARG_TITLE));
        captionView.setText(args.getString(ARG_CAPTION));
        showCaptions(args.getBoolean(ARG_CAPTIONS_VISIBLE));

        // A page restored by the pager after recreation has no loader handed in.
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance(getActivity());
        }
        final AspectRatioImageView photo = view.findViewById(R.id.photo);
        final String path = args.getString(ARG_PATH);
        // Must come before load: the callback sets the drawable only while the tag still equals
        // this path.
        photo.setTag(path);
        final BitmapDrawable drawable = imageLoader.load(path, new ImageLoadCallback(photo, path));
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            photo.setTag(null);
        }
        // The photo's context menu is handled by the hosting activity.
        getActivity().registerForContextMenu(photo);
        return view;
    }

    public void setCaptionsVisible(final boolean visible, final boolean fromUser) {
        // Kept in the arguments, so a page that has no view yet, or is restored, shows the same.
        getArguments().putBoolean(ARG_CAPTIONS_VISIBLE, visible);
        showCaptions(visible);
    }

    private void showCaptions(final boolean visible) {
        // Null until onCreateView has run; the stored argument then applies the flag.
        if (titleView != null) {
            final int visibility = visible ? View.VISIBLE : View.GONE;
            titleView.setVisibility(visibility);
            captionView.setVisibility(visibility);
        }
    }
}
