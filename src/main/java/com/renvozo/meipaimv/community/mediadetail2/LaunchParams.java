/*
 * Serializable set of options for opening the media detail screen, split into immutable sections
 * for media, category, comment, statistics, playing status and extra UI flags, plus an optional
 * tower id and a private tower type. Callers start a LaunchParamsBuilder with one of its two
 * constructors, chain with* setters and call build(), which turns the builder's current fields
 * into new section objects. The whole object travels as one Serializable through an intent extra
 * or saved instance state, so every section class implements Serializable too. changeTowerId
 * rewrites signalTowerId on an instance that is already built.
 */
package com.renvozo.meipaimv.community.mediadetail2;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renvozo.meipaimv.bean.CommentBean;
import com.renvozo.meipaimv.community.mediadetail2.bean.MediaData;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class LaunchParams implements Serializable {

    /**
     * Marks "not set" for ids, the tower type, playFrom and infoMarginBottom; MediaDetailActivity
     * compares privateTowerType against it to decide whether to start a MediaPlayHelper. Because
     * it is -1, the builder's boolean defaults written as DEFAULT_VALUE != 0 evaluate to true.
     */
    public static final int DEFAULT_VALUE = -1;

    /**
     * Stays null unless the builder sets it or changeTowerId writes it later.
     */
    @Nullable
    public final String signalTowerId;
    @NonNull
    public final Media media;
    @NonNull
    public final Category category;
    @NonNull
    public final Comment comment;
    @NonNull
    public final Statistics statistics;
    @NonNull
    public final PlayingStatus playingStatus;
    @NonNull
    public final Extra extra;
    /**
     * Holds DEFAULT_VALUE unless the int-only builder constructor supplied another value.
     */
    public final int privateTowerType;

    /**
     * Private, so instances come only from LaunchParamsBuilder.build().
     */
    private LaunchParams(@NonNull Media media,
                         @NonNull Category category,
                         @NonNull Comment comment,
                         @NonNull Statistics statistics,
                         @NonNull PlayingStatus playingStatus,
                         @NonNull LaunchParams.Extra extra,
                         @Nullable String signalTowerId,
                         int privateTowerType) {
        this.media = media;
        this.category = category;
        this.comment = comment;
        this.statistics = statistics;
        this.playingStatus = playingStatus;
        this.signalTowerId = signalTowerId;
        this.extra = extra;
        this.privateTowerType = privateTowerType;
    }

    /**
     * getField only finds public fields, which this one is; setAccessible(true) is what lets set()
     * write a final instance field. Either exception prints its stack trace and the method returns
     * false, and MediaDetailActivity closes the screen on false.
     */
    public static boolean changeTowerId(@NonNull LaunchParams launchParams, @NonNull String newTowerId) {
        try {
            Field field = LaunchParams.class.getField("signalTowerId");
            field.setAccessible(true);
            field.set(launchParams, newTowerId);
            return true;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Several fields (categoryId, categoryTab, replyCommentId, replyCommentUserName,
     * forceLoopPlay, enableProgressBar, enableDanmu, isFromOutside, enableBottomBar,
     * infoMarginBottom) have no setter here, so they always reach build() with their initial
     * values.
     */
    public static class LaunchParamsBuilder {
        // Media
        @Nullable
        private String signalTowerId = null;
        private long initMediaId = DEFAULT_VALUE;
        /**
         * Both constructors assign a list, so this is never null by the time build() runs.
         */
        @NonNull
        private List<MediaData> initMediaList = null;
        private boolean enableRefresh = false;

        /**
         * Only the int constructor changes this from DEFAULT_VALUE.
         */
        private int privateTowerType = DEFAULT_VALUE;

        // Category
        private long categoryId = DEFAULT_VALUE;
        @Nullable
        private String categoryTab = null;

        // Comment
        private boolean openCommentSection = false;
        @Nullable
        private CommentBean replyCommentBean = null;
        private long replyCommentId = DEFAULT_VALUE;
        @Nullable
        private String replyCommentUserName = null;

        // Statistics
        private int playFrom = DEFAULT_VALUE;
        /**
         * The follow, share, comment and praise sources default to 2, while playFrom defaults to
         * DEFAULT_VALUE.
         */
        private int followFrom = 2;
        private int shareFrom = 2;
        private int commentFrom = 2;
        private int praiseFrom = 2;

        // Playing Status
        private boolean keepPlaying = false;
        private boolean forceLoopPlay = false;
        private boolean enableProgressBar = true;
        private boolean enableDanmu = DEFAULT_VALUE != 0; // true

        // Extra
        private boolean isFromOutside = false;
        private boolean isFromMtmvScheme = false;
        private boolean enableTopBar = DEFAULT_VALUE != 0; // true
        private boolean enableBottomBar = DEFAULT_VALUE != 0; // true
        private boolean enableClickBackFinish = DEFAULT_VALUE != 0; // true
        private boolean enableFinishActivity = DEFAULT_VALUE != 0; // true
        private boolean enableDragDownToFinish = DEFAULT_VALUE != 0; // true
        private int infoMarginBottom = DEFAULT_VALUE;

        /**
         * With a null list, a one-element list is made from the starting id, so the media list
         * always contains at least that id. For example, 42 and null give [MediaData(42, null)]. A
         * non-null list is kept as the caller's own reference, with no copy.
         */
        public LaunchParamsBuilder(long initMediaId, @Nullable List<MediaData> initMediaList) {
            this.initMediaId = initMediaId;
            if (initMediaList == null) {
                this.initMediaList = new ArrayList<>();
                this.initMediaList.add(new MediaData(initMediaId, null));
            } else {
                this.initMediaList = initMediaList;
            }
        }

        /**
         * Starts with no media: the id is DEFAULT_VALUE and the list is empty. If a caller passes
         * DEFAULT_VALUE as the type, MediaDetailActivity treats it as not set and starts no tower
         * helper.
         */
        public LaunchParamsBuilder(int privateTowerType) {
            this.privateTowerType = privateTowerType;
            this.initMediaId = DEFAULT_VALUE;
            this.initMediaList = new ArrayList<>();
        }

        public LaunchParamsBuilder withPlayFrom(int from) {
            this.playFrom = from;
            return this;
        }

        /**
         * Also turns openCommentSection on. Call order matters: a later
         * withOpenCommentSection(false) turns it off again.
         */
        public LaunchParamsBuilder withReplyComment(CommentBean commentBean) {
            this.replyCommentBean = commentBean;
            openCommentSection = true;
            return this;
        }

        public LaunchParamsBuilder withSignalTowerId(@Nullable String signalTowerId) {
            this.signalTowerId = signalTowerId;
            return this;
        }

        public LaunchParamsBuilder withEnableRefresh(boolean b) {
            this.enableRefresh = b;
            return this;
        }

        /**
         * Each call creates new section objects from the builder's current fields, so one builder
         * can produce several instances. All of those instances share the same initMediaList
         * reference.
         */
        @NonNull
        public LaunchParams build() {
            Media media = new Media(initMediaId, enableRefresh, enableDanmu, forceLoopPlay, enableProgressBar, initMediaList);
            Comment comment = new Comment(openCommentSection, replyCommentId, replyCommentUserName, replyCommentBean);
            Category category = new Category(categoryId, categoryTab);
            Statistics statistics = new Statistics(playFrom, followFrom, shareFrom, commentFrom, praiseFrom);
            PlayingStatus playing = new PlayingStatus(keepPlaying);
            Extra extra = new Extra(isFromOutside, isFromMtmvScheme, enableTopBar, enableBottomBar,
                    enableClickBackFinish, infoMarginBottom, enableFinishActivity, enableDragDownToFinish);
            return new LaunchParams(media, category, comment, statistics, playing, extra, signalTowerId, privateTowerType);
        }

        public LaunchParamsBuilder withFollowFrom(int followFrom) {
            this.followFrom = followFrom;
            return this;
        }

        public LaunchParamsBuilder withOpenCommentSection(boolean openCommentSection) {
            this.openCommentSection = openCommentSection;
            return this;
        }

        public LaunchParamsBuilder withShareFrom(int shareFrom) {
            this.shareFrom = shareFrom;
            return this;
        }

        public LaunchParamsBuilder withKeepPlaying(boolean keepPlaying) {
            this.keepPlaying = keepPlaying;
            return this;
        }

        public LaunchParamsBuilder withCommentFrom(int commentFrom) {
            this.commentFrom = commentFrom;
            return this;
        }

        public LaunchParamsBuilder withFromMtmvScheme(boolean isFromMtmvScheme) {
            this.isFromMtmvScheme = isFromMtmvScheme;
            return this;
        }

        public LaunchParamsBuilder withPraiseFrom(int praiseFrom) {
            this.praiseFrom = praiseFrom;
            return this;
        }

        public LaunchParamsBuilder withEnableTopBar(boolean enable) {
            enableTopBar = enable;
            return this;
        }

        public LaunchParamsBuilder withEnableClickBackFinish(boolean enable) {
            enableClickBackFinish = enable;
            return this;
        }

        public LaunchParamsBuilder withEnableFinishActivity(boolean enableDragDownToFinish) {
            this.enableDragDownToFinish = enableDragDownToFinish;
            return this;
        }

    }

    /**
     * The from values are fixed at build time; scrolled is a public, non-final field that starts
     * at SCROLLED_NON.
     */
    public static class Statistics implements Serializable {

        /**
         * Scroll direction is stored as -1 for upward, 0 for none and 1 for downward.
         */
        public static final int SCROLLED_UPWARD = -1;
        public static final int SCROLLED_NON = 0;
        public static final int SCROLLED_DOWNWARD = 1;

        public int scrolled = SCROLLED_NON;

        public final int playFrom;
        public final int followFrom;
        public final int shareFrom;
        public final int commentFrom;
        public final int praiseFrom;

        public Statistics(int playFrom, int followFrom, int shareFrom, int commentFrom, int praiseFrom) {
            this.playFrom = playFrom;
            this.followFrom = followFrom;
            this.shareFrom = shareFrom;
            this.commentFrom = commentFrom;
            this.praiseFrom = praiseFrom;
        }
    }

    /**
     * The constructor is private, so only code inside LaunchParams, in practice the builder's
     * build(), creates it.
     */
    public static class Media implements Serializable {

        public final long initMediaId;
        @Nullable
        public final List<MediaData> initMediaList;
        public final boolean enableRefresh;
        public final boolean enableDanmu;
        public final boolean forceLoopPlay;
        public final boolean enableProgressBar;

        private Media(long initMediaId, boolean enableRefresh, boolean enableDanmu, boolean forceLoopPlay, boolean enableProgressBar,
                      @Nullable List<MediaData> initMediaList) {
            this.initMediaId = initMediaId;
            this.initMediaList = initMediaList;
            this.enableRefresh = enableRefresh;
            this.enableProgressBar = enableProgressBar;
            this.forceLoopPlay = forceLoopPlay;
            this.enableDanmu = enableDanmu;
        }
    }

    /**
     * In the builder these values are always the defaults, DEFAULT_VALUE and null.
     */
    public static class Category implements Serializable {
        public final long categoryId;
        public final String categoryTab;

        public Category(long categoryId, String categoryTab) {
            this.categoryId = categoryId;
            this.categoryTab = categoryTab;
        }
    }

    /**
     * openCommentSection is true when the builder received withReplyComment or
     * withOpenCommentSection(true).
     */
    public static class Comment implements Serializable {
        public final long replyCommentId;
        public final String replyCommentUserName;
        public final CommentBean replyCommentBean;
        public final boolean openCommentSection;

        public Comment(boolean openCommentSection, long replyCommentId, String replyCommentUserName, CommentBean replyCommentBean) {
            this.replyCommentId = replyCommentId;
            this.replyCommentUserName = replyCommentUserName;
            this.replyCommentBean = replyCommentBean;
            this.openCommentSection = openCommentSection;
        }
    }

    public static class PlayingStatus implements Serializable {
        public final boolean keepPlaying;

        public PlayingStatus(boolean keepPlaying) {
            this.keepPlaying = keepPlaying;
        }
    }

    /**
     * The constructor takes infoMarginBottom between enableClickBackFinish and
     * enableFinishActivity, which differs from the field order, so positional callers must follow
     * the parameter list.
     */
    public static class Extra implements Serializable {
        public final boolean isFromOutside;
        public final boolean isFromMtmvScheme;
        public final boolean enableTopBar;
        public final boolean enableBottomBar;
        public final boolean enableClickBackFinish;
        public final boolean enableDragDownToFinish;
        public final int infoMarginBottom;
        public final boolean enableFinishActivity;

        public Extra(boolean isFromOutside, boolean isFromMtmvScheme, boolean enableTopBar, boolean enableBottomBar,
                     boolean enableClickBackFinish, int infoMarginBottom, boolean enableFinishActivity, boolean enableDragDownToFinish) {
            this.isFromMtmvScheme = isFromMtmvScheme;
            this.isFromOutside = isFromOutside;
            this.enableTopBar = enableTopBar;
            this.enableBottomBar = enableBottomBar;
            this.enableClickBackFinish = enableClickBackFinish;
            this.infoMarginBottom = infoMarginBottom;
            this.enableFinishActivity = enableFinishActivity;
            this.enableDragDownToFinish = enableDragDownToFinish;
        }

    }

}
