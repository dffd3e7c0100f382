/*
 * Callback reporting a clicked view and its position.
 */
package com.wellevio.and.Listeners;

import android.view.View;

public interface RecycleListener {
    void itemClicked(View view, int position);
}
