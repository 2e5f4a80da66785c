/*
 * Small view helpers for the media-detail screen: showing and hiding the bottom sheet container,
 * skipping redundant visibility changes, testing list position, and setting a constraint.
 * showBottomDialog attaches the fragment into bottom_dialog_container and then reveals that
 * container. hideBottomDialog only hands the container to the hide helper and does not touch the
 * fragment. Both do nothing when the activity fails the context validity check.
 */
package com.renvozo.meipaimv.community.mediadetail2.util;

import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.mediadetail2.base.BottomSheetFragment;
import com.renvozo.meipaimv.util.ActivityUtils;

import java.util.List;

public class ViewUtils {

    public static void hideBottomDialog(FragmentActivity fragmentActivity) {
        if (ActivityUtils.isContextValid(fragmentActivity)) {
            View bottomDialogContainer = fragmentActivity.findViewById(R.id.bottom_dialog_container);
            com.renvozo.meipaimv.util.ViewUtils.hide(bottomDialogContainer);
        }
    }

    public static void showBottomDialog(FragmentActivity fragmentActivity, @NonNull BottomSheetFragment bottomSheetFragment) {
        if (ActivityUtils.isContextValid(fragmentActivity)) {
            // Attaching and revealing use the same container id, so the sheet is placed into the
            // very view that is then shown.
            bottomSheetFragment.attachTo(fragmentActivity.getSupportFragmentManager(), R.id.bottom_dialog_container);
            View bottomDialogContainer = fragmentActivity.findViewById(R.id.bottom_dialog_container);
            com.renvozo.meipaimv.util.ViewUtils.show(bottomDialogContainer);
        }
    }

    public static void setVisibilityIfChanged(@NonNull View view, int visibility) {
        // setVisibility is skipped when the view already has the target value, so no redundant
        // call is made.
        if (view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    public static boolean isListAtTop(@NonNull RecyclerView recyclerView) {
        boolean atTop = false;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Layout managers other than LinearLayoutManager are always reported as at top.
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
            // At top means item 0 is the first visible item and its top edge sits exactly at 0. A
            // list scrolled by one pixel, or one with top padding offsetting the first child,
            // reports false. An empty list gives position -1 and also reports false.
            if (firstVisibleItemPosition == 0) {
                atTop = linearLayoutManager.findViewByPosition(firstVisibleItemPosition).getTop() == 0;
            }
        } else {
            atTop = true;
        }
        return atTop;
    }

    public static boolean isListEmpty(List list) {
        // A null list counts as empty.
        return list == null || list.size() == 0;
    }

    public static void setBottomToBottom(View view, @IdRes int id) {
        if (view != null) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // Only views whose params are ConstraintLayout params are changed; all other views are
            // left as they are. Setting the params back makes the view apply the new bottom
            // constraint.
            if (layoutParams instanceof ConstraintLayout.LayoutParams) {
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) layoutParams;
                params.bottomToBottom = id;
                view.setLayoutParams(params);
            }
        }
    }
}
