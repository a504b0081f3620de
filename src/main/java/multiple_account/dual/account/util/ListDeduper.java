package multiple_account.dual.account.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ListDeduper {

    /**
     * Removes duplicates in place using equals/hashCode. A repeated element ends up where it last
     * occurred, e.g. [a,b,a,c] becomes [b,a,c].
     */
    public static void dedupeList(List list) {

        Set set = new HashSet();

        List result = new ArrayList();


        for (Object item : list) {
            //The add method attempt to add one object to the Set.
            // It will notify the return status as true if the object is added.
            // Otherwise it will notify with the return status as false if the object already exists.
            if (set.add(item)) {
                result.add(item);
            } else {
                // A repeated element is moved to the end
                result.remove(item);
                result.add(item);
            }
        }

        //Remove all the elements of the list
        list.clear();
        //Add all the elements of result into list
        list.addAll(result);
    }

}
