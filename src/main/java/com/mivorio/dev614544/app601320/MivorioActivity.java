package com.mivorio.dev614544.app601320;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

public abstract class MivorioActivity extends AppCompatActivity {

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    /**
     * Sets the activity's layout. Called from onCreate.
     */
    protected abstract void setContentView();

    /**
     * Applied over the theme of a detail activity before its content view is set.
     */
    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    /**
     * Runs once after onCreate, when the main thread is free.
     */
    public void onDelayedAdLoad() {
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isDetailActivity()) {
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        setContentView();

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && isParentReachable()) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                onDelayedAdLoad();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            navigateToParent();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the first parent class that is not this activity, then finishes.
     */
    private void navigateToParent() {
        for (final String className : getParentClassNamesArray()) {
            if (className.equals(getClass().getName())) {
                continue;
            }
            try {
                final Intent intent = new Intent(this, Class.forName(className));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            } catch (final ClassNotFoundException ignored) {
                // Not part of this build; try the next one.
            }
        }
        finish();
    }

    protected void setToolbarTitle(final int titleResId) {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(titleResId);
        }
    }

    public static class ThemeHelper {
        /**
         * Whether the app's theme style setting is the given name.
         */
        public boolean usesTheme(final Context context, final String name) {
            return name.equals(context.getString(R.string.theme_style));
        }
    }
}
