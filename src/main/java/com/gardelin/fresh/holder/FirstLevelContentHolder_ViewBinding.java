/*
 * Binds the grid view of FirstLevelContentHolder for ButterKnife. The constructor finds the
 * required view by id and assigns the field, and unbind clears both that field and the target
 * reference.
 */
package com.gardelin.fresh.holder;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.gardelin.R;

public class FirstLevelContentHolder_ViewBinding<T extends FirstLevelContentHolder> implements Unbinder {
	
	protected T target;
	
	public FirstLevelContentHolder_ViewBinding(T target, View view) {
		this.target = target;
		target.pull_refresh_grid = Utils.findRequiredViewAsType(view, R.id.pull_refresh_grid, "field 'pull_refresh_grid'", PullToRefreshGridView.class);
	}

	@Override
	public void unbind() {
		target.pull_refresh_grid = null;
		target = null;
	}
}
