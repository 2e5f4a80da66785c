/*
 * Builds a new p on every call through its a_2 builder, passing colour and drawable resource ids,
 * boolean flags, and two sizes converted from dp to pixels.
 */
package com.renvozo.meipaimv.account.view;

import com.renvozo.library.account.util.p;
import com.renvozo.library.util.display.DisplayUtils;
import com.renvozo.meipaimv.R;

public class TopBarStyleFactory {
    public static p buildTopBarStyle(){
        // dip2px converts 15 and 4 dp into pixels for the current display, so those two values
        // scale with screen density while the other arguments are resource ids or flags.
        return new p.a_2()
                .c(true)
                .b(DisplayUtils.dip2px(15.0F))
                .c(R.color.black)
                .g(R.color.white)
                .h(R.color.colorf0f1f2)
                .a(R.drawable.ic_account_top_left_black_arrow)
                .f(R.color.black)
                .d(DisplayUtils.dip2px(4.0F))
                .b(true)
                .e(R.drawable.ic_top_left_black_close)
                .l(R.drawable.bg_search_bar_on_account)
                .k(R.color.colorbbbbbb)
                .q(R.color.app_background)
                .i(R.color.color333333)
                .n(R.color.colore8e8e8)
                .m(R.color.colorbbbbbb)
                .r(R.color.black)
                .p(R.color.colorbbbbbb)
                .o(R.color.colorf7f7f7)
                .j(R.color.black)
                .s(R.drawable.account_area_item_bg)
                .t(R.color.app_background)
                .a(true)
                .a();
    }
}
