/*
 * Finds the seek bar, both time labels, and the fullscreen button with its container in an
 * inflated controls layout and exposes them as public fields.
 */
package com.renvozo.meipaimv.community.feedline.media;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renvozo.meipaimv.community.R;

public class ProgressViewHolder {

    public final View itemView;

    public TextView leftTimeView;

    public SeekBar seekBar;

    public TextView rightTimeView;

    public ImageView fullButton;

    public View fullButtonContainer;

    /**
     * Lookups happen once here; fullButtonContainer takes the clicks while fullButton only shows
     * the icon.
     */
    public ProgressViewHolder(View itemView) {
        this.itemView = itemView;
        leftTimeView = (TextView) itemView.findViewById(R.id.tv_media_progress_left);
        seekBar = (SeekBar) itemView.findViewById(R.id.seek_bar);
        rightTimeView = (TextView) itemView.findViewById(R.id.tv_media_progress_right);
        fullButton = (ImageView) itemView.findViewById(R.id.enter_full_button);
        fullButtonContainer = itemView.findViewById(R.id.enter_full_button_container);
    }
}
