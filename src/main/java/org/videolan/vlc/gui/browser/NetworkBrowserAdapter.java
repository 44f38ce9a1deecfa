/*
 * Browser adapter that uses its own folder drawable, assigned after the base constructor runs.
 */
package org.videolan.vlc.gui.browser;

import com.alnora.zhijiao.android.R;

public class NetworkBrowserAdapter extends BaseBrowserAdapter {
    public NetworkBrowserAdapter(BaseBrowserFragment browser) {
        super(browser);
        FOLDER_RES_ID = R.drawable.i_guanyu;
    }
}
