/*
 * Returns a TrashInfo summary for a path; destroy releases the querier.
 */
package com.dratetor.cleansdk.cloudquery;

import com.dratetor.cleansdk.trashclear.TrashInfo;

public interface IClearQuery {
    TrashInfo queryPathSummary(String path, boolean merge);

    void destroy();
}
