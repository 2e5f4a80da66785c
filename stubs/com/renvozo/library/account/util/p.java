/*
 * Stand-in for the account SDK's top bar style of its own pages. Those pages are not part of the
 * stand-in, so the builder keeps nothing.
 */
package com.renvozo.library.account.util;

public class p {

    public static class a_2 {
        public a_2 a(boolean v) { return this; }
        public a_2 b(boolean v) { return this; }
        public a_2 c(boolean v) { return this; }
        public a_2 a(int v) { return this; }
        public a_2 b(int v) { return this; }
        public a_2 c(int v) { return this; }
        public a_2 d(int v) { return this; }
        public a_2 e(int v) { return this; }
        public a_2 f(int v) { return this; }
        public a_2 g(int v) { return this; }
        public a_2 h(int v) { return this; }
        public a_2 i(int v) { return this; }
        public a_2 j(int v) { return this; }
        public a_2 k(int v) { return this; }
        public a_2 l(int v) { return this; }
        public a_2 m(int v) { return this; }
        public a_2 n(int v) { return this; }
        public a_2 o(int v) { return this; }
        public a_2 p(int v) { return this; }
        public a_2 q(int v) { return this; }
        public a_2 r(int v) { return this; }
        public a_2 s(int v) { return this; }
        public a_2 t(int v) { return this; }

        public p a() {
            return new p();
        }
    }
}
