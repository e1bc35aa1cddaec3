/*
 * Captures List<SearchResult> as a runtime Type so Gson can decode JSON arrays into that list.
 */
package zare.dev.mozahemyab

import com.google.gson.reflect.TypeToken
import zare.dev.mozahemyab.network.SearchResult

class SearchResultListType : TypeToken<List<SearchResult>>()
