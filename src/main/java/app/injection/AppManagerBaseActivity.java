/*
 * Base activity that hooks its subclass into Hilt. The constructor registers
 * AppManagerContextListener to inject when the context appears. componentManager creates one
 * ActivityComponentManager on first use, and generatedComponent and onCreate both go through it.
 * onCreate fetches the SavedStateHandle holder only for a Hilt Application, and onDestroy clears
 * it if it was set. The fields are public because the listener reads and writes injected.
 */
package app.injection;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;

/**
 * 使用配置好的Hilt参数修饰活动
 **/
public abstract class AppManagerBaseActivity extends androidx.appcompat.app.AppCompatActivity implements GeneratedComponentManagerHolder {

	//* Dagger组件管理器实例
	public volatile ActivityComponentManager componentManagerInstance;
	//* 保证线程安全的锁对象
	public final Object componentManagerLock = new Object();
	//* Hilt注入状态标记（防重复注入）
	public boolean injected = false;
	//* ViewModel SavedState处理器（用于保存/恢复状态）
	public SavedStateHandleHolder savedStateHandleHolder;

	//* 构造器：注册Hilt上下文监听
	public AppManagerBaseActivity() {
		// 当Activity Context可用时触发注入
		addOnContextAvailableListener(new AppManagerContextListener(this));
	}

	//* 获取Dagger组件管理器实例（线程安全单例）
	@Override
	public final ActivityComponentManager componentManager() {
		// This unlocked read returns quickly once the manager exists. The locked re-check means
		// concurrent first calls still build only one manager.
		if (componentManagerInstance == null) {
			synchronized (componentManagerLock) {
				if (componentManagerInstance == null) {
					componentManagerInstance = new ActivityComponentManager(this);
				}
			}
		}
		return componentManagerInstance;
	}

	//* 获取Dagger生成的组件实例（用于注入）
	@Override
	public final Object generatedComponent() {
		return componentManager().generatedComponent();
	}

	//* 创建Activity时初始化SavedStateHandle
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getApplication() instanceof GeneratedComponentManager) { // 确保Application支持Hilt注入
			savedStateHandleHolder = componentManager().getSavedStateHandleHolder();
			SavedStateHandleHolder holder = savedStateHandleHolder;
			// Extras are supplied only when the holder reports itself invalid. An already valid
			// holder is left as it is.
			if (holder.isInvalid()) {
				holder.setExtras(getDefaultViewModelCreationExtras());
			}
		}
	}

	//* 返回默认ViewModelFactory（支持带Hilt注入的ViewModel）
	@Override
	public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
		// Wraps the factory from the superclass, which is passed as the delegate.
		return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
	}

	//* 销毁Activity时清理SavedState资源
	@Override
	public final void onDestroy() {
		// Runs after super.onDestroy. The holder is null when the Application was not a Hilt
		// component manager.
		super.onDestroy();
		SavedStateHandleHolder holder = savedStateHandleHolder;
		if (holder != null) {
			holder.clear();
		}
	}
}
