package app.ui.listeners;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.List;

/**
 * Tab configuration strategy that sets each tab's text to the item at the same position in the
 * list.
 */
public final class TabEntry implements TabLayoutMediator.TabConfigurationStrategy {

   public final int id;
   public final List items;

   public TabEntry(List items, int id) {
      this.id = id;
      this.items = items;
   }

   @Override // com.google.android.material.tabs.TabLayoutMediator.TabConfigurationStrategy
   public void onConfigureTab(TabLayout.Tab tab, int position) {
      // Each element must be a CharSequence, and the list must hold at least as many items as
      // there are tabs, or get throws.
      tab.setText((CharSequence) this.items.get(position));
   }
}
