// Stand-in for the utility library's one-argument function.
package com.ludashi.framework.utils.functional;

public interface Transformer {
    Object apply(Object value);
}
