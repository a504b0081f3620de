// Stand-in for the utility library's fold step: combines an item with the value so far.
package com.ludashi.framework.utils.functional;

public interface Reducer {
    Object reduce(Object item, Object accumulator);
}
