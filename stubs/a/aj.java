// Stand-in for the shrunk HTTP response (aj): b() the status code, c() true for 2xx, f() the body,
// whose d() is its text.
package a;

public final class aj {
    private final int code;
    private final Body body;

    aj(int code, String text) {
        this.code = code;
        this.body = new Body(text);
    }

    public int b() {
        return code;
    }

    public boolean c() {
        return code >= 200 && code < 300;
    }

    public Body f() {
        return body;
    }

    public static final class Body {
        private final String text;

        Body(String text) {
            this.text = text;
        }

        public String d() {
            return text;
        }
    }
}
