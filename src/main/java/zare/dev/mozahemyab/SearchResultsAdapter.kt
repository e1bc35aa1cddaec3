/*
 * Reports zero items whatever list it is given, so a RecyclerView using it shows no rows; any call
 * to create a holder throws NotImplementedError.
 */
package zare.dev.mozahemyab

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import zare.dev.mozahemyab.network.SearchResult

class SearchResultsAdapter(private val results: List<SearchResult>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        throw NotImplementedError("Migrated to Jetpack Compose")
    }
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
    override fun getItemCount(): Int = 0
}
