/*
 * Checks MediaDetailChecks against beans built by three helpers. user gives a UserBean an id and a
 * followed_by flag, media makes that user the author and adds a privacy config only when a flag is
 * given, and comment pairs an author with a sham flag. Both tests first save 7 as the logged-in
 * id, so media or comments with author 7 belong to the viewer. Commenting needs a privacy config
 * and fails when forbid_comment is 1. When forbid_stranger_comment is 1, it is allowed only if the
 * author's followed_by is true or the viewer is the author.
 */
package com.renvozo.meipaimv.community.mediadetail2.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renvozo.meipaimv.account.AccountHelper;
import com.renvozo.meipaimv.bean.CommentBean;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.bean.MediaPrivacyConfigBean;
import com.renvozo.meipaimv.bean.UserBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Who may comment on a media (the comment bar and input) and who may delete a comment. */
@RunWith(RobolectricTestRunner.class)
public class MediaDetailChecksTest {

    private static UserBean user(long id, Boolean followedBy) {
        UserBean user = new UserBean();
        user.setId(id);
        user.setFollowed_by(followedBy);
        return user;
    }

    /**
     * With both flags null the media gets no privacy config at all, and in that case canComment
     * answers false.
     */
    private static MediaBean media(long authorId, Boolean followedBy, Integer forbid, Integer strangers) {
        MediaBean media = new MediaBean();
        media.setUser(user(authorId, followedBy));
        if (forbid != null || strangers != null) {
            MediaPrivacyConfigBean privacy = new MediaPrivacyConfigBean();
            privacy.setForbid_comment(forbid);
            privacy.setForbid_stranger_comment(strangers);
            media.setPrivacy_config(privacy);
        }
        return media;
    }

    private static CommentBean comment(long authorId, boolean sham) {
        CommentBean comment = new CommentBean();
        comment.setUser(user(authorId, null));
        comment.setSham(sham);
        return comment;
    }

    @Test
    public void commentingNeedsThePrivacySettingsAndFollowsTheAuthorsChoice() {
        AccountHelper.saveLoginUserId(7L);
        assertFalse(MediaDetailChecks.canComment(null));
        assertFalse(MediaDetailChecks.canComment(media(1, false, null, null)));
        assertTrue(MediaDetailChecks.canComment(media(1, false, 0, 0)));
        // A null stranger flag counts as allowed, the same as 0.
        assertTrue(MediaDetailChecks.canComment(media(1, false, 0, null)));

        // forbid_comment 1 wins even though followed_by is true.
        MediaBean closed = media(1, true, 1, 0);
        assertFalse(MediaDetailChecks.canComment(closed));
        assertTrue(MediaDetailChecks.isCommentForbidden(closed));
        // With no privacy config nothing counts as forbidden, yet canComment is still false.
        assertFalse(MediaDetailChecks.isCommentForbidden(media(1, false, null, null)));

        assertFalse(MediaDetailChecks.canComment(media(1, false, 0, 1)));
        assertTrue(MediaDetailChecks.canComment(media(1, true, 0, 1)));
        assertTrue("the author comments on their own media", MediaDetailChecks.canComment(media(7, false, 0, 1)));
    }

    @Test
    public void ownCommentsAndAllCommentsOnOwnMediaMayBeDeletedButNotOnesStillSending() {
        AccountHelper.saveLoginUserId(7L);
        assertTrue(MediaDetailChecks.isOwnComment(media(1, false, 0, 0), comment(7, false)));
        assertFalse(MediaDetailChecks.isOwnComment(media(1, false, 0, 0), comment(3, false)));
        assertTrue(MediaDetailChecks.isOwnComment(media(7, false, 0, 0), comment(3, false)));
        // A sham comment by the viewer does not count as their own for deletion.
        assertFalse(MediaDetailChecks.isOwnComment(media(7, false, 0, 0), comment(7, true)));
    }
}
