package app.ui.listeners;

import java.util.List;

public final class TabEntry implements com.google.android.material.tabs.d_2.b_2 {

   public final int id;
   public final List items;

   public TabEntry(List items, int id) {
      this.id = id;
      this.items = items;
   }
}
