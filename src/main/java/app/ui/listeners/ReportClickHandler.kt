/*
 * Forwards a clicked item's id and type to the accelerator fragment's view model, read at each
 * call.
 */
package app.ui.listeners

import com.lorrolia.app.ui.main.AcceleratorFragment

internal class ReportClickHandler internal constructor(private val fragment: AcceleratorFragment) : (String, String) -> Unit {
    override fun invoke(id: String, type: String) {
        val viewModel = fragment.viewModel
        viewModel.reportClick(id, type)
    }
}
