/*
 * Both arguments are cast to ReceivedFile; equal timestamps compare as 0, so a stable sort keeps
 * their input order.
 */
package app.async;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

// Orders received files by lastModified, newest first
public final class ReverseKeyComparator implements Comparator {
    public ReverseKeyComparator() {
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        // The swapped arguments give descending order; e.g. 200 sorts before 100.
        return ComparisonsKt.compareValues(((ReceivedFile) obj2).lastModified, ((ReceivedFile) obj).lastModified);
    }
}
