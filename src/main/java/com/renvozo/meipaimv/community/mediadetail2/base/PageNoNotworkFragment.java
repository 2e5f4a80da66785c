/*
 * Placeholder fragment whose only work is inflating a fixed layout; PageFragment puts it in its
 * content slot until real content is set.
 */
package com.renvozo.meipaimv.community.mediadetail2.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.meipaimv.community.R;

public class PageNoNotworkFragment extends Fragment {

    public static PageNoNotworkFragment newInstance() {
        return new PageNoNotworkFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater
                .inflate(R.layout.media_detail_page_fragment_no_network_fragment, container, false);
    }
}
