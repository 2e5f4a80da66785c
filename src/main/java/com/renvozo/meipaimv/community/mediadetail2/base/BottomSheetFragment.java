/*
 * Base for fragments shown as a draggable bottom sheet. The subclass supplies a content view,
 * which is placed inside a BottomSheetLayout built on the first onCreateView and returned again on
 * later calls. The layout's shown, slide, drag and dismissed events are routed to overridable
 * hooks. Its questions about whether the content is scrolled to the top, and whether a drag may
 * move the sheet, are answered by isAtTop and isDragAllowed. The sheet is shown in onViewCreated,
 * and on dismissal the fragment removes itself through the FragmentManager recorded by attachTo or
 * setFragmentManager.
 */
package com.renvozo.meipaimv.community.mediadetail2.base;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.meipaimv.community.mediadetail2.widget.BottomSheetLayout;
import com.renvozo.meipaimv.util.ActivityUtils;

public abstract class BottomSheetFragment extends LifeCycleFragment {

    /**
     * Manager used to remove this fragment once the sheet is dismissed; while it is null,
     * dismissal only runs onSheetDismissed.
     */
    private FragmentManager fragmentManager;
    /**
     * Built on the first onCreateView and reused afterwards, so createContentView runs only once
     * per instance.
     */
    private BottomSheetLayout sheetLayout;

    @NonNull
    public abstract View createContentView(LayoutInflater inflater, @Nullable final ViewGroup container,
        @Nullable final Bundle savedInstanceState);

    public void setFragmentManager(@NonNull final FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void attachTo(@NonNull final FragmentManager fragmentManager, @IdRes final int containerViewId) {
        this.fragmentManager = fragmentManager;
        // Replaces whatever occupies the container; commitAllowingStateLoss does not throw after
        // the activity has saved its state, but such a change may not be restored.
        this.fragmentManager.beginTransaction().replace(containerViewId, this).commitAllowingStateLoss();
    }

    public void onContentViewCreated(final View contentView, @Nullable final Bundle savedInstanceState) {

    }

    /**
     * By default every drag may move the sheet; subclasses can refuse a given dy by returning
     * false.
     */
    public boolean isDragAllowed(final int dy) {
        return true;
    }

    public void onSlide(final int dy) {

    }

    public abstract boolean isAtTop();

    public void hide() {
        if (sheetLayout != null) {
            sheetLayout.hide();
        }
    }

    public boolean isShowing() {
        return sheetLayout != null && sheetLayout.isShowing();
    }

    public void onSheetDismissed() {
    }

    public void onSheetShown() {

    }

    public void onSheetDragStart() {

    }

    public void onSheetDragEnd() {

    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container,
        @Nullable final Bundle savedInstanceState) {
        if (sheetLayout == null) {
            sheetLayout = new BottomSheetLayout(getContext());
            sheetLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            final View contentView = createContentView(inflater, sheetLayout, savedInstanceState);
            sheetLayout.setListener(new BottomSheetLayout.BottomSheetListener() {

                @Override
                public void onShown() {
                    onSheetShown();
                }

                @Override
                public void onSlide(final int dy) {
                    BottomSheetFragment.this.onSlide(dy);
                }

                @Override
                public void onDismissed() {
                    // Removal is skipped when no manager was given or ActivityUtils reports the
                    // activity not alive; the dismissal hook below runs in either case.
                    if (fragmentManager != null && ActivityUtils.isActivityAlive(getActivity())) {
                        fragmentManager.beginTransaction().remove(BottomSheetFragment.this).commitAllowingStateLoss();
                    }
                    BottomSheetFragment.this.onSheetDismissed();
                }

                @Override
                public void onDragStart() {
                    BottomSheetFragment.this.onSheetDragStart();
                }

                @Override
                public void onDragEnd() {
                    BottomSheetFragment.this.onSheetDragEnd();
                }
            });

            sheetLayout.setContextDetector(new BottomSheetLayout.ContextDetector() {

                @Override
                public boolean isAtTop() {
                    return BottomSheetFragment.this.isAtTop();
                }

                @Override
                public boolean isDragAllowed(final int dy) {
                    return BottomSheetFragment.this.isDragAllowed(dy);
                }
            });
            sheetLayout.addView(contentView, contentView.getLayoutParams());
        } else {
            // A view can have only one parent, so the cached layout is detached from its old
            // container before being returned again; adding it while still attached would throw.
            final ViewGroup parent = (ViewGroup) sheetLayout.getParent();
            if (parent != null) {
                parent.removeView(sheetLayout);
            }
        }
        return sheetLayout;
    }

    @Override
    public final void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // super runs first, so lifecycle observers hear onViewCreated before the sheet starts
        // showing and before the subclass hook runs.
        sheetLayout.show();
        onContentViewCreated(view, savedInstanceState);
    }

}
