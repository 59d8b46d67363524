/*
 * A single click handler for three list types, where kind decides how owner and item are cast, so
 * each instance must be built with a matching pair. Kind 0 passes a ProductItem to a
 * ProductAdapter's onItemClick. Kind 1 passes a SessionInfo to a SessionAdapter's onItemClick. Any
 * other kind launches ApplyLanguageTask for a LanguageOption in the LanguageActivity's lifecycle
 * scope.
 */
package app.ui.inject;

import android.view.View;

import util.CoroutineLauncher;

import com.lorrolia.app.data.model.ProductItem;
import com.lorrolia.app.data.model.SessionInfo;
import com.lorrolia.app.ui.session.SessionActivity;
import com.lorrolia.app.ui.settings.ApplyLanguageTask;
import com.lorrolia.app.ui.settings.LanguageActivity;

/** Shared click listener; kind selects product, session or language item handling. */
public final class ItemClickListener implements View.OnClickListener {
  public final int kind;
  public final Object item;
  public final Object owner;

  public ItemClickListener(Object owner, int kind, Object item) {
    this.kind = kind;
    this.owner = owner;
    this.item = item;
  }

  @Override
  public final void onClick(View view) {
    int kind = this.kind;
    Object item = this.item;
    Object owner = this.owner;
    switch (kind) {
      case 0:
        {
          // An owner or item that does not match this kind throws ClassCastException at click
          // time, not at construction.
          ProductAdapter adapter = (ProductAdapter) owner;
          ProductItem product = (ProductItem) item;
          adapter.onItemClick.invoke(product);
          break;
        }
      case 1:
        {
          SessionActivity.SessionAdapter adapter = (SessionActivity.SessionAdapter) owner;
          SessionInfo info = (SessionInfo) item;
          adapter.onItemClick.invoke(info);
          break;
        }
      default:
        {
          LanguageActivity activity = (LanguageActivity) owner;
          LanguageActivity.LanguageOption language = (LanguageActivity.LanguageOption) item;
          CoroutineLauncher.launch(CoroutineLauncher.lifecycleScope(activity), null, null, new ApplyLanguageTask(activity, language), 3);
          break;
        }
    }
  }
}
