package zare.dev.mozahemyab

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import zare.dev.mozahemyab.network.VipPlan

// Deprecated: the premium plans are shown by the Jetpack Compose PremiumScreen instead.
class PremiumPlansAdapter(private val plans: List<VipPlan>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Throw an error so we know if it's used.
        throw IllegalStateException("This adapter is deprecated. Use Jetpack Compose PremiumScreen instead.")
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Do nothing.
    }

    /**
     * With zero items, RecyclerView never calls onCreateViewHolder, so its exception only fires on
     * a direct call.
     */
    override fun getItemCount(): Int = 0

    // Return null as it is not used anymore.
    fun getSelectedPlan(): VipPlan? {
        return null
    }
}
