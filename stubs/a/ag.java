// Stand-in for the shrunk HTTP request (ag): a URL, and a form body that makes it a POST (none
// makes it a GET). Built by ag.a_2.
package a;

public final class ag {
    final String url;
    final w body;

    ag(String url, w body) {
        this.url = url;
        this.body = body;
    }

    public static final class a_2 {
        private String url;
        private w body;

        public a_2 a(String url) {
            this.url = url;
            return this;
        }

        public a_2 a(w body) {
            this.body = body;
            return this;
        }

        public ag a() {
            return new ag(url, body);
        }
    }
}
