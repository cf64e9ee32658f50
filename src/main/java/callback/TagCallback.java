/*
 * Receives a list of tag strings, annotated as never null.
 */
package callback;

import androidx.annotation.NonNull;

import java.util.List;

public interface TagCallback {
    void onTags(@NonNull List<String> tags);
}
