/*
 * Carries reminder counts for friend feed, mentions, follows, comments and likes, together with a
 * time value. It derives a combined unread total from four of those counts.
 */
package com.renvozo.meipaimv.bean;

/**
 * 提醒
 */
public class RemindBean extends BaseBean {

    private long time;
    private int friendfeed;
    private int at;
    private int follow;
    private int comment;
    private int like;

    public int getAt() {
        return at;
    }

    public int getComment() {
        return comment;
    }

    public int getFollow() {
        return follow;
    }

    public int getFriendfeed() {
        return friendfeed;
    }

    public int getLike() {
        return like;
    }

    public long getTime() {
        return time;
    }

    /**
     * 未读消息数累加方法
     */
    public int getUnreadMessageCount() {
        int count = 0;

        // Only at, follow, comment and like are summed; friendfeed is not added. For at=2,
        // follow=1, comment=3 and like=0 the result is 6. Plain int addition wraps on overflow.
        count += getAt();
        count += getFollow();
        count += getComment();
        count += getLike();

        return count;
    }

    public void setAt(int at) {
        this.at = at;
    }

    public void setComment(int comment) {
        this.comment = comment;
    }

    public void setFollow(int follow) {
        this.follow = follow;
    }

    public void setFriendfeed(int friendfeed) {
        this.friendfeed = friendfeed;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        // The text lists all six fields, including time and friendfeed, which the unread total
        // leaves out.
        StringBuilder sb = new StringBuilder("RemindBean{");
        sb.append("time=").append(time);
        sb.append(", friendfeed=").append(friendfeed);
        sb.append(", at=").append(at);
        sb.append(", follow=").append(follow);
        sb.append(", comment=").append(comment);
        sb.append(", like=").append(like);
        sb.append('}');
        return sb.toString();
    }
}
