/*
 * Supplies two ViewPager2 pages: position 0 is the free server list and position 1 is the paid
 * list.
 */
package nodelist

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class ProxyPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {
    override fun getItemCount(): Int = 2

    override fun createFragment(position: Int): Fragment {
        return ProxyListFragment.newInstance(isFree = position == 0)
    }
}
