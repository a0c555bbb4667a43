/*
 * Callback that receives its result as a list of string-keyed maps.
 */
package com.example.caption.image;

import java.util.List;
import java.util.Map;

public interface ListResultCallback {
    void onResult(List<Map<String, Object>> list);
}
