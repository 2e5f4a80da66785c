package com.renvozo.meipaimv.community.mediadetail2.section.comment.menu;

/**
 * One entry of the comment long-press menu: its title and the action run when it is tapped.
 */
interface CommentMenuItem {

    String getTitle();

    void copyToClipboard();
}
