// Stand-in for the net.xinhuamm paged grid (see TotiPotentView): two columns.
package net.xinhuamm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class TotiPotentGridView extends TotiPotentView {
	private final GridView gridView;

	public TotiPotentGridView(Context context, AttributeSet attrs) {
		this(context, attrs, new GridView(context));
	}

	private TotiPotentGridView(Context context, AttributeSet attrs, GridView gridView) {
		super(context, attrs, gridView);
		this.gridView = gridView;
		gridView.setNumColumns(2);
	}

	public GridView getGridView() {
		return gridView;
	}
}
