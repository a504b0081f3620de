// Stand-in for the shrunk HTTP form body (w), built field by field with w.a_2.
package a;

import okhttp3.FormBody;

public final class w {
    final FormBody form;

    w(FormBody form) {
        this.form = form;
    }

    public static final class a_2 {
        private final FormBody.Builder builder = new FormBody.Builder();

        public a_2 a(String name, String value) {
            builder.add(name, value);
            return this;
        }

        public w a() {
            return new w(builder.build());
        }
    }
}
